/*
 * Reuses every PBnk mapping against the V_XBNK_TRN view, changing only CBNKDWAY so that it is
 * written on insert and never in updates.
 */
package ru.dorrara.fxpdoc.settleca;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity(name="ru.dorrara.fxpdoc.settleca.PBnkTrn")
@Table(name="V_XBNK_TRN")
public class PBnkTrn extends PBnk{
	
	private static final long serialVersionUID = 1L;
	
    @Column(name = "CBNKDWAY", length = 1, updatable = false)
    @Override
    public String getCBNKDWAY(){
    	return super.getCBNKDWAY();
    }
}
