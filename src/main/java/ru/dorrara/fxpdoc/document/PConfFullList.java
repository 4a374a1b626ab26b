/*
 * Adapts a write-off transaction and its write-off parameters to the IConfFullList view and stores
 * no data of its own. Account, account currency and summary id come from the parameter's
 * AccountId. Sum currency, remaining sum and document info come from the transaction. Sum, rate,
 * write-off number and content are read from and written to the shared param object, so any edit
 * made through this view lands directly in that object.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.fxpdoc.control.PExchangeRate;

@Entity(name = "ru.dorrara.fxpdoc.document.PConfFullList")
public class PConfFullList implements Serializable, IConfFullList {
	
	private static final long serialVersionUID = 1L;
	
	private final PTrcWriteOff trc;
	private final PWriteOffParam param;
	
	/**
	 * Always throws, so instances can only be built through the two-argument constructor.
	 */
	public PConfFullList() {
		throw new IllegalArgumentException();
	}
	
	public PConfFullList(PTrcWriteOff trc, PWriteOffParam param) {
		super();
		this.trc = trc;
		this.param = param;
		// The parameter object is dereferenced at once, so it must be non-null. Missing rate and
		// account are replaced with empty instances on the caller's own param object. This is what
		// lets the account getters below call getAcc() without a null check.
		if (param.getRate() == null)
			param.setRate(new PExchangeRate());
		if (param.getAcc() == null)
			param.setAcc(new AccountId());
	}
	
	@Override
	@Transient
	public String getACCOUNT() {
		return this.param.getAcc().getAcc();
	}
	@Override
	@Transient
	public String getACCOUNT_CUR() {
		return this.param.getAcc().getCur();
	}
	@Override
	@Transient
	public String getACCOUNT_IDSMR() {
		return this.param.getAcc().getIDSmr();
	}
	@Override
	@Transient
	public String getSUM_CUR() {
		return this.trc.getCTRCSUMCUR();
	}
	@Override
	@Transient
	public BigDecimal getSUMLEFT() {
		return this.trc.getMTRCLEFT();
	}
	@Override
	@Id
	@Column(name = "SUMMA", nullable = false)
	public BigDecimal getSUMMA() {
		return this.param.getRealSum();
	}
	@Override
	public void setSUMMA(BigDecimal summa) {
		this.param.setRealSum(summa);
	}
	@Override
	@Column(name = "Rate")
	public PExchangeRate getRate() {
		return this.param.getRate();
	}
	@Override
	public void setRate(PExchangeRate rate) {
		this.param.setRate(rate);
	}
	@Override
	@Column(name = "WRITEOFF")
	public Long getWRITEOFF() {
		return this.param.getWriteOffNum();
	}
	@Override
	public void setWRITEOFF(Long writeOff) {
		this.param.setWriteOffNum(writeOff);
	}
	
	@Override
	@Column(name = "CONTENT", length = 16)
	public String getCONTENT() {
		return this.param.getContent();
	}
	@Override
	public void setCONTENT(String content) {
		this.param.setContent(content);
	}
	
	@Override
	@Transient
	public PWriteOffParam.PlaceDocEnum getPlaceDoc() {
		return this.param.getPlaceDoc();
	}
	
	@Override
	@Transient
	public String getSimpleDocInfo() {
		return this.trc.getSimpleDocInfo();
	}
	
}
