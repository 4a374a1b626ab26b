/*
 * Persistent parameter bean for a cancel-and-send run, built the same way as the affirm-date bean.
 * It holds a print flag, the cancel operation date, a process flag, a comms flag, ordering and
 * filter values, two marker ids, a processed-document count and the current date. All mapping sits
 * on the getters. PrintSuccess and KillComms take "N" as their default through preference keys
 * under MAN_AFF.CANCEL_SEND, and CurrentDate comes from an SQL macro.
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
public class PCancelSend implements Serializable  
{ 
	private static final long serialVersionUID = 1L;

	private String       	     PrintSuccess;
	
	private POperationDateType   CancelDate;
	private String               BomProcess;
	private String               KillComms;
	
	private String               TrnOrderBy;
	private String               CurrDnvProc;
	private String               CurrCorAcc;
	
	private Long                 MarkerID;
	private Long                 PrintMarkerID;
	private Long                 ProcessedDocs;
	private LocalDate            CurrentDate;

	@Column (name = "BomProcess")
	public String getBomProcess() { return BomProcess; }
	public void setBomProcess(String val) { this.BomProcess = val; }

	@Column (name = "CurrDnvProc")
	public String getCurrDnvProc() { return CurrDnvProc; }
	public void setCurrDnvProc(String val) { this.CurrDnvProc = val; }

	@Column (name = "CurrCorAcc")
	public String getCurrCorAcc() { return CurrCorAcc; }
	public void setCurrCorAcc(String val) { this.CurrCorAcc = val; }

	@Column (name = "TrnOrderBy")
	public String getTrnOrderBy() { return TrnOrderBy; }
	public void setTrnOrderBy(String val) { this.TrnOrderBy = val; }

	@Id
	@Column (name = "PrintSuccess", length = 1)
	@Preference(dbName = "MAN_AFF.CANCEL_SEND.PRINT_SUCCESS", defaultValue = "N")
	public String getPrintSuccess() { return PrintSuccess; }
	public void setPrintSuccess(String val) { this.PrintSuccess = val; }

	@Column (name = "CancelDate")
	@OneToOne
	public POperationDateType getCancelDate() { return CancelDate; }
	public void setCancelDate(POperationDateType val) { this.CancelDate = val; }

	/**
	 * KillComms is a one-character style flag like PrintSuccess, and both default to "N".
	 * BomProcess, by contrast, has no preference key, so it starts as null unless it is set
	 * explicitly.
	 */
	@Column (name = "KillComms")
	@Preference(dbName = "MAN_AFF.CANCEL_SEND.KILL_COMMS", defaultValue = "N")
	public String getKillComms() { return KillComms; }
	public void setKillComms(String val) { this.KillComms = val; }
	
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
	 * This is a MACRO preference whose getter is SQL that formats the database current date as
	 * DD.MM.YYYY. Because the column is declared non-nullable, the value must be set before the
	 * entity is stored.
	 */
	@Preference (type = PreferenceType.MACRO, macroGetter = "TO_CHAR (UTIL.Current_Date, 'DD.MM.YYYY')")
	@Column (name = "CurrentDate", nullable = false)
	public LocalDate getCurrentDate() { return CurrentDate; }
	public void setCurrentDate(LocalDate val) { this.CurrentDate = val; }
}
