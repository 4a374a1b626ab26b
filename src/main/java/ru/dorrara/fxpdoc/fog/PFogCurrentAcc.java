package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * The key is composite: CBIC plus CACCOUNT, so one BIC may have several accounts.
 */
@Entity(name = "ru.dorrara.fxpdoc.fog.PFogCurrentAcc")
@Table(name = "FOG_CURRENT_ACC")
@PrimaryKeyJoinColumn(name="CBIC", referencedColumnName="CBIC")
public class PFogCurrentAcc implements Serializable {

	private static final long serialVersionUID = 9062018123609L;
	private String	CBIC;	// char(9)	БИК - поле для идентификации и идентификатора
	private String 	CACCOUNT;                 // = varchar2(20)
	private String CREGULATIONACCOUNTTYPE; 	//char(4)	Тип счета
	private String	CACCOUNTCBRBIC;		//CBRCODE.CACCOUNTCBRBIC char(9) MFO ЦБ КО


	/**
	 * CBIC	char(9)	БИК - поле для идентификации и идентификатора
	 * @return CBIC	char(9)	БИК - поле для идентификации и идентификатора
	 */
	@Id
	@Column(name="CBIC", length=9, nullable=false)
	public String getCBIC() {
		return CBIC;
	}


	/**
	 *	CBIC	char(9)	БИК - поле для идентификации и идентификатора
	 * @param val CBIC	char(9)	БИК - поле для идентификации и идентификатора
	 */
	public void setCBIC(String val) {
		CBIC = val;
	}


	/**
	 * table CORACC-SPBE
	 *
	 * @return CACCOUNT
	 */
	@Id
	@Column(name = "CACCOUNT", nullable  = false, length = 20)
	public String getCACCOUNT() {
		return CACCOUNT;
	}

	/**
	 *
	 * @param val varchar2(20)
	 */
	public void setCACCOUNT(String val) {
		CACCOUNT = val;
	}


	/**
	 * table CORACC-SPBE
	 *
	 * @return CREGULATIONACCOUNTTYPE
	 */
	@Column(name = "CREGULATIONACCOUNTTYPE", nullable  = false, length = 4)
	public String getCREGULATIONACCOUNTTYPE() {
		return CREGULATIONACCOUNTTYPE;
	}

	/**
	 * table CORACC-SPBE CREGULATIONACCOUNTTYPE char(4)
	 *
	 * @param val CREGULATIONACCOUNTTYPE
	 */
	public void setCREGULATIONACCOUNTTYPE(String val) {
		CREGULATIONACCOUNTTYPE = val;
	}


	/**
	 * table CORACC-SPBE
	 *
	 * @return char(9)	 MFO ЦБ КО
	 */
	@Column(name = "CACCOUNTCBRBIC", nullable  = false, length = 9)
	public String getCACCOUNTCBRBIC() {
		return CACCOUNTCBRBIC;
	}

	/**
	 * table CORACC-SPBE CACCOUNTCBRBIC char(9)
	 *
	 * @param val char(9) MFO ЦБ КО
	 */
	public void setCACCOUNTCBRBIC(String val) {
		CACCOUNTCBRBIC = val;
	}

//	CORNAMEP	char(100)	Наименование
//	DCORDATEIN	date	Дата включения счета в картотеку
//	DCORDATEOUT	date	Дата исключения счета из картотеки
//	CREGRF	char(2)	Код региона РФ
//	CBICKS	char(9)	Код УФК, сформировавших лицевой счет
//	CAR	char(6)	Код казначейской территории

//CREGRF char(2) (F) Код региона РФ
//CORNAMEP Наименование корреспондентского счета кредитной организации	char(100) , Нет		F
//CREGFL Код участника, если счет открыт в России для участника (БИК, рег. номер и т.п.)	char(9), Нет	F
//CORADTXT Адрес, если кредитная организация - нерезидент	char(100) , Нет	F

//CREGULATIONACCOUNTTYPE char(4) (F) Тип счета
//CBICKS char(9) (F) Код УФК, сформировавших лицевой счет
//CAR char(6) (F) Код казначейской территории
//CTYPEAC char(2)	(F) Вид счета ФЛС УФК (в настоящее время значение всегда = «40»)
//CACCOUNTCBRBIC char(9) (F) MFO ЦБ КО
}
