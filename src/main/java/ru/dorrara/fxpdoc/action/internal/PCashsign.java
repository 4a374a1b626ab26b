/*
 * Holds the values the PCashsign form starts from; EditCashsignController puts an instance into
 * the ParamMap of its "init" call.
 */
package ru.dorrara.fxpdoc.action.internal;

import java.io.Serializable;

import javax.persistence.Column;

public class PCashsign implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The Number type accepts any numeric subtype, while only P_USER is text.
     */
    private Number P_BO1;
    private Number P_NUM;
    private Number P_ANUM;
    private String P_USER;


    @Column(name = "P_BO1")
    public Number getP_BO1() {
        return P_BO1;
    }

    public void setP_BO1(Number P_BO1) {
        this.P_BO1 = P_BO1;
    }

    @Column(name = "P_NUM")
    public Number getP_NUM() {
        return P_NUM;
    }

    public void setP_NUM(Number P_NUM) {
        this.P_NUM = P_NUM;
    }

    @Column(name = "P_ANUM")
    public Number getP_ANUM() {
        return P_ANUM;
    }

    public void setP_ANUM(Number P_ANUM) {
        this.P_ANUM = P_ANUM;
    }

    @Column(name = "P_USER")
    public String getP_USER() {
        return P_USER;
    }

    public void setP_USER(String P_USER) {
        this.P_USER = P_USER;
    }

}
