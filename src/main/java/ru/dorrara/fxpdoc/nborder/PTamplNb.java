/*
 * Maps the columns of table TAMPL_NB onto a @MappedSuperclass that adds them to what PTamplBase
 * provides. Every column is a private field reached through a getter that carries its @Column name
 * and length, and a setter that only assigns. The mapping annotations sit on the getters, so a
 * column is added or renamed by editing its getter. A subclass that is an entity inherits these
 * columns.
 */
package ru.dorrara.fxpdoc.nborder;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Table;

import ru.dorrara.fxpdoc.action.PTamplBase;

@Table(name = "TAMPL_NB")
@MappedSuperclass
public class PTamplNb extends PTamplBase implements Serializable
{
	/**
	 * Fixed serial version: changing it makes deserializing instances written with the old value
	 * fail, so keep it unless the serialized form is meant to break.
	 */
	private static final long serialVersionUID = 10112017114721L;

	private Long       ITAMPLTYPE;
	private Long       ITAMPLSUBTYPE;
	private String     CTAMPLCUR;
	private String     CTAMPLACC;
	private String     CTAMPLACC_TR;
	private String     CTAMPLFROM;
	private String     CTAMPLNAMEDOC;
	private Long       ITAMPLQUANT;
	private String     CTAMPLBASE;
	private Long       ITAMPLANNEX;
	/**
	 * The sum is a BigDecimal so that amounts keep exact decimal digits instead of binary
	 * floating-point approximations.
	 */
	private BigDecimal MTAMPLSUM;
	private Long       ITAMPLBATNUM;
	private String     CTAMPLVO;
	private String CTAMPLVALUEOWNER;

	@Column(name = "ITAMPLTYPE", length = 3)
	public Long getITAMPLTYPE()
	{
		return ITAMPLTYPE;
	}

	public void setITAMPLTYPE(Long val)
	{
		this.ITAMPLTYPE = val;
	}

	@Column(name = "ITAMPLSUBTYPE", length = 3)
	public Long getITAMPLSUBTYPE()
	{
		return ITAMPLSUBTYPE;
	}

	public void setITAMPLSUBTYPE(Long val)
	{
		this.ITAMPLSUBTYPE = val;
	}

	@Column(name = "CTAMPLCUR", length = 3)
	public String getCTAMPLCUR()
	{
		return CTAMPLCUR;
	}

	public void setCTAMPLCUR(String val)
	{
		this.CTAMPLCUR = val;
	}

	@Column(name = "CTAMPLACC", length = 25)
	public String getCTAMPLACC()
	{
		return CTAMPLACC;
	}

	public void setCTAMPLACC(String val)
	{
		this.CTAMPLACC = val;
	}

	@Column(name = "CTAMPLACC_TR", length = 25)
	public String getCTAMPLACC_TR()
	{
		return CTAMPLACC_TR;
	}

	public void setCTAMPLACC_TR(String val)
	{
		this.CTAMPLACC_TR = val;
	}

	/**
	 * At 2000 this is the widest text column here; the setters never trim or check length, so the
	 * declared limits only take effect at the database.
	 */
	@Column(name = "CTAMPLFROM", length = 2000)
	public String getCTAMPLFROM()
	{
		return CTAMPLFROM;
	}

	public void setCTAMPLFROM(String val)
	{
		this.CTAMPLFROM = val;
	}

	@Column(name = "CTAMPLNAMEDOC", length = 512)
	public String getCTAMPLNAMEDOC()
	{
		return CTAMPLNAMEDOC;
	}

	public void setCTAMPLNAMEDOC(String val)
	{
		this.CTAMPLNAMEDOC = val;
	}

	@Column(name = "ITAMPLQUANT", length = 8)
	public Long getITAMPLQUANT()
	{
		return ITAMPLQUANT;
	}

	public void setITAMPLQUANT(Long val)
	{
		this.ITAMPLQUANT = val;
	}

	@Column(name = "CTAMPLBASE", length = 512)
	public String getCTAMPLBASE()
	{
		return CTAMPLBASE;
	}

	public void setCTAMPLBASE(String val)
	{
		this.CTAMPLBASE = val;
	}

	@Column(name = "ITAMPLANNEX", length = 8)
	public Long getITAMPLANNEX()
	{
		return ITAMPLANNEX;
	}

	public void setITAMPLANNEX(Long val)
	{
		this.ITAMPLANNEX = val;
	}

	@Column(name = "MTAMPLSUM", length = 16)
	public BigDecimal getMTAMPLSUM()
	{
		return this.MTAMPLSUM;
	}

	public void setMTAMPLSUM(BigDecimal val)
	{
		this.MTAMPLSUM = val;
	}

	@Column(name = "ITAMPLBATNUM", length = 4)
	public Long getITAMPLBATNUM()
	{
		return ITAMPLBATNUM;
	}

	public void setITAMPLBATNUM(Long val)
	{
		this.ITAMPLBATNUM = val;
	}

	@Column(name = "CTAMPLVO", length = 2)
	public String getCTAMPLVO()
	{
		return CTAMPLVO;
	}

	/**
	 * Unlike the earlier setters, the parameter has the same name as the field, so the this
	 * qualifier is what makes the assignment reach the field.
	 */
	public void setCTAMPLVO(String CTAMPLVO)
	{
		this.CTAMPLVO = CTAMPLVO;
	}

	@Column(name = "CTAMPLVALUEOWNER", length = 512)
	public String getCTAMPLVALUEOWNER()
	{
		return CTAMPLVALUEOWNER;
	}

	public void setCTAMPLVALUEOWNER(String CTAMPLVALUEOWNER)
	{
		this.CTAMPLVALUEOWNER = CTAMPLVALUEOWNER;
	}

}
