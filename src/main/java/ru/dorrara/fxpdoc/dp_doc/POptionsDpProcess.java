/*
 * Holds the options of the deferred payment approval step. Three string flags are read through
 * preference keys: duplicate check, extremist check and owner type, and OWNER_TYPE also serves as
 * the identifier. A date mode with an optional explicit date and a window title complete the
 * options. Values of preference columns go through a name-keyed map, and the role list is shared
 * with POptionsDpParam.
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
import ru.dorrara.bicomp.pref.SessionRoleBundle;
import ru.dorrara.bicomp.pref.column.ICheckExtremistMode;
import ru.dorrara.bicomp.pref.column.IClosedDate;
import ru.dorrara.bicomp.pref.column.ICurrentDate;

/**
 * Параметры привилегии для функции Заявка на одобрение. Контроль отложенного
 * платежа на обменность
 *
 */
@Entity
public class POptionsDpProcess extends SessionRoleBundle implements ICurrentDate, IClosedDate, ICheckExtremistMode, Serializable {

    /**
     * сериализация
     */
    private static final long serialVersionUID = 2L;

    private String title; // заголовок окна

    /**
     * Preference key for the duplicate document check, case-sensitive, with default "Y".
     */
    @Preference(dbName = "DP_DOC.AFFIRM_DATE.Check_DublDoc", caseSensitive = true, defaultValue = "Y")
    @Column(name = "CHECK_DUBLDOC")
    public String getCHECK_DUBLDOC() {
        return CHECK_DUBLDOC;
    }

    private String CHECK_DUBLDOC;

    public void setCHECK_DUBLDOC(String val) {
        CHECK_DUBLDOC = val;
    }

    @Preference(dbName = "DP_DOC.AFFIRM_DATE.Check_Extremist", caseSensitive = true, defaultValue = "Y")
    @Column(name = "CHECK_EXTREMIST")
    public String getCHECK_EXTREMIST() {
        return CHECK_EXTREMIST;
    }

    private String CHECK_EXTREMIST;

    //
    // проверять по списку экстремистов и террористов
    //
    public void setCHECK_EXTREMIST(String val) {
        CHECK_EXTREMIST = val;
    }

    /**
     * OWNER_TYPE is the identifier, and its preference defaults to "O".
     */
    @Id
    @Preference(dbName = "DP_DOC.AFFIRM_DATE.Owner_Type", caseSensitive = true, defaultValue = "O")
    @Column(name = "OWNER_TYPE")
    public String getOWNER_TYPE() {
        return OWNER_TYPE;
    }

    //
    // тип владельцев документов (Все, организации, физические лица, банки)
    //
    public void setOWNER_TYPE(String val) {
        OWNER_TYPE = val;
    }

    private String OWNER_TYPE;

    @Column(name = "DATE_TYPE")
    public DateTypeEnum getDATE_TYPE() {
        return DATE_TYPE;
    }

    public void setDATE_TYPE(DateTypeEnum DATE_TYPE) {
        this.DATE_TYPE = DATE_TYPE;
    }

    /**
     * Constant order matters for ordinal storage: ORIGINAL is 0, EXPLICITLY is 1, ONLYCREATE is 2
     * and ONLYCREANDSHAD is 3.
     */
    public enum DateTypeEnum {
        ORIGINAL,
        EXPLICITLY,
        ONLYCREATE,
        ONLYCREANDSHAD
    }

    private DateTypeEnum DATE_TYPE; // тип присваиваемой даты документам

    @Column(name = "DATE_EXPLICITLY")
    public LocalDate getDATE_EXPLICITLY() {
        return DATE_EXPLICITLY;
    }

    public void setDATE_EXPLICITLY(LocalDate DATE_EXPLICITLY) {
        this.DATE_EXPLICITLY = DATE_EXPLICITLY;
    }

    private LocalDate DATE_EXPLICITLY;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // карта хранения значений параметров
    private final Map<String, Object> map = new HashMap<>();

    @Override
    public <T> T getPreferenceColumn(String name) {
        // The cast is unchecked, so a name that was never set returns null.
        return (T) map.get(name);
    }

    @Override
    public <T> void setPreferenceColumn(String name, T val) {
        map.put(name, val);
    }

    /**
     * Returns the same single role as POptionsDpParam, so both bundles name ROLE_ODB_RED_BALANCE;
     * a new array is built on each call.
     */
    @Override
    public String[] getRoleList() {
        return new String[]{
            POptionsDpParam.ROLE_ODB_RED_BALANCE
        };
    }

}
