/*
 * Serializable bean holding a correspondent's account, owner, INN and KPP. Its getters carry JPA
 * column names and maximum lengths: 300 for owner, 12 for INN and 9 for KPP.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;

import javax.persistence.Column;

/**
 * Данные корреспондента
 * @see PInternCorrespondent
 */
public class PAbstractCorrespondent implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String Acc;
    private String Own;
    private String Inn;
    private String Kpp;

    /**
     * No length is given, so the JPA default length applies to the account column.
     */
    @Column(name = "Acc")
    public String getAcc() {
        return Acc;
    }

    public void setAcc(String Acc) {
        this.Acc = Acc;
    }

    @Column(name = "Own", length = 300)
    public String getOwn() {
        return Own;
    }

    public void setOwn(String Own) {
        this.Own = Own;
    }

    @Column(name = "Inn", length = 12)
    public String getInn() {
        return Inn;
    }

    public void setInn(String Inn) {
        this.Inn = Inn;
    }

    @Column(name = "Kpp", length = 9)
    public String getKpp() {
        return Kpp;
    }

    public void setKpp(String Kpp) {
        this.Kpp = Kpp;
    }
}
