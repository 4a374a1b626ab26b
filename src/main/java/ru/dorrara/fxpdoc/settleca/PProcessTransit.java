/*
 * Holds the parameters for importing and exporting transit accounts, one row per
 * ProcessTransitTypeEnum value. Like POptions it extends PPreference and implements ICurrentDate.
 * Only PRINT_SUCCESS carries a @Preference key, SETTLECA.PROCESS_TRANSIT.PRINT_SUCCESS, with
 * default Y. UNAFFPAYMENT, DATE_TYPE and CCAUSECANCEL are plain mappings.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.column.ICurrentDate;
import ru.dorrara.bicomp.pref.column.PPreference;
import ru.dorrara.fxpdoc.control.POperationDateType;

/**
 * Признаки и параметры для обработки импорта/экспорта Транзитных счетов
 *
 */
@Entity
public class PProcessTransit extends PPreference implements ICurrentDate, Serializable {

	private static final long serialVersionUID = 1L;

	private ProcessTransitTypeEnum PROCESS_TYPE;                                                            	// Тип обработки - Зачисление кредит/Списание дебет
	/**
	 * Primary key: each processing type has its own parameter set.
	 */
	@Id
	@Column(name = "PROCESS_TYPE")
	public ProcessTransitTypeEnum getPROCESS_TYPE()
	{
		return PROCESS_TYPE;
	}

	public void setPROCESS_TYPE(ProcessTransitTypeEnum iPROCESS_TYPE)
	{
		PROCESS_TYPE = iPROCESS_TYPE;
	}


	private String	UNAFFPAYMENT;        // Обрабатывать только Неаффилированных клиентов
	@Column(name = "UNAFFPAYMENT")
	public String getUNAFFPAYMENT() {
		return UNAFFPAYMENT;
	}

	public void setUNAFFPAYMENT(String UNAFFPAYMENT) {
		this.UNAFFPAYMENT = UNAFFPAYMENT;
	}

	private POperationDateType DATE_TYPE;																		// Тип даты внутренней обработки
	/**
	 * DATE_TYPE refers to a POperationDateType entity through a one-to-one relation rather than
	 * holding a plain value.
	 */
	@OneToOne
	@Column(name = "DATE_TYPE")
	public POperationDateType getDATE_TYPE()
	{
		return DATE_TYPE;
	}

	public void setDATE_TYPE(POperationDateType pOperationDateType)
	{
		DATE_TYPE = pOperationDateType;
	}


	private String PRINT_SUCCESS;   // После формирования сообщения распечатать его

	@Preference(dbName = "SETTLECA.PROCESS_TRANSIT.PRINT_SUCCESS", defaultValue = "Y")
	@Column(name = "PRINT_SUCCESS")
	public String getPRINT_SUCCESS() {
		return PRINT_SUCCESS;
	}

	public void setPRINT_SUCCESS(String PRINT_SUCCESS) {
		this.PRINT_SUCCESS = PRINT_SUCCESS;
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
