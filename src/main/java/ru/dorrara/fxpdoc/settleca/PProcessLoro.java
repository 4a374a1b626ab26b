/*
 * Holds the parameters for importing and exporting Loro accounts in the same shape as
 * PProcessCredit. Rows are keyed by a ProcessLoroMethodEnum value. CALC_RECIP, SAVE_SYNNAME and
 * PRINT_SUCCESS carry keys under SETTLECA.PROCESS_LORO with defaults V, Y and Y. There is no
 * CREQUESTCODE and no CCAUSECANCEL here. The special account and currency pairs and CCAUSE904 are
 * plain columns without keys or defaults.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;

/**
 * Признаки и параметры для обработки импорта/экспорта Лоро счетов
 *
 */
@Entity
public class PProcessLoro implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "METHOD")
	public ProcessLoroMethodEnum getMETHOD() {
		return METHOD;
	}
	public void setMETHOD(ProcessLoroMethodEnum METHOD) {
		this.METHOD = METHOD;
	}
	/**
	 * One parameter set per method; a persisted row needs a non-null value.
	 */
	private ProcessLoroMethodEnum METHOD;                                                            	// Метод обработки

	@Column(name = "CALC_RECIP")
	@Preference(dbName = "SETTLECA.PROCESS_LORO.CALC_RECIP", defaultValue = "V")
	public String getCALC_RECIP() {
		return CALC_RECIP;
	}

	public void setCALC_RECIP(String CALC_RECIP) {
		this.CALC_RECIP = CALC_RECIP;
	}
	private String	CALC_RECIP;																			// Создавать бухгалтерскую проводку


	private String	SAVE_SYNNAME;        // Сохранять файл SYM

	/**
	 * The key prefix PROCESS_LORO keeps these settings apart from the PROCESS_CREDIT ones even
	 * though the column names are the same.
	 */
	@Preference(dbName = "SETTLECA.PROCESS_LORO.SAVE_SYNNAME", defaultValue = "Y")
	@Column(name = "SAVE_SYNNAME")
	public String getSAVE_SYNNAME() {
		return SAVE_SYNNAME;
	}

	public void setSAVE_SYNNAME(String SAVE_SYNNAME) {
		this.SAVE_SYNNAME = SAVE_SYNNAME;
	}

	private String PRINT_SUCCESS;   // После формирования сообщения распечатать его

	@Preference(dbName = "SETTLECA.PROCESS_LORO.PRINT_SUCCESS", defaultValue = "Y")
	@Column(name = "PRINT_SUCCESS")
	public String getPRINT_SUCCESS() {
		return PRINT_SUCCESS;
	}

	public void setPRINT_SUCCESS(String PRINT_SUCCESS) {
		this.PRINT_SUCCESS = PRINT_SUCCESS;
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

	/**
	 * CCAUSE904 is the last mapped column of this entity.
	 */
	private String CCAUSE904;        // Вид операции

	@Column(name = "CCAUSE904")
	public String getCCAUSE904() {
		return CCAUSE904;
	}

	public void setCCAUSE904(String CCAUSE904) {
		this.CCAUSE904 = CCAUSE904;
	}

}
