/*
 * Supplies sort options for printing the operation list. A named native query reads label and
 * column pairs from AC_DATA joined to AC_ACTION, filtered by the fixed key
 * 'OPERLIST.PrintList.OrderBy'. The fields come from PSetPrintSort.
 */
package ru.dorrara.fxpdoc.operlist;

import javax.persistence.MappedSuperclass;
import javax.persistence.NamedNativeQuery;

@MappedSuperclass
@NamedNativeQuery(
        name = "ru.dorrara.fxpdoc.operlist.PSetPrintSortAC",
        query = "SELECT CAST (D.cDescription AS VARCHAR2 (~2000~)) cLabel, CAST (D.cDefint AS VARCHAR2 (~2000~)) cColumn "
        + "FROM AC_DATA D, AC_ACTION A "
        + "WHERE D.IDAction = A.ID AND A.cMultiDefint = 'OPERLIST.PrintList.OrderBy'"
)
/**
 * Класс классических сортировщиков реестра операций
 */
public class PSetPrintSortAC extends PSetPrintSort {

  private static final long serialVersionUID = 1L;
}
