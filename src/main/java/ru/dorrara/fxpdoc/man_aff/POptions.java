/*
 * Preference object loaded for the DSS form; it adds no members and only mixes the multi-branch
 * and current-date interfaces into PPreference.
 */
package ru.dorrara.fxpdoc.man_aff;

import ru.dorrara.bicomp.pref.column.ICurrentDate;
import ru.dorrara.bicomp.pref.column.IMultiBranchUser;
import ru.dorrara.bicomp.pref.column.PPreference;

public class POptions extends PPreference implements IMultiBranchUser, ICurrentDate {

}
