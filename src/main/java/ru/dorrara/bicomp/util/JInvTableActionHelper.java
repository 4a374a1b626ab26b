package ru.dorrara.bicomp.util;

import java.util.function.Supplier;

import javafx.stage.Stage;

import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.db.entity.DBReturningValue;
import ru.dorrara.fx.form.AbstractBaseController.FormModeEnum;
import ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * Gives a table the standard actions on its rows through an editor form: create (a new row, or a
 * copy of the current one less the values the database fills), view, update and delete, each in a
 * modal editor; what the editor stored is put into the table's data set.
 */
public final class JInvTableActionHelper {

    private JInvTableActionHelper() {
    }

    /** New rows are made by the row class's constructor. */
    public static <T> void create(JInvTable<T> table, Class<? extends JInvFXFormController<T>> editor) {
        create(table, editor, () -> EntitySelectBuilder.newRow(table.getDataSetAdapter().getDataSet().getRowClass()));
    }

    /** New rows come from the factory; where it gives none, no editor opens. */
    public static <T> void create(JInvTable<T> table, Class<? extends JInvFXFormController<T>> editor, Supplier<T> newRow) {
        SQLDataSet<T> ds = table.getDataSetAdapter().getDataSet();
        table.setAction(ActionTypeEnum.CREATE, e -> open(table, editor, newRow.get(), FormModeEnum.VM_INS));
        table.setAction(ActionTypeEnum.CREATE_BY, e -> open(table, editor, copy(ds), FormModeEnum.VM_INS));
        table.setAction(ActionTypeEnum.VIEW, e -> open(table, editor, ds.getCurrentRow(), FormModeEnum.VM_SHOW));
        table.setAction(ActionTypeEnum.UPDATE, e -> open(table, editor, ds.getCurrentRow(), FormModeEnum.VM_EDIT));
        table.setAction(ActionTypeEnum.DELETE, e -> open(table, editor, ds.getCurrentRow(), FormModeEnum.VM_DEL));
    }

    /** The current row's values in a new row, less those the database fills on insert. */
    private static <T> T copy(SQLDataSet<T> ds) {
        return ds.getCurrentRow() == null ? null : EntitySelectBuilder.copy(ds.getCurrentRow(), p -> {
            DBReturningValue rv = p.getAnnotation(DBReturningValue.class);
            return rv == null || !rv.insert();
        });
    }

    private static <T> void open(JInvTable<T> table, Class<? extends JInvFXFormController<T>> editor, T row, FormModeEnum mode) {
        if (row == null)
            return;
        SQLDataSet<T> ds = table.getDataSetAdapter().getDataSet();
        new FXFormLauncher<>(ds.getTaskContext(), new ViewContext((Stage) table.getScene().getWindow()), editor)
                .dataObject(row)
                .dialogMode(mode)
                .modal(true)
                .callback((ret, ctl) -> {
                    if (ret == FormReturnEnum.RET_OK) {
                        if (mode == FormModeEnum.VM_INS)
                            ds.insertRow(ctl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
                        else if (mode == FormModeEnum.VM_EDIT)
                            ds.updateCurrentRow(ctl.getDataObject());
                        else if (mode == FormModeEnum.VM_DEL)
                            ds.removeCurrentRow();
                    }
                    table.requestFocus();
                })
                .show();
    }
}
