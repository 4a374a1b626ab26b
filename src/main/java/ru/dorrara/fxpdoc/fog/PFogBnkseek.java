package ru.dorrara.fxpdoc.fog;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.db.entity.ProxyFor;

/**
 * Справочник банков BNKSEEK
 */
@Entity(name = "ru.dorrara.fxpdoc.fog.PFogBnkseek")
@Table(name = "FOG_BNKSEEK")
public class PFogBnkseek extends PFog {

	/**
	 * Shares table FOG_BNKSEEK with its parent but has its own entity name, so queries must name
	 * the subclass explicitly.
	 */
	private static final long serialVersionUID = 1L;

	private String		CFOGSET_NAME; 		// CHANGCOD=FO_UER_NFIELD varchar2(25)
	private String		CFOGSIGN;			// CHANGCOD=FO_UER_NFIELD varchar2(4) char(2)
	private String		CFOGUER;			// CHANGCOD=FO_UER_NFIELD char(2) Редакция
	private LocalDate	DFOGDEL_DATE;		// CHANGCOD=FO_UER_NFIELD date Дата последней редакции
	private LocalDate	DFOGCHANGE_DATE;	// CHANGCOD=FO_UER_NFIELD date

	private String CFOGINHERITOR;	//comment "Признак контролирующей ПО"

	/**
	 * Признак контролирующей ПО (Контролирующее ПО)
	 * @return Признак контролирующей ПО (Контролирующее ПО)
	 */
	@Column(name = "CFOGINHERITOR", length = 9)
	public String getCFOGINHERITOR() {
		return CFOGINHERITOR;
	}


	/**
	 * Признак контролирующей ПО (Контролирующее ПО)
	 * @param CFOGINHERITOR Признак контролирующей ПО (Контролирующее ПО)
	 */
	public void setCFOGINHERITOR(String CFOGINHERITOR) {
		this.CFOGINHERITOR = CFOGINHERITOR;
	}


	/**
	 * Stored as an integer in hhmmss form per the javadoc, so 13:05:00 is 130500 and leading zeros
	 * vanish, e.g. 00:30:00 is 3000.
	 */
	private Integer IFOGPASSTIME; 	//comment 'Время подпериода'
	private Long 	IFOGSET_TYPE;	//Тип участия в СЭД (11 - участник СЭД)


	/**
	 * Время (в часах в GMT), в течение которого сообщения проходят в рейс без контроля платежеспособности поставщиков в период деятельности участника,
	 * заданное в формате hh24miss (часы, минуты и секунды, начиная с 00 1) Время подпериода
	 * @return Время подпериода
	 */
	@Column(name="IFOGPASSTIME")
	public Integer getIFOGPASSTIME() {
		return IFOGPASSTIME;
	}


	/**
	 * Время подпериода
	 * @param IFOGPASSTIME Время подпериода
	 */
	public void setIFOGPASSTIME(Integer IFOGPASSTIME) {
		this.IFOGPASSTIME = IFOGPASSTIME;
	}


	/**
	 * Тип участия в СЭД (11 - участник СЭД)
	 * @return Тип участия в СЭД (11 - участник СЭД)
	 */
	@Column(name="IFOGSET_TYPE")
	public Long getIFOGSET_TYPE() {
		return IFOGSET_TYPE;
	}

	/**
	 * Тип участия в СЭД (11 - участник СЭД)
	 * @param IFOGSET_TYPE Тип участия в СЭД (11 - участник СЭД)
	 */
	public void setIFOGSET_TYPE(Long IFOGSET_TYPE) {
		this.IFOGSET_TYPE = IFOGSET_TYPE;
	}

	private String CFOGPHONE;		//comment 'Номер телефона'
	private String CFOGADDRESS;		//comment 'Почтовый адрес'
	private String CFOGZIP;			//comment 'Почтовый индекс'
	private String CFOGSHORTNAME;	//comment 'Краткое наименование участника'
	private Long IFOGREGION_X;		//comment 'Код региона',
	private LocalDate DFOGSIGNDATE;	//comment 'Дата подписания контракта'
	private String CFOGOKPO;		//comment 'Код ОКПО'

	/**
	 *  Номер телефона
	 * @return Номер телефона
	 */
	@Column(name="CFOGPHONE", length=25)
	public String getCFOGPHONE() {
		return CFOGPHONE;
	}


	/**
	 *  Номер телефона
	 * @param CFOGPHONE Номер телефона
	 */
	public void setCFOGPHONE(String CFOGPHONE) {
		this.CFOGPHONE = CFOGPHONE;
	}


	/**
	 * Почтовый адрес
	 * @return Почтовый адрес
	 */
	@Column(name="CFOGADDRESS", length=30)
	public String getCFOGADDRESS() {
		return CFOGADDRESS;
	}


	/**
	 * Почтовый адрес
	 * @param CFOGADDRESS Почтовый адрес
	 */
	public void setCFOGADDRESS(String CFOGADDRESS) {
		this.CFOGADDRESS = CFOGADDRESS;
	}


	/**
	 * Почтовый индекс
	 * @return Почтовый индекс
	 */
	@Column(name="CFOGZIP", length=6)
	public String getCFOGZIP() {
		return CFOGZIP;
	}


	/**
	 * Почтовый индекс
	 * @param CFOGZIP Почтовый индекс
	 */
	public void setCFOGZIP(String CFOGZIP) {
		this.CFOGZIP = CFOGZIP;
	}


	/**
	 * Краткое наименование участника
	 * @return Краткое наименование участника
	 */
	@Column(name="CFOGSHORTNAME", length=30)
	public String getCFOGSHORTNAME() {
		return CFOGSHORTNAME;
	}


	/**
	 * Краткое наименование участника
	 * @param CFOGSHORTNAME Краткое наименование участника
	 */
	public void setCFOGSHORTNAME(String CFOGSHORTNAME) {
		this.CFOGSHORTNAME = CFOGSHORTNAME;
	}


	/**
	 * Код региона
	 * @return Код региона
	 */
	@Column(name="IFOGREGION_X")
	public Long getIFOGREGION_X() {
		return IFOGREGION_X;
	}


	/**
	 * Код региона
	 * @param IFOGREGION_X Код региона
	 */
	public void setIFOGREGION_X(Long IFOGREGION_X) {
		this.IFOGREGION_X = IFOGREGION_X;
	}


	/**
	 * Дата подписания контракта
	 * @return Дата подписания контракта
	 */
	@Column(name="DFOGSIGNDATE")
	public LocalDate getDFOGSIGNDATE() {
		return DFOGSIGNDATE;
	}


	/**
	 * Дата подписания контракта
	 * @param DFOGSIGNDATE Дата подписания контракта
	 */
	public void setDFOGSIGNDATE(LocalDate DFOGSIGNDATE) {
		this.DFOGSIGNDATE = DFOGSIGNDATE;
	}


	/**
	 * Код ОКПО
	 * @return Код ОКПО
	 */
	@Column(name="CFOGOKPO", length=8)
	public String getCFOGOKPO() {
		return CFOGOKPO;
	}


	/**
	 * Код ОКПО
	 * @param CFOGOKPO Код ОКПО
	 */
	public void setCFOGOKPO(String CFOGOKPO) {
		this.CFOGOKPO = CFOGOKPO;
	}

	/**
	 * Raw storage behind the CFOGUVR_CHECK flag; the flag reads only the exact code "01".
	 */
	private String CFOGUVR;


	/**
	 * CFOGUVR – Участие  в SWIFT*  «T» - Да* «Γ» -   Нет*
	 * @return CFOGUVR – Участие  в SWIFT *  «T» - Да*  «Γ» -   Нет *
	 */
	@Column(name = "CFOGUVR", length = 2)
	public String getCFOGUVR() {
		return CFOGUVR;
	}


	/**
	 * CFOGUVR – Участие  в SWIFT*  «T» - Да* «Γ» -   Нет*
	 * @param CFOGUVR CFOGUVR – Участие  в SWIFT*  «T» - Да* «Γ»
	 */
	public void setCFOGUVR(String CFOGUVR) {
		this.CFOGUVR = CFOGUVR;
	}


	/**
	 * CFOGSET_NAME varchar2(25)
	 *
	 * @return CFOGSET_NAME
	 */
	@Column(name = "CFOGSET_NAME", length = 25)
	public String getCFOGSET_NAME() {
		return CFOGSET_NAME;
	}


	/**
	 * CFOGSET_NAME varchar2(25)
	 *
	 * @param val CFOGSET_NAME varchar2(25)
	 */
	public void setCFOGSET_NAME(String val) {
		CFOGSET_NAME = val;
	}


	/**
	 * CFOGSIGN varchar2(4)
	 *
	 * @return CFOGSIGN - char(2)
	 */
	@Column(name = "CFOGSIGN", length = 4)
	public String getCFOGSIGN() {
		return CFOGSIGN;
	}


	/**
	 * CFOGSIGN - char(2) varchar2(4)
	 *
	 * @param val CFOGSIGN
	 */
	public void setCFOGSIGN(String val) {
		CFOGSIGN = val;
	}


	/**
	 * DFOGDEL_DATE	- Дата последней редакции
	 *
	 * @return DFOGDEL_DATE
	 */
	@Column(name = "DFOGDEL_DATE")
	public LocalDate getDFOGDEL_DATE() {
		return DFOGDEL_DATE;
	}


	/**
	 * DFOGDEL_DATE
	 *
	 * @param val DFOGDEL_DATE
	 */
	public void setDFOGDEL_DATE(LocalDate val) {
		DFOGDEL_DATE = val;
	}


	/**
	 * DFOGCHANGE_DATE  date
	 *
	 * @return DFOGCHANGE_DATE date
	 */
	@Column(name = "DFOGCHANGE_DATE")
	public LocalDate getDFOGCHANGE_DATE() {
		return DFOGCHANGE_DATE;
	}


	/**
	 * установить DFOGCHANGE_DATE date
	 *
	 * @param val DFOGCHANGE_DATE
	 */
	public void setDFOGCHANGE_DATE(LocalDate val) {
		DFOGCHANGE_DATE = val;
	}


	/**
	 * CFOGUER char(2) Редакция
	 *
	 * @return CFOGUER char(2) Редакция
	 */
	@Column(name = "CFOGUER", nullable = false, length = 2)
	public String getCFOGUER() {
		return CFOGUER;
	}

	/**
	 * CFOGUER char(2) Редакция
	 *
	 * @param val CFOGUER
	 */
	public void setCFOGUER(String val) {
		CFOGUER = val;
	}

	/**
	 * Признак наличия Участия в SWIFT
	 *
	 * @return true - Участие в SWIFT N_KOD
	 */
	@Transient
	@ProxyFor(columnName = "CFOGUVR")
	public Boolean getCFOGUVR_CHECK() {
		// Any value other than "01", including null or "", reads as false.
		return "01".equals(getCFOGUVR());
	}

	/**
	 * Установить Признак наличия Участия в SWIFT
	 *
	 * @param val true - Участие в SWIFT N_KOD
	 */
	public void setCFOGUVR_CHECK(Boolean val) {
		// Passing null throws on unboxing; false stores an empty string, not null.
		setCFOGUVR(val ? "01" : "");
	}

	/**
	 * Является ли участник РКЦ
	 * @return true - Да, Участник - РКЦ
	 */
	@Transient
	@ProxyFor(columnName = "IFOGFININST")
	public boolean isRKC(){
		// Null check first because comparing a null Integer to 2 would unbox and throw; only value
		// 2 gives true.
		return this.getIFOGFININST() != null && getIFOGFININST() == 2;
	}


    /**
     * Appends the key so log lines can identify the row.
     */
    @Override
	public String toString() {
		return String.format("%s[CFOGMFO8=%s]", super.toString(), getCFOGMFO8());
	}
}
