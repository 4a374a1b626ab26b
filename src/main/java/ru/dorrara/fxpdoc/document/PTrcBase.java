/*
 * Abstract mapped superclass that declares the document columns shared by entity subclasses. These
 * columns are the document type, creation, execution, document and value dates, priority, number,
 * batch, subdivision, operation type, purpose, currency, sum and acceptance term. Each field is
 * mapped through its getter's Column annotation, and the fields marked nullable = false must be
 * set before a row is written. getSimpleDocInfo is the only derived member: it is transient and
 * builds a short description of the document through PDocUtl.
 */
package ru.dorrara.fxpdoc.document;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

@SuppressWarnings("serial")
@MappedSuperclass
abstract class PTrcBase implements IPojoSimpleDocInfo
{
	private Long ITRCTYPE;//	ITRCTYPE	NUMBER(3, 0)	Yes		Понятие "вид документа"
	private LocalDate DTRCCREATE ;//	DTRCCREATE	Date 	Yes		Дата создания документа
	private LocalDate DTRCSHADOW ;//	DTRCSHADOW	Date 	Yes		Дата исполнения документа
	private Long ITRCPRIORITY ;//	ITRCPRIORITY	NUMBER(3, 0)	Yes		Приоритет документа
	private Long ITRCDOCNUM ;//	ITRCDOCNUM	NUMBER(16, 0)	No		Номер документа
	private Long ITRCBATNUM ;//	ITRCBATNUM	NUMBER(4, 0)	No		Идентификатор пачки. Если входит в пачку, не равен нулю.
	private String IDSMR ;//	IDSMR	CHAR(3 BYTE)	Yes		№ подразделения, создавшего документ
	private Long ITRCSOP ;//	ITRCSOP	NUMBER(3, 0)	No		Наименование типа документа
	private String CTRCPURP;
	private LocalDate DTRCDOC ;//	DTRCDOC	Date 	No		Дата составления документа
	private LocalDate DTRCVAL; //DTRCVAL	DATE	Yes		Дата валютирования
	private String CTRCVO ;//	CTRCVO	CHAR(2 BYTE)	No		Вид операции
	private String CNALFLAG;
	private String CTRCSUMCUR;
	private BigDecimal MTRCSUM;
	private Long ITRCACPTTERM;
	
	/**
	 * The length attribute on the numeric columns mirrors the NUMBER precision in the field
	 * comments. JPA applies length only to string columns.
	 */
	@Column(name = "ITRCTYPE", nullable = false, length = 3)
	public Long getITRCTYPE()
	{
		return ITRCTYPE;
	}

	public void setITRCTYPE(Long val)
	{
		this.ITRCTYPE = val;
	}

	@Column(name = "DTRCCREATE", nullable = false)
	public LocalDate getDTRCCREATE()
	{
		return DTRCCREATE;
	}

	public void setDTRCCREATE(LocalDate val)
	{
		this.DTRCCREATE = val;
	}

	/**
	 * Together with DTRCCREATE, this date is required, so both must be set before a row is
	 * written.
	 */
	@Column(name = "DTRCSHADOW", nullable = false)
	public LocalDate getDTRCSHADOW()
	{
		return DTRCSHADOW;
	}

	public void setDTRCSHADOW(LocalDate val)
	{
		this.DTRCSHADOW = val;
	}

	@Column(name = "ITRCPRIORITY", nullable = false, length = 3)
	public Long getITRCPRIORITY()
	{
		return ITRCPRIORITY;
	}

	public void setITRCPRIORITY(Long val)
	{
		this.ITRCPRIORITY = val;
	}

	@Column(name = "ITRCDOCNUM", length = 16)
	public Long getITRCDOCNUM()
	{
		return ITRCDOCNUM;
	}

	public void setITRCDOCNUM(Long val)
	{
		this.ITRCDOCNUM = val;
	}

	@Column(name = "ITRCBATNUM", length = 4)
	public Long getITRCBATNUM()
	{
		return ITRCBATNUM;
	}

	public void setITRCBATNUM(Long val)
	{
		this.ITRCBATNUM = val;
	}

	/**
	 * Required, and limited to three characters to match the CHAR(3) column.
	 */
	@Column(name = "IDSMR", nullable = false, length = 3)
	public String getIDSMR()
	{
		return IDSMR;
	}

	public void setIDSMR(String val)
	{
		this.IDSMR = val;
	}

	@Column(name = "ITRCSOP", length = 3)
	public Long getITRCSOP()
	{
		return ITRCSOP;
	}

	public void setITRCSOP(Long val)
	{
		this.ITRCSOP = val;
	}

	/**
	 * Holds the purpose text, limited to 1024 characters, and may be null.
	 */
	@Column(name = "CTRCPURP", length = 1024)
	public String getCTRCPURP()
	{
		return CTRCPURP;
	}

	public void setCTRCPURP(String val)
	{
		this.CTRCPURP = val;
	}

	@Column(name = "DTRCDOC")
	public LocalDate getDTRCDOC()
	{
		return DTRCDOC;
	}

	public void setDTRCDOC(LocalDate val)
	{
		this.DTRCDOC = val;
	}

	@Column(name = "DTRCVAL")
	public LocalDate getDTRCVAL()
	{
		return DTRCVAL;
	}
	public void setDTRCVAL(LocalDate val)
	{
		this.DTRCVAL = val;
	}

	@Column(name = "CTRCVO", length = 2)
	public String getCTRCVO()
	{
		return CTRCVO;
	}

	public void setCTRCVO(String val)
	{
		this.CTRCVO = val;
	}

	/**
	 * Holds a single-character flag and may be null.
	 */
	@Column(name = "CNALFLAG", length = 1)
	public String getCNALFLAG()
	{
		return CNALFLAG;
	}

	public void setCNALFLAG(String val)
	{
		this.CNALFLAG = val;
	}

	/**
	 * The currency code is required and limited to three characters. It pairs with MTRCSUM, which
	 * is also required.
	 */
	@Column(name = "CTRCSUMCUR", nullable = false, length = 3)
	public String getCTRCSUMCUR()
	{
		return CTRCSUMCUR;
	}

	public void setCTRCSUMCUR(String val)
	{
		this.CTRCSUMCUR = val;
	}

	/**
	 * Declared as BigDecimal so that sums keep their decimal scale exactly.
	 */
	@Column(name = "MTRCSUM", nullable = false, length = 16)
	public BigDecimal getMTRCSUM()
	{
		return MTRCSUM;
	}

	public void setMTRCSUM(BigDecimal val)
	{
		this.MTRCSUM = val;
	}
	
	/**
	 * Holds the acceptance term, limited to a three-digit number, and may be null.
	 */
	@Column(name = "ITRCACPTTERM", length = 3)
	public Long getITRCACPTTERM()
	{
		return ITRCACPTTERM;
	}

	public void setITRCACPTTERM(Long val)
	{
		this.ITRCACPTTERM = val;
	}

	/**
	 * Marked transient, so it is not mapped to a column. It passes the document number, the
	 * document date (not the creation or execution date) and the sum to PDocUtl. Null values are
	 * passed through as they are.
	 */
	@Override
	@Transient
	public String getSimpleDocInfo()
	{
		return PDocUtl.getSimpleDocInfo(getITRCDOCNUM(), getDTRCDOC(), getMTRCSUM());
	}
}
