/*
 * JPA entity for rows of table FOG_ROSKAZNA, keyed by the numeric ID. The mapping annotations sit
 * on the getters, so the persistence provider reads and writes the columns through these accessors
 * rather than through the fields. CCODE, CBIC and CCBRBIC are mapped as required, and the rest may
 * be null.
 */
package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name="ru.dorrara.fxpdoc.fog.PFogRoskazna")
@Table(name="FOG_ROSKAZNA")
public class PFogRoskazna
implements Serializable {

	/**
	 * Fixed stream version for Java serialization; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2122020112858L;

//
// Поля
//
	private Long ID;
	/**
	 * Mapped with length 4, the same as the key CCODE of PTofk.
	 */
	private String CCODE;
	/**
	 * Length 9 and non-null, the same constraints as CCBRBIC.
	 */
	private String CBIC;
	private String CBUDCODE;
	/**
	 * CUTRA, CACCOUNT and CTRSA all map to optional 20-character columns.
	 */
	private String CUTRA;
	private String CACCOUNT;
	private String CCBRBIC;
	private String CTRSA;
	/**
	 * Optional, up to 250 characters.
	 */
	private String CBUDNAME;

//
// Описание полей
//	
	
	/**
	 * GET ID
	 */
	@Id
	@Column(name="ID", nullable=false, length=38)
	public Long getID() { return ID; }

	/**
	 * SET ID
	 */
	public void setID(Long val) { ID = val; }

	/**
	 * GET CCODE
	 */
	@Column(name="CCODE", nullable=false, length=4)
	public String getCCODE() { return CCODE; }

	/**
	 * SET CCODE
	 */
	public void setCCODE(String val) { CCODE = val; }

	/**
	 * GET CBIC
	 */
	@Column(name="CBIC", nullable=false, length=9)
	public String getCBIC() { return CBIC; }

	/**
	 * SET CBIC
	 */
	public void setCBIC(String val) { CBIC = val; }

	/**
	 * GET CBUDCODE
	 */
	@Column(name="CBUDCODE", nullable=true, length=9)
	public String getCBUDCODE() { return CBUDCODE; }

	/**
	 * SET CBUDCODE
	 */
	public void setCBUDCODE(String val) { CBUDCODE = val; }
	
	/**
	 * GET CUTRA
	 */
	@Column(name="CUTRA", length=20)
	public String getCUTRA() { return CUTRA; }

	/**
	 * SET CUTRA
	 */
	public void setCUTRA(String val) { CUTRA = val; }

	/**
	 * GET CACCOUNT
	 */
	@Column(name="CACCOUNT", length=20)
	public String getCACCOUNT() { return CACCOUNT; }

	/**
	 * SET CACCOUNT
	 */
	public void setCACCOUNT(String val) { CACCOUNT = val; }
	
	/**
	 * GET CCBRBIC
	 */
	@Column(name="CCBRBIC", nullable=false, length=9)
	public String getCCBRBIC() { return CCBRBIC; }

	/**
	 * SET CCBRBIC
	 */
	public void setCCBRBIC(String val) { CCBRBIC = val; }

	/**
	 * GET CTRSA
	 */
	@Column(name="CTRSA", length=20)
	public String getCTRSA() { return CTRSA; }

	/**
	 * SET CTRSA
	 */
	public void setCTRSA(String val) { CTRSA = val; }


	/**
	 * GET CBUDNAME
	 */
	@Column(name="CBUDNAME", nullable=true, length=250)
	public String getCBUDNAME() { return CBUDNAME; }

	/**
	 * SET CBUDNAME
	 */
	public void setCBUDNAME(String val) { CBUDNAME = val; }
}
