/*
 * Holds three batch-processing values for the routing form as an entity with property access. The
 * process date doubles as identity, ExecTrr is tied to a stored preference whose declared default
 * is "N", and Marker_ID holds a marker id.
 */
package ru.dorrara.fxpdoc.man_rout;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;

/**
 * Параметры пакетной обработки для формы маршрутизации {@link ViewDrrController}.<br>
 * Значение {@code EXEC_TRR} хранится как предпочтение {@link Preference}.<br>
 * Значение поля {@code PROCESS_DATE} содержит "Дату обработки".
 */
@Entity
public class PPackParam implements Serializable{

    private static final long serialVersionUID = 1L;

    private LocalDate ProcessDate;
    @Id
    @Column (name = "PROCESS_DATE", nullable = false)
    public LocalDate getProcessDate () { return this.ProcessDate; }
    public void setProcessDate (LocalDate val) { this.ProcessDate = val; }

    private String ExecTrr;
    /**
     * The dbName links this getter to the named preference, and "N" is given as the default value.
     */
    @Column (name = "EXEC_TRR")
    @Preference (
              dbName = "ROUTING.PACK_PARAM.EXEC_TRR"
            , defaultValue = "N"
    )
    public String getExecTrr () { return this.ExecTrr; }
    public void setExecTrr (String ExecTrr) { this.ExecTrr = ExecTrr; }

    private Long Marker_ID;
    @Column (name = "Marker_ID")
    public Long getMarker_ID () { return this.Marker_ID; }
    public void setMarker_ID (Long Marker_ID) { this.Marker_ID = Marker_ID; }


}
