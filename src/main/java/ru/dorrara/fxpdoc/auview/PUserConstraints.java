/*
 * Maps each row of a native Oracle dictionary query that returns the column names of a given
 * table's primary-key constraint (CONSTRAINT_TYPE 'P'), ordered by their position in that key. The
 * query's single parameter is the table name, and each result row becomes one instance holding one
 * key column.
 */
package ru.dorrara.fxpdoc.auview;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.auview.PUserConstraints")
@NamedNativeQuery(
    name = "ru.dorrara.fxpdoc.auview.PUserConstraints",
    query = "SELECT COLUMN_NAME " +
            "FROM USER_CONS_COLUMNS " +
            "WHERE CONSTRAINT_NAME = (SELECT CONSTRAINT_NAME " +
            " FROM USER_CONSTRAINTS " +
            " WHERE TABLE_NAME = USER_CONS_COLUMNS.TABLE_NAME " +
            " AND CONSTRAINT_TYPE = 'P') " +
            " AND TABLE_NAME = ? " +
            " ORDER BY USER_CONS_COLUMNS.POSITION"
)
public class PUserConstraints implements Serializable {

    private static final long serialVersionUID = 1L;

    private String COLUMN_NAME;

    /**
     * A column appears at most once in one table's primary key, so the column name alone is enough
     * to tell the result rows apart as entity identity.
     */
    @Id
    @Column(name = "COLUMN_NAME", length = 30)
    public String getCOLUMN_NAME() {
        return COLUMN_NAME;
    }

    public void setCOLUMN_NAME(String val) {
        this.COLUMN_NAME = val;
    }

}
