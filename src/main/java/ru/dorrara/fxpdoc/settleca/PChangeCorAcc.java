package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;

/**
 * Данные HDB для пакетного редактирования корреспондентского счета
 */
@Entity
public class PChangeCorAcc implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Новый корреспондентский счет, на который нужно заменить
     */
    private String NewCorAcc;

    /**
     * Валюта нового корреспондентского счета
     */
    private String NewCorCur;

    /**
     * Дата порции корреспондетсткий счетов для которых необходимо заменить счета на новый
     */
    private LocalDate PortionDate;

    /**
     * Номер порции корреспондетсткий счетов для которых необходимо заменить счета на новый
     */
    private Long PortionNum;

    /**
     * Распечатывать по средам ведомость об успешно переставленных платежах
     */
    private String PrintSuccess;

    /**
     * Идентификатор маркера, при наличии которого участвует документ
     */
    private Long MarkerID;

    /**
     * The new account is the only key, so rows differing only in portion date or number share one
     * identity.
     */
    @Id
    @Column(name = "NewCorAcc", nullable = false)
    public String getNewCorAcc() {
        return NewCorAcc;
    }

    public void setNewCorAcc(String NewCorAcc) {
        this.NewCorAcc = NewCorAcc;
    }

    @Column(name = "NewCorCur")
    public String getNewCorCur() {
        return NewCorCur;
    }

    public void setNewCorCur(String NewCorCur) {
        this.NewCorCur = NewCorCur;
    }

    @Column(name = "PortionDate", nullable = false)
    public LocalDate getPortionDate() {
        return PortionDate;
    }

    public void setPortionDate(LocalDate PortionDate) {
        this.PortionDate = PortionDate;
    }

    @Column(name = "PortionNum", nullable = false)
    public Long getPortionNum() {
        return PortionNum;
    }

    public void setPortionNum(Long PortionNum) {
        this.PortionNum = PortionNum;
    }

    /**
     * With no stored preference the value is "N", so the success listing is off by default.
     */
    @Column(name = "PrintSuccess", length = 1)
    @Preference(dbName = "SETTLECA.CHANGE_CORACC.PRINT_SUCCESS", defaultValue = "N")
    public String getPrintSuccess() {
        return PrintSuccess;
    }

    public void setPrintSuccess(String val) {
        PrintSuccess = val;
    }

    /**
     * Only an exact "Y" counts as true; null, "y" or any other text gives false.
     */
    @Transient
    public Boolean is_PrintSuccess () {
        return "Y".equals(getPrintSuccess());
    }

    /**
     * When null, no marker limits which documents take part.
     */
    @Column(name = "MarkerID")
    public Long getMarkerID() {
        return MarkerID;
    }

    public void setMarkerID(Long val) {
        MarkerID = val;
    }

}
