/*
 * Adapts a payment document to IConfFullList for write-off processing. The account, the account
 * currency and the document info are read live from the wrapped PPlatEntity, and the remaining sum
 * and sum currency come from the constructor. Content, rate, amount and write-off code are
 * editable fields. The document place is always TO_TRN, and the IDSMR account is always null.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.fxpdoc.control.PExchangeRate;
import ru.dorrara.fxpdoc.document.IConfFullList;
import ru.dorrara.fxpdoc.document.PWriteOffParam;

/**
 * Параметры списания по платёжному документу
 */
@Entity
public class PConfFullList implements IConfFullList, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These three final fields are fixed at construction and have no setters.
	 */
	private final PPlatEntity eo;
	private final BigDecimal sum;
	private final String cur;
	
	private String CONTENT;
	private PExchangeRate rate;
	private BigDecimal SUMMA;
	private Long WRITEOFF;

	/**
	 * The no-argument constructor always throws, so every instance must come from the
	 * three-argument constructor.
	 */
	public PConfFullList() {
		throw new IllegalArgumentException();
	}
	public PConfFullList(PPlatEntity eo, BigDecimal sum, String cur) {
		this.eo = eo;
		this.sum = sum;
		this.cur = cur;
	}
	@Override
	public String getACCOUNT() {
		// Read from the wrapped entity on each call, so eo and its getClient() must not be null.
		return eo.getClient().getAcc();
	}
	@Override
	public String getACCOUNT_CUR() {
		return eo.getClient().getCur();
	}
	@Override
	public String getACCOUNT_IDSMR() {
		return null;
	}
	@Override @Column(name = "CONTENT", length = 16)
	public String getCONTENT() {
		return CONTENT;
	}
	@Override
	public PWriteOffParam.PlaceDocEnum getPlaceDoc() {
		return PWriteOffParam.PlaceDocEnum.TO_TRN;
	}
	@Override @Column(name = "Rate")
	public PExchangeRate getRate() {
		return rate;
	}
	@Override
	public BigDecimal getSUMLEFT() {
		// Returns the sum given at construction; setSUMMA does not change it.
		return sum;
	}
	@Override @Id
	@Column(name = "SUMMA", nullable = false)
	public BigDecimal getSUMMA() {
		return SUMMA;
	}
	@Override
	public String getSUM_CUR() {
		return cur;
	}
	@Override @Column(name = "WRITEOFF")
	public Long getWRITEOFF() {
		return WRITEOFF;
	}
	@Override
	public void setCONTENT(String val) {
		CONTENT =  val;
	}
	@Override
	public void setRate(PExchangeRate val) {
		rate = val;
	}
	@Override
	public void setSUMMA(BigDecimal val) {
		SUMMA = val;
	}
	@Override
	public void setWRITEOFF(Long val) {
		WRITEOFF = val;
	}
	@Override
	public String getSimpleDocInfo() {
		return eo.getSimpleDocInfo();
	}
}
