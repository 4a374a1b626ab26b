/*
 * JPA entity for table FOG_SIGN, holding a four-character CSIGN that is the primary key and a
 * required description of up to 250 characters. POptions loads the rows whose CSIGN is not null
 * into a converter that shows the code itself.
 */
package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="FOG_SIGN")
public class PFog_Sign
implements Serializable {

	private static final long serialVersionUID = 1L;

//
// Поля
//
	private String CSIGN;
	private String CDESCRIPTION;


//
// Описание полей
//	
	
	/**
	 * GET CSIGN
	 */
	@Id
	@Column(name="CSIGN", nullable=true, length=4)
	public String getCSIGN() { return CSIGN; }

	/**
	 * SET CSIGN
	 */
	public void setCSIGN(String val) { CSIGN = val; }

	/**
	 * GET CDESCRIPTION
	 */
	@Column(name="CDESCRIPTION", nullable=false, length=250)
	public String getCDESCRIPTION() { return CDESCRIPTION; }

	/**
	 * SET CDESCRIPTION
	 */
	public void setCDESCRIPTION(String val) { CDESCRIPTION = val; }

}
