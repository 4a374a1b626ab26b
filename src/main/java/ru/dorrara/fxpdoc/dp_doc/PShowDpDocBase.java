/*
 * Holds the parameters for showing documents: filter text and title, document type, account, id,
 * marker id, form mode and a run-query flag. Each value is exposed through a column-mapped getter,
 * and some getters substitute a default when the field is null. initFrom copies every field
 * declared here from another instance by reflection, so subclasses can take a snapshot of a source
 * object.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.lang.reflect.Field;

import javax.persistence.Column;

import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.utils.U;

class PShowDpDocBase {
    protected String        Where;
    protected Long          TypeDoc;
    protected String        WhereTitle;
    protected Boolean       RestrictWhere;
    protected Boolean       AllowChangeIdSmr;
    protected AccountId     AccountId;
    protected Long          Id;
    protected Long          MarkerId;
    protected AbstractBaseController.FormModeEnum  FormMode;
    protected Boolean       ExecuteQuery;

    @Column(name = "Where")
    public String getWhere() {
        return Where;
    }

    @Column(name = "TypeDoc")
    public Long getTypeDoc() {
        return TypeDoc;
    }

    @Column(name = "WhereTitle")
    public String getWhereTitle() {
        return WhereTitle;
    }

    @Column(name = "RestrictWhere")
    public Boolean isRestrictWhere() {
        // A null RestrictWhere reads as true, so the filter is restricted unless it is explicitly
        // disabled.
        return U.nvl(RestrictWhere, true);
    }

    @Column(name = "AllowChangeIdSmr")
    public Boolean isAllowChangeIdSmr() {
        return U.nvl(AllowChangeIdSmr, false);
    }

    @Column(name = "AccountId")
    public AccountId getAccountId() {
        return AccountId;
    }

    @Column(name = "Id")
    public Long getId() {
        return Id;
    }

    @Column(name = "MarkerId")
    public Long getMarkerId() {
        return MarkerId;
    }

    @Column(name = "FormMode")
    public AbstractBaseController.FormModeEnum getFormMode() {
        return U.nvl(FormMode, AbstractBaseController.FormModeEnum.VM_NONE);
    }

    @Column(name = "ExecuteQuery")
    public Boolean isExecuteQuery() {
        // When the flag is unset, the query runs if any key input is present. For example, with
        // only Id set the getter returns true, and with all four inputs null it returns false.
        return U.nvl(ExecuteQuery, TypeDoc!=null || Id!=null || AccountId!=null || Where!=null);
    }

    protected final void initFrom(PShowDpDocBase obj) {
        // getDeclaredFields returns only the fields declared on this class, so subclass fields
        // such as FormReturn are not copied.
        Field[] fields = PShowDpDocBase.class.getDeclaredFields();
        for (Field fld : fields) {
            try {
                // Raw field values are copied rather than getter results, so null fields stay null
                // and the getter defaults still apply on the copy.
                fld.set(this, fld.get(obj));
            } catch (IllegalArgumentException | IllegalAccessException | SecurityException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
