/*
 * JPA entity for table TOFK, holding a required four-character code CCODE that is the primary key
 * and an optional description of up to 250 characters. Its code has the same length as CCODE in
 * PFogRoskazna.
 */
package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name="ru.dorrara.fxpdoc.fog.PTofk")
@Table(name="TOFK")
public class PTofk
implements Serializable {

	private static final long serialVersionUID = 2122020135456L;

//
// Поля
//
	private String CCODE;
	private String CDESCRIPTION;

//
// Описание полей
//

	/** GET CCODE */
	@Id
	@Column(name="CCODE", nullable=false, length=4)
	public String getCCODE() { return CCODE; }

	/** SET CCODE */
	public void setCCODE(String val) { CCODE = val; }


	/** GET CDESCRIPTION */
	@Column(name="CDESCRIPTION", length=250)
	public String getCDESCRIPTION() { return CDESCRIPTION; }

	/** SET CDESCRIPTION */
	public void setCDESCRIPTION(String val) { CDESCRIPTION = val; }

}
