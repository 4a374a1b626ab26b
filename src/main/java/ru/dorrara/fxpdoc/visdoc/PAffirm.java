/*
 * Data object for the affirm form and the Affirm long operation. It holds the user's choices (sign
 * and print-on-success as Y/N strings, sort order, operation date type), the identifiers exchanged
 * with the operation, and the ProcessedDocs count the operation returns. SetSign and PrintSuccess
 * carry @Preference keys with default N, which lets PreferencesWorker load them. Any other
 * preference column values are kept in a plain map.
 */
package ru.dorrara.fxpdoc.visdoc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.column.IClosedDate;
import ru.dorrara.bicomp.pref.column.ICurrentDate;
import ru.dorrara.fxpdoc.control.POperationDateType;

@Entity(name = "ru.dorrara.fxpdoc.visdoc.PAffirm")

public class PAffirm implements IClosedDate, ICurrentDate, Serializable {
	private static final long serialVersionUID = 2L;
	
	private String SetSign;
	private String PrintSuccess;	
	private String TrnOrderBy;
	private POperationDateType DateType;
	
	private Long GroupID;
	private Long MarkerID;
	private Long PrintMarkerID;
	
	/**
	 * Filled from the operation result; EditAffirmController compares it with zero to choose the
	 * follow-up steps and the form's return code.
	 */
	private Long ProcessedDocs;
	
	@Column(name = "TrnOrderBy")
	public String getTrnOrderBy() {
		return TrnOrderBy;
	}

	public void setTrnOrderBy(String val) {
		TrnOrderBy = val;
	}

	@Id
	@Column(name = "PrintSuccess", length = 1)
	@Preference(dbName="VISDOC.AFFIRM_DATE.PRINT_SUCCESS", defaultValue="N")
	public String getPrintSuccess() {
		return PrintSuccess;
	}

	public void setPrintSuccess(String val) {
		PrintSuccess = val;
	}
	
	@Column(name = "SetSign", length = 1)
	@Preference(dbName="VISDOC.AFFIRM_DATE.SET_SIGN", defaultValue="N")
	public String getSetSign() {
		return SetSign;
	}

	public void setSetSign(String val) {
		SetSign = val;
	}
	
	@Column(name = "DateType")
	@OneToOne
	public POperationDateType getDateType() {
		return DateType;
	}

	public void setDateType(POperationDateType val) {
		DateType = val;
	}
	
	@Column(name = "GroupID")
	public Long getGroupID() {
		return GroupID;
	}

	public void setGroupID(Long val) {
		GroupID = val;
	}

	@Column(name = "MarkerID")
	public Long getMarkerID() {
		return MarkerID;
	}

	public void setMarkerID(Long val) {
		MarkerID = val;
	}

	@Column(name = "PrintMarkerID")
	public Long getPrintMarkerID() {
		return PrintMarkerID;
	}

	public void setPrintMarkerID(Long val) {
		PrintMarkerID = val;
	}
	
	@Column(name = "ProcessedDocs")
	public Long getProcessedDocs() {
		return ProcessedDocs;
	}

	public void setProcessedDocs(Long val) {
		ProcessedDocs = val;
	}

	// Значения колонок настроек
	Map<String, Object> map = new HashMap<>();
	
	@SuppressWarnings("unchecked")
	public <T> T getPreferenceColumn(String name) {
		return (T) map.get(name);
	}
	public <T> void setPreferenceColumn(String name, T val) {
		map.put(name, val);
	}
}
