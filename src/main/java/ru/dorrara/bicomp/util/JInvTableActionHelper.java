package ru.dorrara.bicomp.util;

import java.util.Map;
import java.util.function.Supplier;

import javafx.stage.Stage;

import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.db.entity.DBReturningValue;
import ru.dorrara.fx.form.AbstractBaseController.FormModeEnum;
import ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * Gives a table the standard actions on its rows through an editor form: create (a new row, or a
 * copy of the current one less the values the database fills), view, update and delete, each in a
 * modal editor; what the editor stored is put into the table's data set.
 */
public final class JInvTableActionHelper<T> {

    private final JInvTable<T> table;
    private final Class<? extends JInvFXFormController<T>> editor;
    private Supplier<? extends Map<String, Object>> propertiesInitializer;

    private JInvTableActionHelper(JInvTable<T> table, Class<? extends JInvFXFormController<T>> editor) {
        this.table = table;
        this.editor = editor;
    }

    /** New rows are made by the row class's constructor. */
    public static <T> JInvTableActionHelper<T> create(JInvTable<T> table, Class<? extends JInvFXFormController<T>> editor) {
        // The row class is read each time the create action runs.
        return create(table, editor, () -> EntitySelectBuilder.newRow(table.getDataSetAdapter().getDataSet().getRowClass()));
    }

    /** New rows come from the factory; where it gives none, no editor opens. */
    public static <T> JInvTableActionHelper<T> create(JInvTable<T> table, Class<? extends JInvFXFormController<T>> editor, Supplier<T> newRow) {
        JInvTableActionHelper<T> h = new JInvTableActionHelper<>(table, editor);
        SQLDataSet<T> ds = table.getDataSetAdapter().getDataSet();
        // Each action reads the current row when it fires, not when it is set.
        table.setAction(ActionTypeEnum.CREATE, e -> h.open(newRow.get(), FormModeEnum.VM_INS));
        // With no current row, the copy is null and no editor opens.
        table.setAction(ActionTypeEnum.CREATE_BY, e -> h.open(copy(ds), FormModeEnum.VM_INS));
        table.setAction(ActionTypeEnum.VIEW, e -> h.open(ds.getCurrentRow(), FormModeEnum.VM_SHOW));
        table.setAction(ActionTypeEnum.UPDATE, e -> h.open(ds.getCurrentRow(), FormModeEnum.VM_EDIT));
        table.setAction(ActionTypeEnum.DELETE, e -> h.open(ds.getCurrentRow(), FormModeEnum.VM_DEL));
        return h;
    }

    /** Gives the table the action that drops all its rows ({@link #doOperationClear}). */
    public void initActionClear() {
        // The clear action is not set by create; it must be asked for here.
        table.setAction(ActionTypeEnum.CLEAR, e -> doOperationClear(table));
    }

    /** The properties each editor is opened with, asked for as it opens. */
    public void setPropertiesInitializer(Supplier<? extends Map<String, Object>> propertiesInitializer) {
        // The supplier is called each time an editor opens, so each editor gets its own
        // properties. With none set, the editor opens with no properties.
        this.propertiesInitializer = propertiesInitializer;
    }

    /** The current row's values in a new row, less those the database fills on insert. */
    private static <T> T copy(SQLDataSet<T> ds) {
        return ds.getCurrentRow() == null ? null : EntitySelectBuilder.copy(ds.getCurrentRow(), p -> {
            DBReturningValue rv = p.getAnnotation(DBReturningValue.class);
            // A property is copied unless it is marked as returned by the database on insert;
            // those are left for the database to fill.
            return rv == null || !rv.insert();
        });
    }

    private void open(T row, FormModeEnum mode) {
        // With no row, nothing opens: an empty table, or a factory that gave none.
        if (row == null)
            return;
        SQLDataSet<T> ds = table.getDataSetAdapter().getDataSet();
        // The table must be shown in a Stage: that window owns the modal editor.
        new FXFormLauncher<>(ds.getTaskContext(), new ViewContext((Stage) table.getScene().getWindow()), editor)
                .initProperties(propertiesInitializer == null ? null : propertiesInitializer.get())
                .dataObject(row)
                .dialogMode(mode)
                .modal(true)
                .callback((FormReturnEnum ret, JInvFXFormController<T> ctl) -> {
                    // Only OK changes the data set; any other return leaves it as it was. View
                    // mode never changes it.
                    if (ret == FormReturnEnum.RET_OK) {
                        if (mode == FormModeEnum.VM_INS)
                            ds.insertRow(ctl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
                        else if (mode == FormModeEnum.VM_EDIT)
                            ds.updateCurrentRow(ctl.getDataObject());
                        else if (mode == FormModeEnum.VM_DEL)
                            ds.removeCurrentRow();
                    }
                    // Focus returns to the table whatever the editor returned.
                    table.requestFocus();
                })
                .show();
    }

    /** Drops all the rows the table shows (of a list the form holds), after the user agreed. */
    public static <T> void doOperationClear(JInvTable<T> table) {
        // An empty table asks nothing. Otherwise the rows go only after the user answers yes.
        if (!table.getItems().isEmpty() && Alerts.yesNo(table, "Удалить все строки списка?"))
            table.getDataSetAdapter().getDataSet().clear();
    }
}
