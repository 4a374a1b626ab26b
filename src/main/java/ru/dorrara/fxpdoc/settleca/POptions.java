/*
 * Holds the module's process setting, a CorrOrCliEnum choice. Its getter is annotated with column
 * CORR_OR_CLI, key SETTLECA.PROCESS_SETTINGS.CORR_OR_CLI and default CORR; the rest of its
 * behaviour comes from PPreference and the three interfaces.
 */
package ru.dorrara.fxpdoc.settleca;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.column.IClosedDate;
import ru.dorrara.bicomp.pref.column.ICurrentDate;
import ru.dorrara.bicomp.pref.column.IMultiBranchUser;
import ru.dorrara.bicomp.pref.column.PPreference;

/**
 * Класс представления настроек модуля
 */
public class POptions extends PPreference implements ICurrentDate, IClosedDate, IMultiBranchUser {

	private CorrOrCliEnum CorrOrCli;

	@Column(name = "CORR_OR_CLI")
	@Preference(dbName = "SETTLECA.PROCESS_SETTINGS.CORR_OR_CLI", defaultValue = "CORR")
	public CorrOrCliEnum getCorrOrCli() {
		return CorrOrCli;
	}

	/**
	 * Stores the value as given, null included, with no check against the default.
	 */
	public void setCorrOrCli(CorrOrCliEnum corrOrCli) {
		this.CorrOrCli = corrOrCli;
	}

}
