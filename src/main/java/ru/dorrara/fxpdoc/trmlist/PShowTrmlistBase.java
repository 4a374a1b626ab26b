/*
 * Holds the list-form parameters as nullable fields. Each is read through a getter annotated with
 * its column name, and unset flags and mode get defaults. initFrom lets subclasses copy every
 * field declared here from another instance by reflection.
 */
package ru.dorrara.fxpdoc.trmlist;

import java.lang.reflect.Field;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.utils.U;

class PShowTrmlistBase {

    protected String Where;
    protected String WhereTitle;
    protected Boolean RestrictWhere;
    protected Boolean AllowChangeIdSmr;
    protected Long Id;
    protected Long MarkerId;
    protected AbstractBaseController.FormModeEnum FormMode;
    protected Boolean ExecuteQuery;

    @Column(name = "Where")
    public String getWhere() {
        return Where;
    }

    @Column(name = "WhereTitle")
    public String getWhereTitle() {
        return WhereTitle;
    }

    @Column(name = "RestrictWhere")
    public Boolean isRestrictWhere() {
        // An unset value means true, so the where clause restricts the list unless turned off.
        return U.nvl(RestrictWhere, true);
    }

    @Column(name = "AllowChangeIdSmr")
    public Boolean isAllowChangeIdSmr() {
        return U.nvl(AllowChangeIdSmr, false);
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
        // An unset mode reads as VM_NONE.
        return U.nvl(FormMode, AbstractBaseController.FormModeEnum.VM_NONE);
    }

    @Column(name = "ExecuteQuery")
    public Boolean isExecuteQuery() {
        // When unset, the query runs if an id or a where clause is present. For example, Id=5
        // gives true, and Id and Where both null give false.
        return U.nvl(ExecuteQuery, Id != null || Where != null);
    }
    
    protected final void initFrom(PShowTrmlistBase obj) {
        // Only fields declared in this class are copied, not subclass fields. The copy is shallow.
        Field[] declaredFields = PShowTrmlistBase.class.getDeclaredFields();
        for (Field fld : declaredFields) {
            try {
                fld.set(this, fld.get(obj));
            } catch (IllegalArgumentException | IllegalAccessException | SecurityException ex) {
                // Reflection failures are rethrown unchecked, so a partial copy never passes
                // silently.
                throw new RuntimeException(ex);
            }
        }
    }

}
