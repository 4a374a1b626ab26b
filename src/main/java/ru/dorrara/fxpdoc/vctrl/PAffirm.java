/*
 * Holds the affirmation dialog's parameters as preferences. Each @Preference getter ties a
 * property to a VCTRL.AFFIRM_DATE key with a default value, and the dialog compares the
 * one-character flags with "Y". The date type object is reached through the virtual DATE_TYPE
 * string, whose setter creates the POperationDateType when none exists yet. The attribute name,
 * value and id columns carry no preference key.
 */
package ru.dorrara.fxpdoc.vctrl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.column.IClosedDate;
import ru.dorrara.bicomp.pref.column.ICurrentDate;
import ru.dorrara.fxpdoc.control.POperationDateType;

/**
 * Диалог параметров утверждения и комплектования документов VCTRL.AFFIRM_DATE
 */
@Entity(name = "ru.dorrara.fxpdoc.vctrl.PAffirm")
public class PAffirm implements IClosedDate, ICurrentDate, Serializable {
	private static final long serialVersionUID = 1L;

	public PAffirm() {
	}

	private Long BatNum;
	private String PrintSuccess;
	private POperationDateType DateType;

	/**
	 * Пакет
	 */
	@Column(name = "BatNum")
	@Preference(dbName = "VCTRL.AFFIRM_DATE.BATCH")
	public Long getBatNum() {
		return this.BatNum;
	}

	public void setBatNum(Long BatNum) {
		this.BatNum = BatNum;
	}

	/**
	 * 'Y|N' Печатать отчёт 204002?
	 */
	@Column(name = "PrintSuccess", length = 1)
	@Preference(dbName = "VCTRL.AFFIRM_DATE.PRINT_SUCCESS", defaultValue = "N")
	public String getPrintSuccess() {
		return this.PrintSuccess;
	}

	public void setPrintSuccess(String val) {
		this.PrintSuccess = val;
	}

	/**
	 * Тип даты операции. Поле упрятывает дочерний класс POperationDateType и не
	 * хранится в базе
	 */
	@Id
	@OneToOne
	@Column(name = "DateType")
	public POperationDateType getDateType() {
		return this.DateType;
	}

	public void setDateType(POperationDateType DateType) {
		this.DateType = DateType;
	}

	// Виртуалные поля класса
	@Column(name = "DATE_TYPE")
	@Preference(dbName = "VCTRL.AFFIRM_DATE.DATE_TYPE", defaultValue = "REGISTER")
	public String getDATE_TYPE() {
		// The getter returns null while no date type object exists; only the setter creates one.
		return getDateType() != null ? getDateType().getDateType() : null;
	}

	public void setDATE_TYPE(String DateType) {
		// A missing date type object is created first, so DATE_TYPE can be set on a fresh
		// instance. For example, setDATE_TYPE("REGISTER") on a new object builds a
		// POperationDateType and stores "REGISTER" in it.
		if (getDateType() == null) setDateType(new POperationDateType());
		getDateType().setDateType(DateType);
	}

	/**
	 * Stores extra preference columns by name, and a second value under the same name replaces the
	 * first.
	 */
	Map<String, Object> map = new HashMap<> ();

	public <T> T getPreferenceColumn (String name) {
		// The cast is unchecked. The caller's type must match what was stored, or the mismatch
		// fails where the value is used. An unknown name yields null.
		return (T) map.get(name);
	}

	public <T> void setPreferenceColumn (String name, T val) {
		map.put(name, val);
	}

	@Column(name = "SetSign", length = 1)
	@Preference(dbName = "VCTRL.AFFIRM_DATE.SET_SIGN", defaultValue = "N")
	public String getSetSign() {
		return SetSign;
	}

	public void setSetSign(String val) {
		this.SetSign = val;
	}

	private String SetSign;

	@Column(name = "ProcessTX1", length = 1)
	@Preference(dbName = "VCTRL.AFFIRM_DATE.PROCESS_TX1", defaultValue = "N")
	public String getProcessTX1() {
		return ProcessTX1;
	}

	public void setProcessTX1(String val) {
		this.ProcessTX1 = val;
	}

	private String ProcessTX1;

	@Column(name = "CheckDateCreate", length = 1)
	@Preference(dbName = "VCTRL.AFFIRM_DATE.CHECK_DCREATE", defaultValue = "N")
	public String getCheckDateCreate() {
		return CheckDateCreate;
	}

	public void setCheckDateCreate(String val) {
		this.CheckDateCreate = val;
	}

	private String CheckDateCreate;

	@Column(name = "CheckDateDoc", length = 1)
	@Preference(dbName = "VCTRL.AFFIRM_DATE.CHECK_DDOC", defaultValue = "N")
	public String getCheckDateDoc() {
		return CheckDateDoc;
	}

	public void setCheckDateDoc(String val) {
		this.CheckDateDoc = val;
	}

	private String CheckDateDoc;

	@Column(name = "CheckAccPP", length = 1)
	@Preference(dbName = "VCTRL.AFFIRM_DATE.CHECK_ACCPP", defaultValue = "N")
	public String getCheckAccPP() {
		return CheckAccPP;
	}

	public void setCheckAccPP(String val) {
		this.CheckAccPP = val;
	}

	private String CheckAccPP;

	@Column(name = "RecreateComm", length = 1)
	@Preference(dbName = "VCTRL.AFFIRM_DATE.RECREATE_COMM", defaultValue = "N")
	public String getRecreateComm() {
		return RecreateComm;
	}

	public void setRecreateComm(String val) {
		this.RecreateComm = val;
	}

	private String RecreateComm;

	@Column(name = "ATTR_NAME", length = 250)
	public String getCNAME() {
		return ATTR_NAME;
	}

	public void setCNAME(String val) {
		this.ATTR_NAME = val;
	}

	private String ATTR_NAME;

	@Column(name = "ATTR_VALUE", length = 2000)
	public String getCVALUE() {
		return ATTR_VALUE;
	}

	public void setCVALUE(String val) {
		this.ATTR_VALUE = val;
	}

	private String ATTR_VALUE;

	@Column(name = "ID_ATTR")
	public Long getID_ATTR() {
		return ID_ATTR;
	}

	public void setID_ATTR(Long val) {
		this.ID_ATTR = val;
	}

	private Long ID_ATTR;

}
