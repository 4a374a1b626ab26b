/*
 * Adds a one-character CNALFLAG column to IDeptInfo; its value is kept through the inherited
 * generic column getter and setter, with the column name itself used as the key.
 */
package ru.dorrara.fxpdoc.control;

import javax.persistence.Column;

/**
 * Расширенный {@link IDeptInfo}, добавляющий колонку CNALFLAG
 *
 */
public interface IDeptInfoTable extends IDeptInfo {
    public final static String CNALFLAG = "CNALFLAG";
    @Column(name = CNALFLAG, length = 1)
    public default String getCNALFLAG() {
        return (String)getDeptInfoColumn(CNALFLAG);
    }
    public default void setCNALFLAG(String val) {
        setDeptInfoColumn(CNALFLAG, val);
    }
    
    public final static String[] NALFLAG_FIELDS = {CNALFLAG};
}
