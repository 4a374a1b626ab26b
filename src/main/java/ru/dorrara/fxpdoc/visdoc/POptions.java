/*
 * Holds the HIDE_CHECKEDDOC option as a Y/N string. The option is stored as a preference under its
 * own key with default Y.
 */
package ru.dorrara.fxpdoc.visdoc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;

@Entity
public class POptions implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String HideCheckedDoc;

	public POptions() {
	}
	
	@Id
	@Column(name = "HIDE_CHECKEDDOC")
	@Preference(dbName="VISDOC.STATE_FILTER.HIDE_CHECKEDDOC", defaultValue="Y")
	public String getHideCheckedDoc() {
		return HideCheckedDoc;
	}

	public void setHideCheckedDoc(String HideCheckedDoc) {
		this.HideCheckedDoc = HideCheckedDoc;
	}
	
	@Transient
	public boolean is_HideCheckedDoc() {
		return "Y".equals(getHideCheckedDoc());
	}
}
