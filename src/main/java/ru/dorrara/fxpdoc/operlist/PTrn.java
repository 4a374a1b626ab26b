package ru.dorrara.fxpdoc.operlist;

import javax.persistence.Table;

import ru.dorrara.dataset.mark.MarkColumns;

/**
 * Класс POJO для данных представления V_XPDOC c метками
 *
 */
@Table(name = "V_XPDOC")
@MarkColumns(columns = {"ITRNNUM", "ITRNANUM"})
public class PTrn extends PTable {

    // Only the table name differs from PTrnPartCurrent; all columns and key logic come from
    // PTable.
    private static final long serialVersionUID = 1L;

}
