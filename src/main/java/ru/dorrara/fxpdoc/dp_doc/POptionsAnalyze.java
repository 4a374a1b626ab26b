/*
 * Holds analysis options for deferred payments. ORDER_BY and CHECK_PP are preferences with fixed
 * stored keys, case-sensitive values and defaults, while DATE_PROC is a required date. A
 * name-keyed map backs getPreferenceColumn and setPreferenceColumn.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.column.IClosedDate;
import ru.dorrara.bicomp.pref.column.ICurrentDate;

/**
 * Параметры анализа отложенных платежей
 */
@Entity(name = "ru.dorrara.fxpdoc.dp_doc.POptionsAnalyze")
public class POptionsAnalyze implements Serializable, ICurrentDate, IClosedDate {

    private static final long serialVersionUID = 12022019104814L;

    private String ORDER_BY;

    /**
     * ORDER_BY also serves as the identifier; its preference defaults to "S".
     */
    @Id
    @Preference(dbName = "DP_DOC.ANALYZE.Order_By", caseSensitive = true, defaultValue = "S")
    @Column(name = "ORDER_BY", length = 1)
    public String getORDER_BY() {
        return ORDER_BY;
    }

    public void setORDER_BY(String val) {
        ORDER_BY = val;
    }

    private String CHECK_PP;

    @Preference(dbName = "DP_DOC.ANALYZE.Check_PP", caseSensitive = true, defaultValue = "Y")
    @Column(name = "CHECK_PP", length = 1)
    public String getCHECK_PP() {
        return CHECK_PP;
    }

    public void setCHECK_PP(String val) {
        CHECK_PP = val;
    }

    private LocalDate DATE_PROC;

    @Column(name = "DATE_PROC", nullable = false)
    public LocalDate getDATE_PROC() {
        return this.DATE_PROC;
    }

    public void setDATE_PROC(final LocalDate DATE_PROC) {
        this.DATE_PROC = DATE_PROC;
    }

    private final Map<String, Object> map = new HashMap<>();

    /**
     * The cast is unchecked: a name that was never set yields null, and a wrong target type fails
     * where the caller assigns the result.
     */
    public <T> T getPreferenceColumn(String name) {
        return (T) map.get(name);
    }

    public <T> void setPreferenceColumn(String name, T val) {
        map.put(name, val);
    }
}
