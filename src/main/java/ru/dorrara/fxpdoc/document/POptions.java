/*
 * Options for a file view bound to a PShowFileBase.StateEnum that is fixed at construction. The
 * CardNum key comes from that state's code and cannot be changed. The default transaction sort and
 * registration date come from macros. View mode (default A) and alternate print (default N) come
 * from named preferences. The view-mode preference name contains a %CardNum% placeholder matching
 * the CardNum property.
 */
package ru.dorrara.fxpdoc.document;

import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

public class POptions {

	private final PShowFileBase.StateEnum state;

	private String TrcDefaultSort;
	private LocalDate DateReg;
	private String ViewMode;
	private String UseAltPrint;

	public POptions(PShowFileBase.StateEnum state) {
		super();
		this.state = state;
	}

	@Transient
	public PShowFileBase.StateEnum getState() {
		return state;
	}

	@Id
	@Column(name = "CardNum")
	public Integer getCardNum() {
		return state.getCode();
	}

	public void setCardNum(Integer cardNum) {
		// Accepts only the value already derived from the state. For example, with state code 2,
		// setCardNum(2) does nothing, while setCardNum(1) or setCardNum(null) throws
		// UnsupportedOperationException.
		if (!Objects.equals(cardNum, getCardNum()))
			throw new UnsupportedOperationException();
	}

	@Preference(type = PreferenceType.MACRO, macroGetter = "CARD.TrcDefaultSort")
	@Column(name = "TrcDefaultSort")
	public String getTrcDefaultSort() {
		return TrcDefaultSort;
	}

	public void setTrcDefaultSort(String trcDefaultSort) {
		TrcDefaultSort = trcDefaultSort;
	}

	@Preference(type = PreferenceType.MACRO, macroGetter = "TO_CHAR (UTIL.Current_Date, 'DD.MM.YYYY')")
	@Column(name = "DateReg")
	public LocalDate getDateReg() {
		return DateReg;
	}

	public void setDateReg(LocalDate dateReg) {
		DateReg = dateReg;
	}

	@Preference(dbName = "CARD%CardNum%.VIEW_MODE", defaultValue = "A")
	@Column(name = "ViewMode")
	public String getViewMode() {
		return ViewMode;
	}

	public void setViewMode(String viewMode) {
		ViewMode = viewMode;
	}

	@Preference(dbName = "IDOC_REG.USE_ALTPRINT", defaultValue = "N")
	@Column(name = "UseAltPrint")
	public String getUseAltPrint() {
		return UseAltPrint;
	}

	@Transient
	public boolean is_UseAltPrint() {
		// True only for exactly "Y". Null, "N" and lowercase "y" all give false.
		return "Y".equals(getUseAltPrint());
	}

	public void setUseAltPrint(String useAltPrint) {
		UseAltPrint = useAltPrint;
	}

}
