package ru.dorrara.fxpdoc.operlist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

/**
 * Информация о состоянии квитовки УИП для 7-и этапов квитовки; <br>
 *
 */
@Entity(name = "ru.dorrara.fxpdoc.operlist.PStateInfo")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.operlist.PStateInfo",
        query = "SELECT Level AS iState, OPERLIST.Get_StateInfo (?, ?, Level) AS cInfo " +
                "FROM DUAL " +
                "CONNECT BY Level < 8")
public class PStateInfo implements Serializable {

    /**
     * Описание поля "Информация о состоянии для одного из этапов"
     */
    private String CINFO;

    /**
     * Номер этапа  - уникальное поле
     */
    private Long ISTATE;

    /**
     * Получить "Информация о состоянии для одного из этапов"
     *
     * @return CINFO - "Информация о состоянии"
     */
    @Column(name = "CINFO", length = 2000)
    public String getCINFO() {
        // Text produced by OPERLIST.Get_StateInfo for one stage; the column allows up to 2000
        // characters.
        return CINFO;
    }

    /**
     * Установить "Информация о состоянии для одного из этапов"
     */
    public void setCINFO(String val) {
        CINFO = val;
    }

    /**
     * Получить Этап - уникальное поле
     *
     * @return
     */
    @Id
    @Column(name = "ISTATE")
    public Long getISTATE() {
        // Stage number from the CONNECT BY Level row generator, so it runs 1 to 7 and is unique
        // within one query result, which is why it serves as the id.
        return ISTATE;
    }

    /**
     * Установить Этап
     *
     * @param ISTATE
     */
    public void setISTATE(Long ISTATE) {
        this.ISTATE = ISTATE;
    }
}
