/*
 * Persistent parameter bean for an affirm-date run. It carries a print flag, an ordering value, a
 * correspondent account, a chosen operation date, a red-balance flag, two marker ids, a
 * processed-document count and the current date. Mapping annotations sit on the getters. The
 * @Preference annotations tie three properties to named preference keys: two with a default of
 * "N", and the current date through an SQL macro.
 */
package ru.dorrara.fxpdoc.man_aff;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;
import ru.dorrara.fxpdoc.control.POperationDateType;

@Entity
public class PAffirmDate implements Serializable  
{ 
	private static final long serialVersionUID = 1L;

	private String                   PrintSuccess;
	private String                   TrnOrderBy;
	private String                   CurrCorAcc;
	
	private POperationDateType       AffirmDate;
	private String                   IgnoreRedBalance;

	private Long                     MarkerID;
	private Long                     PrintMarkerID;
	private Long                     ProcessedDocs; 
	private LocalDate                CurrentDate;

	@Column (name = "CurrCorAcc")
	public String getCurrCorAcc() { return CurrCorAcc; }
	public void setCurrCorAcc(String val) { this.CurrCorAcc = val; }

	@Column (name = "TrnOrderBy")
	public String getTrnOrderBy() { return TrnOrderBy; }
	public void setTrnOrderBy(String val) { this.TrnOrderBy = val; }

	@Id
	@Column (name = "PrintSuccess", length = 1)
	@Preference(dbName = "MAN_AFF.AFFIRM_DATE.PRINT_SUCCESS", defaultValue = "N")
	public String getPrintSuccess() { return PrintSuccess; }
	public void setPrintSuccess(String val) { this.PrintSuccess = val; }

	@Column (name = "AffirmDate")
	@OneToOne
	public POperationDateType getAffirmDate() { return AffirmDate; }
	public void setAffirmDate(POperationDateType val) { this.AffirmDate = val; }

	@Column (name = "IgnoreRedBalance")
	@Preference(dbName = "MAN_AFF.AFFIRM_DATE.IGNORE_RB", defaultValue = "N")
	public String getIgnoreRedBalance() { return IgnoreRedBalance; }
	public void setIgnoreRedBalance(String val) { this.IgnoreRedBalance = val; }
	
	@Column (name = "MarkerID")
	public Long getMarkerID() { return MarkerID; }
	public void setMarkerID(Long val) { this.MarkerID = val; }
	
	@Column (name = "PrintMarkerID")
	public Long getPrintMarkerID() { return PrintMarkerID; }
	public void setPrintMarkerID(Long val) { this.PrintMarkerID = val; }

	@Column (name = "ProcessedDocs")
	public Long getProcessedDocs() { return ProcessedDocs; }
	public void setProcessedDocs(Long val) { this.ProcessedDocs = val; }
	
	/**
	 * This is a MACRO preference whose getter is SQL text that renders the database current date
	 * as DD.MM.YYYY. The column is non-nullable, so the value has to be present before the entity
	 * is stored.
	 */
	@Preference (type = PreferenceType.MACRO, macroGetter = "TO_CHAR (UTIL.Current_Date, 'DD.MM.YYYY')")
	@Column (name = "CurrentDate", nullable = false)
	public LocalDate getCurrentDate() { return CurrentDate; }
	public void setCurrentDate(LocalDate val) { this.CurrentDate = val; }

}
