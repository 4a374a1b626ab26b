/*
 * Holds an account's balance figures and the result of a balance check as a serializable bean. Its
 * getters are mapped by @Column annotations to named columns, so a data layer can fill it by
 * column name. It has eight BigDecimal amounts and two strings with plain get/set access and no
 * other logic; each field stays null until it is set.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;

/**
 * Информация по остаткам счёта
 */
public class PAccInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The column mapping sits on the getters, not the fields, so renaming a field does not change
	 * its column. DocSumFile1 and DocSumFile01 map to the separate columns DS_FILE1 and DS_FILE01.
	 */
	private BigDecimal AccessibleRest, CurDocPP, PureRest, AosSumA, AosSumB, DocSumFile1, DocSumFile01, DocSumFile2;
	/**
	 * Both values are stored as plain strings with no parsing or checks.
	 */
	private String RestType, RestTypeOk;

	/**
	 * Доступный остаток по счёту
	 */
	@Column(name="ACCESSIBLE_REST")
	public BigDecimal getAccessibleRest() {
		return AccessibleRest;
	}
	public void setAccessibleRest(BigDecimal AccessibleRest) {
		this.AccessibleRest = AccessibleRest;
	}
	/**
	 * Значение ПП текущего документа
	 */
	@Column(name="PP_CURDOC")
	public BigDecimal getCurDocPP() {
		return CurDocPP;
	}
	public void setCurDocPP(BigDecimal CurDocPP) {
		this.CurDocPP = CurDocPP;
	}
	/**
	 * Чистый остаток
	 */
	@Column(name="PURE_REST")
	public BigDecimal getPureRest() {
		return PureRest;
	}
	public void setPureRest(BigDecimal PureRest) {
		this.PureRest = PureRest;
	}
	/**
	 * Сумма АОС (A)
	 */
	@Column(name="AOS_SUM_A")
	public BigDecimal getAosSumA() {
		return AosSumA;
	}
	public void setAosSumA(BigDecimal AosSumA) {
		this.AosSumA = AosSumA;
	}
	/**
	 * Сумма АОС (B)
	 */
	@Column(name="AOS_SUM_B")
	public BigDecimal getAosSumB() {
		return AosSumB;
	}
	public void setAosSumB(BigDecimal AosSumB) {
		this.AosSumB = AosSumB;
	}
	/**
	 * Сумма документов картотеки 1
	 */
	@Column(name="DS_FILE1")
	public BigDecimal getDocSumFile1() {
		return DocSumFile1;
	}
	public void setDocSumFile1(BigDecimal DocSumFile1) {
		this.DocSumFile1 = DocSumFile1;
	}
	/**
	 * Сумма документов картотеки 01
	 */
	@Column(name="DS_FILE01")
	public BigDecimal getDocSumFile01() {
		return DocSumFile01;
	}
	public void setDocSumFile01(BigDecimal DocSumFile01) {
		this.DocSumFile01 = DocSumFile01;
	}
	/**
	 * Сумма документов картотеки 2
	 */
	@Column(name="DS_FILE2")
	public BigDecimal getDocSumFile2() {
		return DocSumFile2;
	}
	public void setDocSumFile2(BigDecimal DocSumFile2) {
		this.DocSumFile2 = DocSumFile2;
	}
	/**
	 * Тип контроля остатка
	 */
	@Column(name="REST_TYPE")
	public String getRestType() {
		return RestType;
	}
	public void setRestType(String RestType) {
		this.RestType = RestType;
	}
	/**
	 * Результат контроля остатка
	 */
	@Column(name="REST_TYPE_OK")
	public String getRestTypeOk() {
		return RestTypeOk;
	}
	public void setRestTypeOk(String RestTypeOk) {
		this.RestTypeOk = RestTypeOk;
	}
}
