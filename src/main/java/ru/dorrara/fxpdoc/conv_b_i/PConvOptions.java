/*
 * Holds the conversion module options as a persistence entity, again with annotations on the
 * getters. Most options are stored as strings, and each has a transient is_ accessor that reads
 * exactly "Y" as true. Several getters carry @Preference keys under CONV_B_I.BLK_CONFIG. The
 * transit-account option lives in a JavaFX ObjectProperty holding an enum, and a string getter and
 * setter convert it to and from its database form. AllowChangeIdSmr is a Boolean column.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.io.Serializable;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.db.entity.ProxyFor;
import ru.dorrara.utils.U;

@Entity(name = "ru.dorrara.fxpdoc.conv_b_i.PConvOptions")
public class PConvOptions implements Serializable {

    private static final long serialVersionUID = 1L;
    private String OverwriteUserDocNum;
    private String MultiBranchUser;

    @Column(name = "OverwriteUserDocNum")
    public String getOverwriteUserDocNum() {
        return OverwriteUserDocNum;
    }

    public void setOverwriteUserDocNum(String OverwriteUserDocNum) {
        this.OverwriteUserDocNum = OverwriteUserDocNum;
    }

    @Transient
    public Boolean is_OverwriteUserDocNum() {
        // Matches exactly and is case-sensitive. "Y" gives true, while null, "y", "N" and "" all
        // give false. The other is_ accessors follow the same rule.
        return "Y".equals(getOverwriteUserDocNum());
    }

    @Id
    @Column(name = "MultiBranchUser")
    public String getMultiBranchUser() {
        return MultiBranchUser;
    }

    public void setMultiBranchUser(String MultiBranchUser) {
        this.MultiBranchUser = MultiBranchUser;
    }

    @Transient
    public Boolean is_MultiBranchUser() {
        return "Y".equals(getMultiBranchUser());
    }

    //*********************************
    private String CalcCreditAcc; //CONV_B_I.BLK_CONFIG.CALC_CREDIT_ACC
    //Рассчитывать (Y/N) кредитовый счет
    @Preference(dbName = "CONV_B_I" + "." + "BLK_CONFIG" + "." + "CALC_CREDIT_ACC")
    @Column(name = "CalcCreditAcc")
    public String getCalcCreditAcc() {
        return CalcCreditAcc;
    }

    public void setCalcCreditAcc(String CalcCreditAcc) {
        this.CalcCreditAcc = CalcCreditAcc;
    }

    @Transient
    public Boolean is_CalcCreditAcc() {
        return "Y".equals(getCalcCreditAcc());
    }

    private String UseAltPrint; //CONV_B_I.BLK_CONFIG.USE_ALTPRINT
    @Preference(dbName = "CONV_B_I" + "." + "BLK_CONFIG" + "." + "USE_ALTPRINT")
    @Column(name = "UseAltPrint")
    public String getUseAltPrint() {
        return UseAltPrint;
    }

    public void setUseAltPrint(String UseAltPrint) {
        this.UseAltPrint = UseAltPrint;
    }

    @Transient
    public Boolean is_UseAltPrint() {
        return "Y".equals(getUseAltPrint());
    }

    //Заполнять (Y/N) кассира
    private String FillCasher; //CONV_B_I.BLK_CONFIG.FILL_CASHER
    @Preference(dbName = "CONV_B_I" + "." + "BLK_CONFIG" + "." + "FILL_CASHER")
    @Column(name = "FillCasher")
    public String getFillCasher() {
        return FillCasher;
    }

    public void setFillCasher(String FillCasher) {
        this.FillCasher = FillCasher;
    }

    @Transient
    public Boolean is_FillCasher() {
        return "Y".equals(getFillCasher());
    }

    //Использование транзитного счета
    private final ObjectProperty<UseTransitAccEnum> UseTransitAcc = new SimpleObjectProperty<>(this, "UseTransitAcc", UseTransitAccEnum.NO);

    public ObjectProperty<UseTransitAccEnum> useTransitAccProperty() {
        return UseTransitAcc;
    }

    /**
     * Transient enum view of the property. It is not a column, while getUseTransitAcc maps the
     * same value to the UseTransitAcc column.
     */
    @Transient
    @ProxyFor(columnName = "UseTransitAcc")
    public UseTransitAccEnum getUseTransitAccEnum() {
        return UseTransitAcc.getValue();
    }

    public void setUseTransitAccEnum(UseTransitAccEnum UseTransitAcc) {
        this.UseTransitAcc.setValue(UseTransitAcc);
    }

    @Preference(dbName = "CONV_B_I" + "." + "BLK_CONFIG" + "." + "USE_TRANSIT_ACC")
    @Column(name = "UseTransitAcc")
    public String getUseTransitAcc() {
        // Writes the current enum through the enum's database string converter. What text it
        // produces is up to that converter.
        return UseTransitAccEnum.getDatabaseStringConverter().toString(getUseTransitAccEnum());
    }

    /**
     * Null or empty text resets the option to NO rather than passing the text to the converter.
     * Any other text is parsed by the converter's fromString.
     */
    public void setUseTransitAcc(String val) {
        if (val == null || val.isEmpty()) {
            setUseTransitAccEnum(UseTransitAccEnum.NO);
        } else {
            setUseTransitAccEnum(UseTransitAccEnum.getDatabaseStringConverter().fromString(val));
        }
    }

    //Разрешить последконтролеру изменять номер смены
    private Boolean AllowChangeIdSmr;

    @Column(name = "AllowChangeIdSmr")
    public Boolean isAllowChangeIdSmr() {
        return U.nvl(AllowChangeIdSmr, Boolean.FALSE);
    }

    public void setAllowChangeIdSmr(Boolean val) {
        AllowChangeIdSmr = val;
    }

}
