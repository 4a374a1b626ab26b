/*
 * Reads rows of the V_UF_MPC view: all inherited mail-row columns plus the DTCHECK timestamp,
 * which the parent class does not have.
 */
package ru.dorrara.fxpdoc.uf;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * Маппер формы просмотра запроса на предварительный контроль
 */
@Table(name = "V_UF_MPC")
public class PVUfMpc extends PUfMailRow {

    private static final long serialVersionUID = 15082019122355L;

    private LocalDateTime DTCHECK;

    public PVUfMpc() {
        super();
    }


    @Column(name = "DTCHECK")
    public LocalDateTime getDTCHECK() {

        return this.DTCHECK;
    }

    public void setDTCHECK(LocalDateTime val) {

        this.DTCHECK = val;
    }

}
