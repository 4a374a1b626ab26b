package ru.dorrara.fxpdoc.settlbnk;

import ru.dorrara.bicomp.pref.column.IClosedDate;
import ru.dorrara.bicomp.pref.column.ICurrentDate;
import ru.dorrara.bicomp.pref.column.IMultiBranchUser;
import ru.dorrara.bicomp.pref.column.PPreference;

/**
 * Реализация Pojo сущности настроечных параметров 'Выписки по БИКу'
 *
 */
public class POptions extends PPreference implements ICurrentDate, IClosedDate, IMultiBranchUser {

}
