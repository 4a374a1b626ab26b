/*
 * Entity over XTOP rows ordered by number. It adds CTOPVO, computed for each row by
 * IDOC_UTIL.Get_DefaultVO, to the inherited properties.
 */
package ru.dorrara.fxpdoc.lov;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pojo.PTop;

@Entity(name="ru.dorrara.fxpdoc.lov.PXTop")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.lov.PXTop",
	query = "SELECT ITOPNUM, CTOPNAME, CTOPVO FROM (SELECT ITOPNUM, CTOPNAME, IDOC_UTIL.Get_DefaultVO (ITOPNUM) AS CTOPVO FROM XTOP) ORDER BY ITOPNUM")
public class PXTop extends PTop {
	
	private static final long serialVersionUID = 1L;
	
	private String CTOPVO;
	
	@Override
	@Transient
	public Long getITOPSSC() {

		return super.getITOPSSC();
	}
	
	@Column(name="CTOPVO", length=2)
	public String getCTOPVO() {
		
		return CTOPVO;
	}
	
	public void setCTOPVO(String CTOPVO) {
	
		this.CTOPVO = CTOPVO;
	}
}
