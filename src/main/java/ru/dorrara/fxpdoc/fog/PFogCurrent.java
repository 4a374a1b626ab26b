package ru.dorrara.fxpdoc.fog;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.db.entity.ProxyFor;

/**
 * Справочник банков CBRONLINE (таблица FOG_CURRENT)
 */
@Entity(name = "ru.dorrara.fxpdoc.fog.PFogCurrent")
@Table(name = "FOG_CURRENT")
public class PFogCurrent extends PFog {

	/**
	 * Reuses PFog properties but remaps them to FOG_CURRENT columns by overriding getters; plain
	 * setters stay inherited.
	 */
	private static final long serialVersionUID = 19122019L;

/*
 =	CBIC				BIC.CBIC			char(9)		БИК - поле для идентификации и идентификатора (PRIMARY KAY)
 =	CPRNTBIC			BIC.CPRNTBIC		char(9)		БИК головной кредитной организации/филиала
	CCNTRCD				BIC.CCNTRCD			char(2)		Код страны
=	CRGN				BIC.CRGN			char(2)		Код региона (для обратной совместимости)
 =	CIND				BIC.CIND			char(6)		Индекс
 =	CTNP				BIC.CTNP			char(3)		Код типа населенного пункта
 =	CNNP				BIC.CNNP			char(25)	Наименование населенного пункта
 =	CADR				BIC.CADR			char(35)	Юридический адрес (адрес места нахождения для НФО)
	DDATEIN				BIC.DDATEIN			date		Дата включения в ОБР
	DDATEOUT			BIC.DDATEOUT		date		Дата исключения из ОБР
=	CNAMEP				BIC.CNAMEP			char(100)	Наименование текущее (полное)
 =	CNEWCREG			BIC.CNEWCREG		char(2)		Критерий изменения записи
	CBICREAL			BIC.CBICREAL		char(9)		Идентификатор в БИС уч Банка России
	CALTERDATE			BIC.CALTERDATE		date		Дата изменения регистрационных данных
 =	CREGNTYPE			BIC.CREGNTYPE		char(2)		Идентификатор зарегистрирующего органа
 =	CREGN				BIC.CREGN			char(9)		Рег. номер кредитной организации в пределах БИК, регистрационный номер филиала или НП*
	CAR					BIC.CAR				char(2)		Признак страны нахождения для НП
	CTPART				BIC.CTPART			char(1)		Признак типа участника (для нефинансовых БИК)
 =	CPTTYPE				BIC.CPTTYPE			char(2)		Признак типа участника по отношению к Системе (значения из табл.4)
 =	CPTTYPEKIND			BIC.CPTTYPEKIND		decimal(22)	Код признака типа участника ЦБ РФ
	ICUSEPSM			BIC.ICUSEPSM		decimal(2)	Признак использования НПС
 >	CSRVCS02			BIC.CSRVCS02		char(1)		Касса
 >	CSRVCS05			BIC.CSRVCS05		char(1)		РКЦ
 >	CSRVCS07			BIC.CSRVCS07		char(1)		Корсчета
	CVLPTYPCD			BIC.CVLPTYPCD		char(2)		Дополнительный код типа платежей
	COPPERM				BIC.COPPERM			char(1)		Признак участия в НПС
 =	CXCHTYPE			BIC.CXCHTYPE		char(1)		Признак участия в ОБР
	CPZNUM				BIC.CPZNUM			char(5)		Код номер подразделения
 =	CNPSPARTICIPANT		BIC.CNPSPARTICIPANT	char(1)		Признак участия организации в реализации проекта Системы
 =	CPARTICIPANTSTATUS	BIC.CPARTICIPANTSTATUS	char(1) ПИ
 =	DTONPSDATE			BIC.DTONPSDATE		date		Для организаций, участвующих в проекте, - дата присвоения кода

	CUID				FIG.CUID			char(10)	Уникальный идентификатор
 !	CBIC				CORACC.CBIC			char(9)		БИК
 !	CACCOUNT 			CORACC.CACCOUNT	char(20)
 !	CREGULATIONACCOUNTTYPE	CORACC.CREGULATIONACCOUNTTYPE char(4)	Тип счета
	CACCOUNTCBRBIC		CORACC.CACCOUNTCBRBIC char(9)	MFO ЦБ КО

	* Если дату включения в ОБР (DDATEIN) = NULL, при этом ICUSEPSM = 0,  то код недействующий, не принимается к обработке

	CNPSPARTICIPANT	- char(1) - Признак участия организации в реализации проекта Системы для передачи электронных документов
				Y. - Да, N. - Нет/
	DTONPSDATE		- date	- Для организаций, участвующих в проекте, - дата присвоения кода.

0	Ожидается	организационно-техническое обеспечение организации для перехода на МЭД.
1	В настоящий координируются моменты взаимодействий организации с Системой
2	Пройдено испытание с выполнением организацией моделей испытаний для проверки способности работы в Системе.
3	Присвоение кода, обеспечивающего возможность начала передачи организации в Банк России в Системе документов в электронном виде
4	Приостановка использования МЭД

ВНИМАНИЕ! В этой таблице нет поля CNAMEE - Английское полное наименование банка
*/
	private String	CCNTRCD;							// Код страны
	private String	CRGN;								// Код региона (для обратной совместимости)
	private String	CIND;								// Индекс
	private String	CTNP;								// Код типа населенного пункта
	private String	CNNP; 								// CHANGCOD=FO_UER_NFIELD varchar2(25) Наименование населенного пункта
	private String	CADR; 								// CHANGCOD=FO_UER_NFIELD varchar2(55) Юридический адрес

	private String	CPRNTBIC;	//CPRNTBIC				BIC.CPRNTBIC		char(9)		БИК головной кредитной организации

	private LocalDate	DDATEIN;	// CHANGCOD=FO_UER_NFIELD  date
	private LocalDate	DDATEOUT; 	// CHANGCOD=FO_UER_NFIELD  date

	private String 	CSRVCS02;							// BIC.CSRVCS02		char(1)		Касса
	private String 	CSRVCS05;							// BIC.CSRVCS05		char(1)		РКЦ
	private String 	CSRVCS07;							// BIC.CSRVCS07		char(1)		Корсчета
	private String 	CXCHTYPE;							// BIC.CXCHTYPE		char(1)		Признак участия в ОБР

	/**
	 * Javadoc requires CUID to equal the BIC for every row; nothing here enforces that, so callers
	 * must set both.
	 */
	private String  CUID;	//CUID FIG.CUID NOT NULL
	private String	CNPSPARTICIPANT;					// BIC.CNPSPARTICIPANT	char(1)	Признак участия организации в реализации проекта Системы
	private LocalDate	DTONPSDATE;						// BIC.DTONPSDATE	date	Дата присвоения кода
	private String	CPARTICIPANTSTATUS;					// BIC.CPARTICIPANTSTATUS	char(1)


	/**
	 * CBIC				BIC.CBIC			char(9)		БИК клиента
	 * (PRIMARY KAY)
	 *
	 * @return CBIC char(9)	 БИК клиента
	 */
	@Override
	@Id
	@Column(name = "CBIC", nullable = false, length = 9)
	public String getCFOGMFO8() {
		return super.getCFOGMFO8();
	}


	/**
	 * CNAMEP				BIC.CNAMEP			char(100)	Наименование текущее (полное)
	 * @return CNAMEP CHANGCOD=FO_UER_NFIELD varchar2(160) Наименование
	 */
	@Override
	@Column(name = "CNAMEP", nullable = false, length = 160)
	public String getCFOGNAME() {
		return super.getCFOGNAME();
	}

	@Override
	@Transient
	public String getIFOGCORACC_NEW() {
		return super.getIFOGCORACC_NEW();
	}

	@Override
	@Transient
	public String getCFOGSWIFT() {
		return super.getCFOGSWIFT();
	}

	@Override
	@Transient
	public String getCFOGRKC() {
		return super.getCFOGRKC();
	}

	/**
	 * =	CPTTYPE				BIC.CPTTYPE			char(2)		Признак типа участника по отношению к Системе (значения из табл.4)"
	 * @return CPTTYPE relation="V_BISQUIT_REF_BANK_TYPE_BANK"
	 */
	@Override
	@Column(name = "CPTTYPE", nullable = false, length = 2)
	public String getCFOGFININST_X() {
		return super.getCFOGFININST_X();
	}


	/**
	 * =	CREGN				BIC.CREGN			char(9)		Рег. номер кредитной организации в пределах БИК, регистрационный номер филиала или НП*
	 * @return CREGN char(9)		Рег. номер кредитной организации в пределах БИК
	 */
	@Override
	@Column(name = "CREGN", length = 9)
	public String getCFOGREG_NUM() {
		return super.getCFOGREG_NUM();
	}

	/**
	 * CPTTYPEKIND			BIC.CPTTYPEKIND		decimal(22)	Код признака типа участника ЦБ РФ		(F)
	 * Уч /п 1 код признака типа участника ЦБ РФ "
	 * @return IFOGFININST
	 */
	@Override
	@Column(name = "CPTTYPEKIND", nullable = false)
	public Integer getIFOGFININST() {
		return super.getIFOGFININST();
	}

	/**
	 *  VARCHAR2(25)
	 *  BIC.CNNP			char(25)	Наименование населенного пункта
	 * @return CNNP
	 */
	@Column(name = "CNNP", length = 25)
	public String getCNNP() {
		return CNNP;
	}

	/**
	 *
	 * @param val CNNP
	 */
	public void setCNNP(String val) {
		CNNP = val;
	}

	/**
	 * "BIC.CXCHTYPE		char(1)		Признак участия в ОБР"
	 * @return BIC.CXCHTYPE		char(1)		Признак участия в ОБР
	 */
	@Column(name = "CXCHTYPE", nullable = false, length = 1)
	public String getCXCHTYPE() {
		return CXCHTYPE;
	}

	/**
	 * "BIC.CXCHTYPE		char(1)		Признак участия в ОБР"
	 * @param val BIC.CXCHTYPE		char(1)		Признак участия в ОБР
	 */
	public void setCXCHTYPE(String val) {
		CXCHTYPE = val;
	}

	/**
	 * "BIC.CXCHTYPE		char(1)		Признак участия в ОБР"
	 * @return BIC.CXCHTYPE		char(1)		Признак участия в ОБР
	 */
	@Transient
	@ProxyFor(columnName = "CXCHTYPE")
	public Boolean isXCHTYPE() {
		// Only "1" means true; "0", null and any other code read as false.
		return "1".equals(getCXCHTYPE());
	}

	/**
	 * "BIC.CXCHTYPE		char(1)		Признак участия в ОБР"
	 * @param val BIC.CXCHTYPE		char(1)		Признак участия в ОБР
	 */
	public void setXCHTYPE(Boolean val) {
		// Null and false both store "0", so the column never receives null from this setter.
		setCXCHTYPE(Boolean.TRUE.equals(val) ? "1" : "0");
	}


	/**
	 * 	BIC.CSRVCS02		char(1)		Касса
	 * @return CSRVCS02
	 */
	@Column(name = "CSRVCS02", nullable = false, length = 1)
	public String getCSRVCS02() {
		return CSRVCS02;
	}

	/**
	 * BIC.CSRVCS02		char(1)		Касса
	 *
	 * @param val CSRVCS02
	 */
	public void setCSRVCS02(String val) {
		CSRVCS02 = val;
	}

	/**
	 * BIC.CSRVCS05		char(1)		РКЦ
	 * @return CSRVCS05
	 */
	@Column(name = "CSRVCS05", nullable = false, length = 1)
	public String getCSRVCS05() {
		return CSRVCS05;
	}

	/**
	 * "BIC.CSRVCS05		char(1)		РКЦ"
	 *
	 * @param val CSRVCS05
	 */
	public void setCSRVCS05(String val) {
		CSRVCS05 = val;
	}

	/**
	 * BIC.CSRVCS07		char(1)		Корсчета
	 * @return CSRVCS07
	 */
	@Column(name = "CSRVCS07", nullable = false, length = 1)
	public String getCSRVCS07() {
		return CSRVCS07;
	}

	/**
	 * BIC.CSRVCS07		char(1)		Корсчета
	 *
	 * @param val CSRVCS07
	 */
	public void setCSRVCS07(String val) {
		CSRVCS07 = val;
	}

	/**
	 * BIC.CSRVCS02		char(1)		Касса
	 * @return true - Касса
	 */
	@Transient
	@ProxyFor(columnName = "CSRVCS02")
	public Boolean isSRVCS02() {
		// Same rule as the other service flags: only "1" is true.
		return "1".equals(getCSRVCS02());
	}

	/**
	 * BIC.CSRVCS05		char(1)		РКЦ
	 * @return true - РКЦ
	 */
	@Transient
	@ProxyFor(columnName = "CSRVCS05")
	public Boolean isSRVCS05() {
		return "1".equals(getCSRVCS05());
	}

	/**
	 * BIC.CSRVCS07		char(1)		Корсчета
	 * @return true - Корсчета
	 */
	@Transient
	@ProxyFor(columnName = "CSRVCS07")
	public Boolean isSRVCS07() {
		return "1".equals(getCSRVCS07());
	}

	/**
	 * BIC.CSRVCS02		char(1)		Касса
	 *
	 * @param val true - Касса
	 */
	public void setSRVCS02(Boolean val) {
		// Null maps to "0", keeping the not-null column filled.
		setCSRVCS02(Boolean.TRUE.equals(val) ? "1" : "0");
	}


	/**
	 * BIC.CSRVCS05		char(1)		РКЦ
	 *
	 * @param val true - РКЦ
	 */
	public void setSRVCS05(Boolean val) {
		setCSRVCS05(Boolean.TRUE.equals(val) ? "1" : "0");
	}


	/**
	 * BIC.CSRVCS07		char(1)		Корсчета
	 *
	 * @param val true - Корсчета
	 */
	public void setSRVCS07(Boolean val) {
		setCSRVCS07(Boolean.TRUE.equals(val) ? "1" : "0");
	}

	/**
	 * 	BIC.CPRNTBIC		char(9)	БИК головной кредитной организации
	 *
	 * @return 	CPRNTBIC		char(9)	БИК головной кредитной организации
	 */
	@Column(name="CPRNTBIC", length=9)
	public String getCPRNTBIC() {
		return CPRNTBIC;
	}


	/**
	 * 	BIC.CPRNTBIC		char(9)	БИК головной кредитной организации
	 *
	 * @param val 	CPRNTBIC		char(9)	БИК головной кредитной организации
	 */
	public void setCPRNTBIC(String val) {
		CPRNTBIC = val;
	}


	/**
	 * Для всех BIC установить значение CUID = CBIC
	 *
	 * @return CUID = CBIC
	 */
	@Column(name="CUID", nullable=false,length=10)
	public String getCUID() {
		return CUID;
	}


	/**
	 * Для всех BIC установить значение CUID = CBIC
	 *
	 * @param val CUID
	 */
	public void setCUID(String val) {
		CUID = val;
	}

}
