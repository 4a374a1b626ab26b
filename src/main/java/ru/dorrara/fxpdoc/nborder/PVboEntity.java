/*
 * Holds one document's persistent state as an entity whose mapping is read from annotated getters.
 * It has scalar columns for type, subtype, batch and document numbers, dates, accounts,
 * currencies, sum and text, plus a one-to-one customer attribute and three one-to-many lists. Two
 * getters have no field or setter: the transaction type computed from IVBOTYPE, and a second name
 * for the client account currency. CheckOverwriteUserDocNum reads IVBOTYPE, SUBTYPE and DVBODATE
 * to request the next automatic number, and compares IVBODOCNUM with the controller's stored
 * number.
 */
package ru.dorrara.fxpdoc.nborder;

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
import ru.dorrara.db.entity.ProxyFor;
import ru.dorrara.fxpdoc.control.PCustomerAttr;
import ru.dorrara.fxpdoc.control.PNoBalanceValue;

/**
 * Класс объекта сущности документа безбалансового ордера
 */
@Entity(name = "ru.dorrara.fxpdoc.nborder.PVboEntity")
public class PVboEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long IVBOTYPE;
	private Long SUBTYPE;
	private Long IVBOBATNUM;
	/**
	 * CheckOverwriteUserDocNum compares this with the controller's docno. When they differ and the
	 * type is auto-numbered, the new number goes into the controller field and the form control,
	 * not through this setter.
	 */
	private Long IVBODOCNUM;
	/**
	 * Declared not nullable, and passed as the date argument when the next automatic number is
	 * requested.
	 */
	private LocalDate DVBODATE;
	private LocalDate DVBOSHADOW;
	private String CVBOACC_CUR;
	private String CVBOACC;
	private String CVBOACC_TR_CUR;
	private String CVBOACC_TR;
	private Long IVBOQUANT;
	private BigDecimal MVBOSUM;
	private String CVBOVO;
	private String CVBOBASE;
	private Long IVBOANNEXLEAF;
	private Long IVBOANNEXDOC;
	private String CVBOFROM;

	private PCustomerAttr CustomerAttr;

	private List<PNoBalanceValue> VboValue;
	private List<PTrnAttr> TrnAttr;

	private List<Pcg> CatGr;

	/**
	 * Номер типа ВБО документа
	 *
	 * @return номер типа
	 */
	@Id
	@Column(name = "IVBOTYPE", nullable = false)
	public Long getIVBOTYPE()
	{
		return IVBOTYPE;
	}

	public void setIVBOTYPE(Long IVBOTYPE)
	{
		this.IVBOTYPE = IVBOTYPE;
	}

	/**
	 * Номер типа транзакции для ВБО документа
	 *
	 * @return соответствующий ВБО документу номер транзакции
	 */
	@Transient
	public Long getIVBOTYPE_TRN()
	{
		// Computed anew on every call from the current type, so it follows setIVBOTYPE. It is
		// @Transient so that it stays out of the column mapping.
		return convertVboTypeToTrn(getIVBOTYPE());
	}

	/**
	 * Номер подтипа ВБО документа
	 *
	 * @return номер подтипа
	 */
	@Column(name = "SUBTYPE")
	public Long getSUBTYPE()
	{
		return SUBTYPE;
	}

	public void setSUBTYPE(Long SUBTYPE)
	{
		this.SUBTYPE = SUBTYPE;
	}

	@Column(name = "IVBOBATNUM", length = 4)
	public Long getIVBOBATNUM()
	{
		return IVBOBATNUM;
	}

	public void setIVBOBATNUM(Long val)
	{
		this.IVBOBATNUM = val;
	}

	@Column(name = "IVBODOCNUM", length = 16)
	public Long getIVBODOCNUM()
	{
		return IVBODOCNUM;
	}

	public void setIVBODOCNUM(Long val)
	{
		this.IVBODOCNUM = val;
	}

	@Column(name = "DVBODATE", nullable = false)
	public LocalDate getDVBODATE()
	{
		return DVBODATE;
	}

	public void setDVBODATE(LocalDate val)
	{
		this.DVBODATE = val;
	}

	@Column(name = "DVBOSHADOW")
	public LocalDate getDVBOSHADOW()
	{
		return DVBOSHADOW;
	}

	public void setDVBOSHADOW(LocalDate val)
	{
		this.DVBOSHADOW = val;
	}

	/**
	 * Код валюты счета клиента
	 *
	 * @return код валюты
	 */
	@Column(name = "CVBOACC_CUR")
	public String getCVBOACC_CUR()
	{
		return CVBOACC_CUR;
	}

	public void setCVBOACC_CUR(String CVBOACC_CUR)
	{
		this.CVBOACC_CUR = CVBOACC_CUR;
	}

	/**
	 * Номер счета клиента
	 *
	 * @return номер клиентского счета
	 */
	@Column(name = "CVBOACC")
	public String getCVBOACC()
	{
		return CVBOACC;
	}

	public void setCVBOACC(String CVBOACC)
	{
		this.CVBOACC = CVBOACC;
	}

	/**
	 * Код валюты счета корреспондента
	 *
	 * @return код валюты
	 */
	@Column(name = "CVBOACC_TR_CUR")
	public String getCVBOACC_TR_CUR()
	{
		return CVBOACC_TR_CUR;
	}

	public void setCVBOACC_TR_CUR(String CVBOACC_TR_CUR)
	{
		this.CVBOACC_TR_CUR = CVBOACC_TR_CUR;
	}

	@Column(name = "CVBOACC_TR")
	public String getCVBOACC_TR()
	{
		return CVBOACC_TR;
	}

	public void setCVBOACC_TR(String CVBOACC_TR)
	{
		this.CVBOACC_TR = CVBOACC_TR;
	}

	@Column(name = "IVBOQUANT")
	public Long getIVBOQUANT()
	{
		return IVBOQUANT;
	}

	public void setIVBOQUANT(Long IVBOQUANT)
	{
		this.IVBOQUANT = IVBOQUANT;
	}

	/**
	 * Сумма операции ВБО
	 *
	 * @return сумма операции
	 */
	@Column(name = "MVBOSUM", nullable = false)
	public BigDecimal getMVBOSUM()
	{
		// Declared not nullable, like the type and the date, but the setter accepts null without
		// any check.
		return this.MVBOSUM;
	}

	public void setMVBOSUM(BigDecimal val)
	{
		this.MVBOSUM = val;
	}

	@Transient
	@ProxyFor(columnName = "CVBOACC_CUR")
	public String getCVBOCUR()
	{
		// Has no field and no setter: it returns exactly what getCVBOACC_CUR returns, so the
		// currency changes only through setCVBOACC_CUR.
		return getCVBOACC_CUR();
	}

	@Column(name = "CVBOVO")
	public String getCVBOVO()
	{
		return CVBOVO;
	}

	public void setCVBOVO(String CVBOVO)
	{
		this.CVBOVO = CVBOVO;
	}

	@Column(name = "CVBOBASE", length = 1024)
	public String getCVBOBASE()
	{
		return CVBOBASE;
	}

	public void setCVBOBASE(String CVBOBASE)
	{
		this.CVBOBASE = CVBOBASE;
	}

	@Column(name = "IVBOANNEXLEAF")
	public Long getIVBOANNEXLEAF()
	{
		return IVBOANNEXLEAF;
	}

	public void setIVBOANNEXLEAF(Long IVBOANNEXLEAF)
	{
		this.IVBOANNEXLEAF = IVBOANNEXLEAF;
	}

	@Column(name = "IVBOANNEXDOC")
	public Long getIVBOANNEXDOC()
	{
		return IVBOANNEXDOC;
	}

	public void setIVBOANNEXDOC(Long IVBOANNEXDOC)
	{
		this.IVBOANNEXDOC = IVBOANNEXDOC;
	}

	@Column(name = "CVBOFROM", length = 256)
	public String getCVBOFROM()
	{
		return CVBOFROM;
	}

	public void setCVBOFROM(String CVBOFROM)
	{
		this.CVBOFROM = CVBOFROM;
	}

	@OneToOne
	@Column(name = "CustomerAttr")
	public PCustomerAttr getCustomerAttr()
	{
		return CustomerAttr;
	}

	public void setCustomerAttr(PCustomerAttr CustomerAttr)
	{
		this.CustomerAttr = CustomerAttr;
	}

	/**
	 * Значения полей безбалансового ордера
	 *
	 * @return список значений полей безбалансового ордера
	 */
	@OneToMany(targetEntity = PNoBalanceValue.class)
	@Column(name = "VboValue")
	public List<PNoBalanceValue> getVboValue()
	{
		// Returns the stored list itself, so a caller's changes to it alter this entity, and it is
		// null until a list is set. The same holds for TrnAttr and CatGr.
		return VboValue;
	}

	public void setVboValue(List<PNoBalanceValue> VboValue)
	{
		this.VboValue = VboValue;
	}

	/**
	 * Признаки транзакции
	 *
	 * @return список признаков
	 */
	@OneToMany(targetEntity = PTrnAttr.class)
	@Column(name = "TrnAttr")
	public List<PTrnAttr> getTrnAttr()
	{
		return TrnAttr;
	}

	public void setTrnAttr(List<PTrnAttr> TrnAttr)
	{
		this.TrnAttr = TrnAttr;
	}

	/**
	 * Категорийные группы
	 *
	 * @return список категорийных групп
	 */
	@OneToMany(targetEntity = Pcg.class)
	@Column(name = "CatGr")
	public List<Pcg> getCatGr()
	{
		return CatGr;
	}

	public void setCatGr(List<Pcg> CatGr)
	{
		this.CatGr = CatGr;
	}

	/**
	 * Преобразование номера типа ВБО документа в номер соответствующей транзакции.
	 * Для номеров типов больше 40 номер транзакции меньше на 40, остальные номера не меняются.
	 *
	 * @param vbotype номер типа ВБО
	 * @return соответствующий ВБО документу номер транзакции
	 */
	public static Long convertVboTypeToTrn(Long vbotype)
	{
		// The null check must come first, because comparing a null Long with 40 would unbox it and
		// throw NullPointerException. Examples: 46 gives 6, 41 gives 1, 40 stays 40, 7 stays 7,
		// and null is returned as null.
		if (vbotype != null && vbotype > 40)
			return vbotype - 40;
		else
			return vbotype;
	}

}
