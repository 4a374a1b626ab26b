/*
 * Holds one user pre-check rule group: a numeric key and a required description of at most 250
 * characters, both mapped through the getters.
 */
package ru.dorrara.fxpdoc.uf;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * Группа правил пользовательской предварительной проверки УФЭБС сообщений для запроса
 */
public class PUfUserCtlGroup implements Serializable{

    private static final long serialVersionUID = 26082019154018L;
    // Поля базовой таблицы
    private Long ID;
    private String CDESCRIPTION;

    public PUfUserCtlGroup() {
    }

    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {

        return ID;
    }

    public void setID(Long val) {

        this.ID = val;
    }

    @Column(name = "CDESCRIPTION", nullable = false, length = 250)
    public String getCDESCRIPTION() {

        return this.CDESCRIPTION;
    }

    public void setCDESCRIPTION(String val) {

        this.CDESCRIPTION = val;
    }


}
