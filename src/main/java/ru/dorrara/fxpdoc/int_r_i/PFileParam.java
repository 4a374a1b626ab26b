/*
 * Bundles the parameters for processing a payment document in a card index: operation type and
 * subtype, debit and credit accounts, currencies and sums, the ACC_47423 and ACC_60309 accounts, a
 * NEW_47423 flag and a VAT rate. Each value is exposed through a getter annotated with @Column.
 * create copies the type, the subtype, each side's account and currency, and the transaction sum
 * from a PPlatEntity. SUM, CUR, the extra accounts, NEW_47423, ITAXPERC and TYPE_SUM are left for
 * callers to set.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.utils.U;

/**
 * Параметры обработки документа в картотеке
 */
@Entity
public class PFileParam implements Serializable{
	private static final long serialVersionUID = 1L;
	private Long TOP, SOP;
	private BigDecimal SUM_D, SUM_C, SUM;
	private String CUR_D, CUR_C, CUR, ACC_D, ACC_C, ACC_47423, ACC_60309;
	private Boolean NEW_47423;
	
	private BigDecimal ITAXPERC; //Ставка НДС
	
	@Column(name = "TOP")
	public Long getTOP() {
		return TOP;
	}
	public void setTOP(Long TOP) {
		this.TOP = TOP;
	}
	@Column(name = "SOP")
	public Long getSOP() {
		return SOP;
	}
	public void setSOP(Long SOP) {
		this.SOP = SOP;
	}
	/**
	 * The nullable=false setting is only an annotation; the setters accept null, and create leaves
	 * SUM and CUR unset.
	 */
	@Column(name = "SUM_D", nullable = false)
	public BigDecimal getSUM_D() {
		return SUM_D;
	}
	public void setSUM_D(BigDecimal SUM_D) {
		this.SUM_D = SUM_D;
	}
	@Column(name = "SUM_C", nullable = false)
	public BigDecimal getSUM_C() {
		return SUM_C;
	}
	public void setSUM_C(BigDecimal SUM_C) {
		this.SUM_C = SUM_C;
	}
	@Column(name = "SUM", nullable = false)
	public BigDecimal getSUM() {
		return SUM;
	}
	public void setSUM(BigDecimal SUM) {
		this.SUM = SUM;
	}
	@Column(name = "CUR_D", nullable = false)
	public String getCUR_D() {
		return CUR_D;
	}
	public void setCUR_D(String CUR_D) {
		this.CUR_D = CUR_D;
	}
	@Column(name = "CUR_C", nullable = false)
	public String getCUR_C() {
		return CUR_C;
	}
	public void setCUR_C(String CUR_C) {
		this.CUR_C = CUR_C;
	}
	@Column(name = "CUR", nullable = false)
	public String getCUR() {
		return CUR;
	}
	public void setCUR(String CUR) {
		this.CUR = CUR;
	}
	@Column(name = "ACC_D")
	public String getACC_D() {
		return ACC_D;
	}
	public void setACC_D(String ACC_D) {
		this.ACC_D = ACC_D;
	}
	@Column(name = "ACC_C")
	public String getACC_C() {
		return ACC_C;
	}
	public void setACC_C(String ACC_C) {
		this.ACC_C = ACC_C;
	}
	@Column(name = "ACC_47423")
	public String getACC_47423() {
		return ACC_47423;
	}
	public void setACC_47423(String ACC_47423) {
		this.ACC_47423 = ACC_47423;
	}
	@Column(name = "NEW_47423")
	public Boolean getNEW_47423() {
		return NEW_47423;
	}
	public void setNEW_47423(Boolean NEW_47423) {
		this.NEW_47423 = NEW_47423;
	}
	@Column(name = "ACC_60309")
	public String getACC_60309() {
		return ACC_60309;
	}
	public void setACC_60309(String ACC_60309) {
		this.ACC_60309 = ACC_60309;
	}
	@Column(name = "ITAXPERC")
	public BigDecimal getITAXPERC() {
		return ITAXPERC;
	}
	public void setITAXPERC(BigDecimal ITAXPERC) {
		this.ITAXPERC = ITAXPERC;
	}
	
	private TypeSumEnum TYPE_SUM;
	
	public enum TypeSumEnum {
		DEB, CRE, OTH;
	}
	
	@Id @Column(name = "TYPE_SUM")
	public TypeSumEnum getTYPE_SUM() {
		return U.nvl(TYPE_SUM, TypeSumEnum.DEB);
	}
	public void setTYPE_SUM(TypeSumEnum TYPE_SUM) {
		this.TYPE_SUM = TYPE_SUM;
	}
	
	/**
	 * Создать параметры по платёжному документу
	 * 
	 * @param pe Платёжный документ
	 * @return Заполненные параметры
	 */
	public static PFileParam create(PPlatEntity pe) { 
		PFileParam param = new PFileParam();
		param.setTOP(pe.getTYPE());
		param.setSOP(pe.getITRNSOP());
		// When the debit or credit side is missing, that side's account and currency stay null.
		PInternCorrespondent ic = pe.getDebet(); 
		if (ic != null) {
			param.setACC_D(ic.getAcc());
			param.setCUR_D(ic.getCur());
		}
		ic = pe.getCredit();
		if (ic != null) {
			param.setACC_C(ic.getAcc());
			param.setCUR_C(ic.getCur());
		}
		// Both sides get the same transaction sum, so an MTRNSUM of 500 gives SUM_D = 500 and
		// SUM_C = 500.
		param.setSUM_D(pe.getMTRNSUM());
		param.setSUM_C(pe.getMTRNSUM());
		return param;
	}
}
