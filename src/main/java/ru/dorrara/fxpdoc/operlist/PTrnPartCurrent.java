package ru.dorrara.fxpdoc.operlist;

import javax.persistence.Table;

import ru.dorrara.dataset.mark.MarkColumns;

/**
 * Класс POJO для данных представления V_XPDOC_PART_CURRENT c метками
 *
 */
@Table(name = "V_XPDOC_PART_CURRENT")
@MarkColumns(columns = {"ITRNNUM", "ITRNANUM"})
public class PTrnPartCurrent extends PTable {

    // Same structure as PTrn, bound to the V_XPDOC_PART_CURRENT view.
    private static final long serialVersionUID = 1L;

}
