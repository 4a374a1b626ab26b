/*
 * Maps each row of a native Oracle dictionary query that lists a table's columns with their data
 * types, in the table's column order (COLUMN_ID). The single query parameter is the table name,
 * and each row becomes one instance.
 */
package ru.dorrara.fxpdoc.auview;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.auview.PUserTabColumns")
@NamedNativeQuery(
    name = "ru.dorrara.fxpdoc.auview.PUserTabColumns",
    query = "SELECT COLUMN_NAME, DATA_TYPE " +
            "FROM USER_TAB_COLUMNS " +
            "WHERE TABLE_NAME=? " +
            "ORDER BY COLUMN_ID"
)
public class PUserTabColumns implements Serializable {

    private static final long serialVersionUID = 1L;

    private String COLUMN_NAME;
    private String DATA_TYPE;

    /**
     * Column names are unique within one table, so the name works as the identity of each result
     * row of the query.
     */
    @Id
    @Column(name = "COLUMN_NAME", nullable = false, length = 30)
    public String getCOLUMN_NAME() {
        return COLUMN_NAME;
    }

    public void setCOLUMN_NAME(String val) {
        this.COLUMN_NAME = val;
    }

    @Column(name = "DATA_TYPE", length = 106)
    public String getDATA_TYPE() {
        return DATA_TYPE;
    }

    public void setDATA_TYPE(String val) {
        this.DATA_TYPE = val;
    }
}
