package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Справочник федеральных округов
 */
@Entity(name = "ru.dorrara.fxpdoc.fog.PFoa")
@Table(name = "FOA")
public class PFoa implements Serializable {

	/**
	 * The entity name is fully qualified, so queries must use this full string rather than the
	 * simple class name.
	 */
	private static final long serialVersionUID = 21012019124220L;
	private String			CFOAID;
	private String			CFOASHORT_NAME;
	private String			CFOANAME;
	private LocalDate		DFOABEGIN;
	/**
	 * Begin and end dates bound the period when the name values apply; both columns allow null.
	 */
	private LocalDate		DFOAEND;

	/**
	 * Значение по справочнику ФОА (классификатор федерального округа)
	 * @return Значение по справочнику ФОА (классификатор федерального округа)
	 */
	@Id
	@Column(name = "CFOAID", nullable = false, length = 2)
	public String getCFOAID() {
		// Primary key of at most two characters; keys differ only by this value.
		return CFOAID;
	}

	/**
	 * Значение по справочнику ФОА (классификатор федерального округа)
	 * @param val Значение по справочнику ФОА (классификатор федерального округа)
	 */
	public void setCFOAID(String val) {
		CFOAID = val;
	}

	/**
	 * Краткое наименование федерального округа (Динамический атрибут)
	 * @return Краткое наименование федерального округа (Динамический атрибут)
	 */
	@Column(name = "CFOASHORT_NAME", length = 4)
	public String getCFOASHORT_NAME() {
		// Short name is limited to four characters by the column mapping; longer values will fail
		// on write.
		return CFOASHORT_NAME;
	}

	/**
	 * Краткое наименование федерального округа (Динамический атрибут)
	 * @param val Краткое наименование федерального округа (Динамический атрибут)
	 */
	public void setCFOASHORT_NAME(String val) {
		CFOASHORT_NAME = val;
	}

	/**
	 * Полное наименование федерального округа (Динамический атрибут)
	 * @return Полное наименование федерального округа (Динамический атрибут)
	 */
	@Column(name = "CFOANAME", length = 100)
	public String getCFOANAME() {
		return CFOANAME;
	}

	/**
	 * Полное наименование федерального округа (Динамический атрибут)
	 * @param val Полное наименование федерального округа (Динамический атрибут)
	 */
	public void setCFOANAME(String val) {
		CFOANAME = val;
	}

	/**
	 * Дата начала действия указанных значений атрибутов федерального округа (Динамический атрибут)
	 * @return Дата начала действия указанных значений атрибутов федерального округа (Динамический атрибут)
	 */
	@Column(name = "DFOABEGIN")
	public LocalDate getDFOABEGIN() {
		return DFOABEGIN;
	}

	/**
	 * Дата начала действия указанных значений атрибутов федерального округа (Динамический атрибут)
	 * @param val Дата начала действия указанных значений атрибутов федерального округа (Динамический атрибут)
	 */
	public void setDFOABEGIN(LocalDate val) {
		DFOABEGIN = val;
	}

	/**
	 * Дата окончания действия указанных значений атрибутов федерального округа (Динамический атрибут)
	 * @return Дата окончания действия указанных значений атрибутов федерального округа (Динамический атрибут)
	 */
	@Column(name = "DFOAEND")
	public LocalDate getDFOAEND() {
		return DFOAEND;
	}

	/**
	 * Дата окончания действия указанных значений атрибутов федерального округа (Динамический атрибут)
	 * @param val Дата окончания действия указанных значений атрибутов федерального округа (Динамический атрибут)
	 */
	public void setDFOAEND(LocalDate val) {
		DFOAEND = val;
	}

}
