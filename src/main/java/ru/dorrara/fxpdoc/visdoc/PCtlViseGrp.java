/*
 * Row of table CTL_VISEGRP: a numeric ID key and a required description of up to 250 characters,
 * both mapped through JPA annotations on the getters.
 */
package ru.dorrara.fxpdoc.visdoc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

@Table (name="CTL_VISEGRP")
public class PCtlViseGrp implements Serializable {
	private static final long serialVersionUID = 20092020L; 
	
	private Long ID;
	private String CDESCRIPTION;
		
	public PCtlViseGrp() {

	}
	
	@Id
	@Column(name = "ID", nullable = false, length=38)
	public Long getID() {
		return ID;
	}
	public void setID(Long val) {
		ID = val;
	}
	
	@Column(name = "CDESCRIPTION", nullable = false, length=250)
	public String getCDESCRIPTION() {
		return CDESCRIPTION;
	}
	public void setCDESCRIPTION(String val) {
		CDESCRIPTION = val;
	}
	
}
