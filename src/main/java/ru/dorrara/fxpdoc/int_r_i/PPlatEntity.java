/*
 * Holds the fields of one document record as a JPA entity with property access, where TYPE is the
 * only @Id column and the rest are plain values or one-to-one and one-to-many links to
 * PInternCorrespondent, PExternCorrespondent, PDeptInfo, PCardHistor, PTrnAttr and Pcg objects.
 * Two derived getters choose a party by document type: when PDocUtl.isInterBank reports true for
 * TYPE, getClient returns Debet and getCorrespondent builds a copy from Credit, otherwise they
 * return OurCor and ExtCor. Those getters and getSimpleDocInfo are @Transient, so they are
 * computed on each call and never stored.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fxpdoc.control.PCardHistor;
import ru.dorrara.fxpdoc.control.PDeptInfo;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * Экземпляр данных по ПП
 */
@Entity( name = "ru.dorrara.fxpdoc.int_r_i.PPlatEntity" )
public class PPlatEntity implements IPojoSimpleDocInfo, Serializable
{
	/**
	 * Declared explicitly, so serialized instances stay compatible across recompilation until this
	 * value is changed.
	 */
	private static final long   serialVersionUID = 1L;

	/**
	 * TYPE also drives getClient and getCorrespondent, so changing it after the correspondents are
	 * set changes which of them those getters return.
	 */
	private Long                TYPE;

	private Long                ITRNSOP;
	private Long                ITRNBATNUM;
	private Long                ITRNDOCNUM;

	/**
	 * Of the dates only DTRNCREATE is declared non-null in its column mapping; the rest may stay
	 * null.
	 */
	private LocalDate           DTRNDOC;
	private LocalDate           DTRNCREATE;
	private LocalDate           DTRNVAL;
	private LocalDate           DTRNSHADOW;

	/**
	 * Amounts use BigDecimal so values keep their exact decimal digits; the currency and rate are
	 * held separately in MTRNSUM_CUR and MTRNSUM_RATE.
	 */
	private BigDecimal          MTRNSUM;

	private String              CTRNCORACCO;

	private String              CTRNVO;
	private String              CTRNPURP;
	
	/**
	 * ITRNANNEXDOC and ITRNANNEXLEAF are kept as plain Long values, not entity links, so loading
	 * this entity does not load the referenced document.
	 */
	private Long                ITRNANNEXDOC;
	private Long                ITRNANNEXLEAF;
  private Long                ITRNPRIORITY;
	private Long                IACPTTERM;

	private String              CNALFLAG;
	private String              CTRNTEXT3;
	private String              MTRNSUM_CUR;
	private BigDecimal          MTRNSUM_RATE;
	/**
	 * Debet, Credit and OurCor share the PInternCorrespondent type; which one counts as the client
	 * or as the correspondent depends on TYPE, as resolved in getClient and getCorrespondent.
	 */
	private PInternCorrespondent    Debet;
	private PInternCorrespondent    Credit;
	private PInternCorrespondent    OurCor;
	private PExternCorrespondent    ExtCor;
	private PDeptInfo           DeptInfo;
	private PCardHistor         CardHistor;
	/**
	 * TrnAttr and CatGrp are held as the very list objects passed to the setters, with no copy and
	 * no empty default, so they are null until set.
	 */
	private List<PTrnAttr>      TrnAttr;
	private List<Pcg>           CatGrp;

	private Long                ICALLBACK;

	/**
	 * Документ родитель (аннексное дерево)
	 */
  @Column( name = "ITRNANNEXDOC" )
  public Long getITRNANNEXDOC()
  {
    return ITRNANNEXDOC;
  }

  public void setITRNANNEXDOC(Long ITRNANNEXDOC)
  {
    this.ITRNANNEXDOC = ITRNANNEXDOC;
  }

	/**
	 * Номер аннексного дерева
	 */
  @Column( name = "ITRNANNEXLEAF" )
  public Long getITRNANNEXLEAF()
  {
    return ITRNANNEXLEAF;
  }

  public void setITRNANNEXLEAF(Long ITRNANNEXLEAF)
  {
    this.ITRNANNEXLEAF = ITRNANNEXLEAF;
  }

  /** Default constructor. */
	public PPlatEntity()
	{
    // JPA needs a no-argument constructor to instantiate the entity before filling it through the
    // setters.
    super();
	}

	/**
	 * Тип документа
	 */
	@Id
	@Column( name = "TYPE", nullable = false, length = 3 )
	public Long getTYPE()
	{
		// With TYPE as the sole key, two documents with the same TYPE resolve to the same identity
		// within a persistence context, and as the column is non-null it must be set before
		// persisting.
		return this.TYPE;
	}

	public void setTYPE( Long val )
	{
		this.TYPE = val;
	}

	/**
	 * ID операционного дня
	 */
	@Column( name = "ITRNSOP", length = 3 )
	public Long getITRNSOP()
	{
		return this.ITRNSOP;
	}

	public void setITRNSOP( Long val )
	{
		this.ITRNSOP = val;
	}

	/**
	 * Номер операционной пачки
	 */
	@Column( name = "ITRNBATNUM", length = 4 )
	public Long getITRNBATNUM()
	{
		return this.ITRNBATNUM;
	}

	public void setITRNBATNUM( Long val )
	{
		this.ITRNBATNUM = val;
	}

	/**
	 * Номер документа
	 */
	@Column( name = "ITRNDOCNUM", length = 16 )
	public Long getITRNDOCNUM()
	{
		return this.ITRNDOCNUM;
	}

	public void setITRNDOCNUM( Long val )
	{
		this.ITRNDOCNUM = val;
	}
	
	/**
	 * Признак приоритетности
	 */
	@Column( name = "ITRNPRIORITY" )
	public Long getITRNPRIORITY()
  {
    return ITRNPRIORITY;
  }

  public void setITRNPRIORITY(Long ITRNPRIORITY)
  {
    this.ITRNPRIORITY = ITRNPRIORITY;
  }

  /**
	 * Признак акцепта
	 */
	@Column( name = "IACPTTERM" )
	public Long getIACPTTERM()
	{
		return this.IACPTTERM;
	}

	public void setIACPTTERM( Long val )
	{
		this.IACPTTERM = val;
	}

	/**
	 * Дата документа
	 */
	@Column( name = "DTRNDOC" )
	public LocalDate getDTRNDOC()
	{
		return this.DTRNDOC;
	}

	public void setDTRNDOC( LocalDate val )
	{
		this.DTRNDOC = val;
	}

	/**
	 * Дата ввода документа в систему
	 */
	@Column( name = "DTRNCREATE", nullable = false )
	public LocalDate getDTRNCREATE()
	{
		return this.DTRNCREATE;
	}

	public void setDTRNCREATE( LocalDate val )
	{
		this.DTRNCREATE = val;
	}

	/**
	 * Дата валютирования по КТ
	 */
	@Column( name = "DTRNVAL" )
	public LocalDate getDTRNVAL()
	{
		return this.DTRNVAL;
	}

	public void setDTRNVAL( LocalDate val )
	{
		this.DTRNVAL = val;
	}

	/**
   * Дата операциооного дня, к корому относится текущий документ
   */
  @Column( name = "DTRNSHADOW" )
  public LocalDate getDTRNSHADOW()
  {
    return this.DTRNSHADOW;
  }

  public void setDTRNSHADOW( LocalDate val )
  {
    this.DTRNSHADOW = val;
  }
  
  /**
	 * Сумма документа
	 */
	@Column( name = "MTRNSUM" )
	public BigDecimal getMTRNSUM()
	{
		return this.MTRNSUM;
	}

	public void setMTRNSUM( BigDecimal val )
	{
		this.MTRNSUM = val;
	}
	
	/**
	 * Вид операции
	 */
	@Column( name = "CTRNVO", length = 2 )
	public String getCTRNVO()
	{
		return this.CTRNVO;
	}

	public void setCTRNVO( String val )
	{
		this.CTRNVO = val;
	}
	
  /**
   * Счет корреспондента, указанный в документе, если коррспонденты не определены.
   */
  @Column( name = "CTRNCORACCO" )
  public String getCTRNCORACCO()
  {
    return this.CTRNCORACCO;
  }

  public void setCTRNCORACCO( String val )
  {
    this.CTRNCORACCO = val;
  }
	
	/**
	 * Назначение платежа
	 */
	@Column( name = "CTRNPURP", length = 1024 )
	public String getCTRNPURP()
	{
		return this.CTRNPURP;
	}

	public void setCTRNPURP( String val )
	{
		this.CTRNPURP = val;
	}
	
	/**
   * Признак налоговый\ненналоговый
   */
  @Column( name = "CNALFLAG", length = 2 )
  public String getCNALFLAG()
  {
    return this.CNALFLAG;
  }

  public void setCNALFLAG( String val )
  {
    this.CNALFLAG = val;
  }

  /**
   * Рейс зачисления
   */
   @Column( name = "CTRNTEXT3", length = 1024 )
   public String getCTRNTEXT3()
   {
     return this.CTRNTEXT3;
   }

   public void setCTRNTEXT3( String val )
   {
     this.CTRNTEXT3 = val;
   }

  /**
   * Валюта суммы документа
   */
  @Column( name = "MTRNSUM_CUR", length = 3 )
  public String getMTRNSUM_CUR()
  {
    return this.MTRNSUM_CUR;
  }

  public void setMTRNSUM_CUR( String val )
  {
    this.MTRNSUM_CUR = val;
  }

  /**
   * Курс валюты документа
   */
  @Column( name = "MTRNSUM_RATE", length = 3 )
  public BigDecimal getMTRNSUM_RATE()
  {
    return this.MTRNSUM_RATE;
  }

  public void setMTRNSUM_RATE( BigDecimal val )
  {
    this.MTRNSUM_RATE = val;
  }

  // ------------------------------------------------------------
  //   	Методы доступа к полям отношения Debet
  // ------------------------------------------------------------

  /**
   * Дебетуемый заказчик
   */
  
  @OneToOne
  @Column( name = "Debet" )
  public PInternCorrespondent getDebet()
  {
    return this.Debet;
  }

  public void setDebet( PInternCorrespondent val )
  {
    this.Debet = val;
  }

  // ------------------------------------------------------------
  //  	Методы доступа к полям отношения Credit
  // ------------------------------------------------------------

  /**
   * Кредитуемый заказчик
   */
  
  @OneToOne
  @Column( name = "Credit" )
  public PInternCorrespondent getCredit()
  {
    return this.Credit;
  }

  public void setCredit( PInternCorrespondent val )
  {
    this.Credit = val;
  }

  // ------------------------------------------------------------
  // 	              Методы доступа к полям отношения OurCor
  // ------------------------------------------------------------

  /**
   * Кор. счет, клиент, Владелец картотеки
   */
  
  @OneToOne
  @Column( name = "OurCor" )
  public PInternCorrespondent getOurCor()
  {
    return this.OurCor;
  }

  public void setOurCor( PInternCorrespondent val )
  {
    this.OurCor = val;
  }

  // ------------------------------------------------------------
  // 	                  Методы доступа к полям отношения ExtCor
  // ------------------------------------------------------------

  @OneToOne
  @Column( name = "ExtCor" )
  public PExternCorrespondent getExtCor()
  {
    return this.ExtCor;
  }

  public void setExtCor( PExternCorrespondent val )
  {
    this.ExtCor = val;
  }

  @Transient
  public PInternCorrespondent getClient()
  {
    // Chooses the client by document type: for a type that PDocUtl.isInterBank accepts it returns
    // Debet, for any other it returns OurCor; either may be null if the chosen field was never
    // set.
    return PDocUtl.isInterBank( getTYPE() ) ? getDebet() : getOurCor();
  }

  @Transient
  public PExternCorrespondent getCorrespondent()
  {
    if ( PDocUtl.isInterBank( getTYPE() ) )
    {
      // для межбанковских документов корреспондент строится из кредитуемого заказчика
      PExternCorrespondent dest = new PExternCorrespondent();
      PInternCorrespondent src = getCredit();

      // With no Credit the method still returns the new empty PExternCorrespondent, so in this
      // branch the result is never null, unlike the ExtCor branch.
      if ( src != null )
      {
        // Properties are copied from Credit into the new object with a null name list passed to
        // PojoUtil.copyTo; each call builds a separate instance, so setting its properties later
        // does not alter Credit.
        PojoUtil.copyTo( src, dest, (String[]) null );
      }
      return dest;
    }
    else
    {
      // Other types return the stored ExtCor as is, which may be null and is the same object held
      // by this entity, so edits to it do affect this entity.
      return getExtCor();
    }
  }

  // ------------------------------------------------------------
  //    	Методы доступа к полям отношения DeptInfo
  // ------------------------------------------------------------

  /**
   * Коды АРМов, площадок и т.д.
   */
  
  @OneToOne
  @Column( name = "DeptInfo" )
  public PDeptInfo getDeptInfo()
  {
    return this.DeptInfo;
  }

  public void setDeptInfo( PDeptInfo val )
  {
    this.DeptInfo = val;
  }

  // ------------------------------------------------------------
  //    	Методы доступа к полям отношения CardHistor
  // ------------------------------------------------------------

  @OneToOne
  @Column( name = "CardHistor" )
  public PCardHistor getCardHistor()
  {
    return this.CardHistor;
  }

  public void setCardHistor( PCardHistor val )
  {
    this.CardHistor = val;
  }

  // ------------------------------------------------------------
  //    	Методы доступа к полям отношений TrnAttr и CatGrp
  // ------------------------------------------------------------

  @OneToMany( targetEntity = PTrnAttr.class )
  @Column( name = "TrnAttr" )
  public List<PTrnAttr> getTrnAttr()
  {
    return this.TrnAttr;
  }

  public void setTrnAttr( List<PTrnAttr> val )
  {
    this.TrnAttr = val;
  }

  @OneToMany( targetEntity = Pcg.class )
  @Column( name = "CatGrp" )
  public List<Pcg> getCatGrp()
  {
    return this.CatGrp;
  }

  public void setCatGrp( List<Pcg> val )
  {
    this.CatGrp = val;
  }

  /**
   * Ссылка на документ, в котором даныне будут распределены
   */
  @Column( name = "ICALLBACK" )
  public Long getICALLBACK()
  {
    return this.ICALLBACK;
  }

  public void setICALLBACK( Long val )
  {
    this.ICALLBACK = val;
  }

  @Override
  @Transient
  public String getSimpleDocInfo()
  {
    return PDocUtl.getSimpleDocInfo( getITRNDOCNUM(), getDTRNDOC(), getMTRNSUM() );
  }
}
