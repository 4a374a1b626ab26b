/*
 * Supplies sort options built from the column comments of table TRN. Each label is the comment
 * followed by the quoted column name, the table owner comes from INDPACK.Get_Table_Owner for the
 * current user, and rows are ordered by comment.
 */
package ru.dorrara.fxpdoc.operlist;

import javax.persistence.MappedSuperclass;
import javax.persistence.NamedNativeQuery;

@MappedSuperclass
@NamedNativeQuery(
        name = "ru.dorrara.fxpdoc.operlist.PSetPrintSortComments",
        query = "SELECT CAST (Comments || ' \"' || Column_Name || '\"' AS VARCHAR2 (~2000~)) AS cLabel, Column_Name AS cColumn\n"
        + "FROM ALL_COL_COMMENTS \n"
        + "WHERE Owner = INDPACK.Get_Table_Owner ('TRN', USER) \n"
        + "AND Table_Name = 'TRN' ORDER BY Comments"
)
/**
 * Класс сортировщиков реестра операций на основе таблицы TRN
 */
public class PSetPrintSortComments extends PSetPrintSort {

  private static final long serialVersionUID = 1L;
}
