/*
 * Holds the parameters for processing a payment document that credits an account, one row per
 * ProcessCreditMethodEnum value since METHOD is the identifier. CALC_RECIP, SAVE_SYNNAME,
 * PRINT_SUCCESS and CREQUESTCODE also carry @Preference keys under SETTLECA.PROCESS_CREDIT, with
 * defaults V, Y and Y and none for CREQUESTCODE. The special account and currency codes, CCAUSE904
 * and CCAUSECANCEL are plain columns with no key and no default. Annotations sit on the getters,
 * so the provider uses property access through these getter/setter pairs.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;

/**
 * Признаки и параметры для обработки платежного документа (кредит счета)
 *
 */
@Entity
public class PProcessCredit implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key: at most one parameter set exists per method, and a persisted row needs a
	 * non-null method.
	 */
	private ProcessCreditMethodEnum METHOD;                                                            	// Метод обработки
	@Id
	@Column(name = "METHOD")
	public ProcessCreditMethodEnum getMETHOD() {
		return METHOD;
	}

	public void setMETHOD(ProcessCreditMethodEnum METHOD) {
		this.METHOD = METHOD;
	}

	/**
	 * Stored as a string, not a boolean; its default is V while the two flags below default to Y,
	 * so the flags do not share one code set.
	 */
	private String	CALC_RECIP;																			// Создавать бухгалтерскую проводку
	@Preference(dbName = "SETTLECA.PROCESS_CREDIT.CALC_RECIP", defaultValue = "V")
	@Column(name = "CALC_RECIP")
	public String getCALC_RECIP() {
		return CALC_RECIP;
	}

	public void setCALC_RECIP(String CALC_RECIP) {
		this.CALC_RECIP = CALC_RECIP;
	}

	private String	SAVE_SYNNAME;        // Сохранять файл SYM
	@Preference(dbName = "SETTLECA.PROCESS_CREDIT.SAVE_SYNNAME", defaultValue = "Y")
	@Column(name = "SAVE_SYNNAME")
	public String getSAVE_SYNNAME() {
		return SAVE_SYNNAME;
	}

	public void setSAVE_SYNNAME(String SAVE_SYNNAME) {
		this.SAVE_SYNNAME = SAVE_SYNNAME;
	}

    /**
     * The default here is Y, while PProcessDebet and PProcessNostro give their own print flag the
     * default N.
     */
    private String PRINT_SUCCESS;   // После формирования сообщения распечатать его
    @Preference(dbName = "SETTLECA.PROCESS_CREDIT.PRINT_SUCCESS", defaultValue = "Y")
    @Column(name = "PRINT_SUCCESS")
    public String getPRINT_SUCCESS() {
      return PRINT_SUCCESS;
    }

    public void setPRINT_SUCCESS(String PRINT_SUCCESS) {
      this.PRINT_SUCCESS = PRINT_SUCCESS;
    }

    private String	CREQUESTCODE;        // Код подразделения для копирования в платежку
	@Preference(dbName = "SETTLECA.PROCESS_CREDIT.CREQUESTCODE")
	@Column(name = "CREQUESTCODE")
	public String getCREQUESTCODE() {
		return CREQUESTCODE;
	}

	public void setCREQUESTCODE(String CREQUESTCODE) {
		this.CREQUESTCODE = CREQUESTCODE;
	}

	private String	CSPECIALACCUNAFF;                                                                    // Специальный счет для Неаффилированных клиентов
	@Column(name = "CSPECIALACCUNAFF")
	public String getCSPECIALACCUNAFF()
	{
		return CSPECIALACCUNAFF;
	}

	public void setCSPECIALACCUNAFF(String iCSPECIALACCUNAFF)
	{
		CSPECIALACCUNAFF = iCSPECIALACCUNAFF;
	}

	private String	CSPECIALCURUNAFF;                                                                    // Специальное обозначение валюты для неаффилированных клиентов
	@Column(name = "CSPECIALCURUNAFF")
	public String getCSPECIALCURUNAFF()
	{
		return CSPECIALCURUNAFF;
	}

	public void setCSPECIALCURUNAFF(String iCSPECIALCURUNAFF)
	{
		CSPECIALCURUNAFF = iCSPECIALCURUNAFF;
	}

	private String	CSPECIALACCUNEXPCREDIT;                                                                    // Специальный счет для Транзитных
	@Column(name = "CSPECIALACCUNEXPCREDIT")
	public String getCSPECIALACCUNEXPCREDIT()
	{
		return CSPECIALACCUNEXPCREDIT;
	}

	public void setCSPECIALACCUNEXPCREDIT(String iCSPECIALACCUNEXPCREDIT)
	{
		CSPECIALACCUNEXPCREDIT = iCSPECIALACCUNEXPCREDIT;
	}

	private String	CSPECIALCURUNEXPCREDIT;                                                                    // Специальное обозначение валюты для Транзитных
	@Column(name = "CSPECIALCURUNEXPCREDIT")
	public String getCSPECIALCURUNEXPCREDIT()
	{
		return CSPECIALCURUNEXPCREDIT;
	}

	public void setCSPECIALCURUNEXPCREDIT(String iCSPECIALCURUNEXPCREDIT)
	{
		CSPECIALCURUNEXPCREDIT = iCSPECIALCURUNEXPCREDIT;
	}

	private String	CCAUSE904;        // Вид операции
	@Column(name = "CCAUSE904")
	public String getCCAUSE904() {
		return CCAUSE904;
	}

	public void setCCAUSE904(String CCAUSE904) {
		this.CCAUSE904 = CCAUSE904;
	}

	private String		CCAUSECANCEL;        // Причина отказа
	@Column(name = "CCAUSECANCEL")
	public String getCCAUSECANCEL() {
		return CCAUSECANCEL;
	}

	public void setCCAUSECANCEL(String CCAUSECANCEL) {
		this.CCAUSECANCEL = CCAUSECANCEL;
	}

}
