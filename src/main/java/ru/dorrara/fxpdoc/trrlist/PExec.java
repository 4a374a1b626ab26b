/*
 * Run options shared by EditExecController and ExecTrrTask. DATE_TYPE chooses between each
 * document's own date and DATE_EXPLICITLY, and MarkerId names the selected set of documents.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

@Entity
public class PExec implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These two DATE_TYPE values are the only ones the controller and the task check for.
	 */
	protected static final String DATE_TYPE$ORIGINAL 	= "ORIGINAL";
	protected static final String DATE_TYPE$EXPLICITLY 	= "EXPLICITLY";
	
	private LocalDate CurrentDate;
	private String DATE_TYPE;
	private LocalDate DATE_EXPLICITLY;
	private Long MarkerId;

	/**
	 * The preference annotation fills CurrentDate through the UTIL.Current_Date macro; the form
	 * uses it as the default explicit date.
	 */
	@Id
	@Column(name="CurrentDate")
	@Preference(type = PreferenceType.MACRO, macroGetter = "UTIL.Current_Date")
	public LocalDate getCurrentDate() {
		return CurrentDate;
	}

	public void setCurrentDate(LocalDate CurrentDate) {
		this.CurrentDate = CurrentDate;
	}

	@Column(name="DATE_TYPE")
	public String getDATE_TYPE() {
		return DATE_TYPE;
	}

	public void setDATE_TYPE(String DATE_TYPE) {
		this.DATE_TYPE = DATE_TYPE;
	}

	@Column(name="DATE_EXPLICITLY")
	public LocalDate getDATE_EXPLICITLY() {
		return DATE_EXPLICITLY;
	}

	public void setDATE_EXPLICITLY(LocalDate DATE_EXPLICITLY) {
		this.DATE_EXPLICITLY = DATE_EXPLICITLY;
	}

	/**
	 * MarkerId has no column mapping, and ExecTrrTask fails with a NullPointerException when it is
	 * null.
	 */
	public Long getMarkerId() {
		return MarkerId;
	}

	public void setMarkerId(Long MarkerId) {
		this.MarkerId = MarkerId;
	}
}
