package ru.dorrara.bicomp.control;

import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;

import ru.dorrara.bicomp.util.DataLinkUtil;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;

/**
 * The work of a detail table: its data set of the row class, linked to the master's data set by
 * the class's {@code @PrimaryKeyJoinColumn}s (detail column = master's referenced column), new
 * rows keyed to the master's current row, and the rows an edit form has stored put into the table.
 */
public abstract class AbstractDetailTableController<T> implements IDetailTableController<T> {

    private final JInvTable<T> table;
    private final Class<T> rowClass;
    private IDataSetLink<?> link;
    private DSFXAdapter<?> master;

    protected AbstractDetailTableController(JInvTable<T> table, Class<T> rowClass) {
        this.table = table;
        this.rowClass = rowClass;
    }

    /** Binds the table to a new data set of the row class and links it to the master's. */
    public void init(DSFXAdapter<?> dsfxMasterTable, boolean autoRequery) throws Exception {
        this.master = dsfxMasterTable;
        // The detail data set uses the master's task context and is made here, so the link is null
        // until init runs.
        SQLDataSet<T> ds = new XXIDataSet<>(dsfxMasterTable.getDataSet().getTaskContext(), rowClass);
        DSFXAdapter.bind(ds, table);
        // setAutoRequery and getDataSetLink need this link, so init must come first.
        link = DataLinkUtil.linkDataSet(dsfxMasterTable.getDataSet(), ds, autoRequery);
    }

    @Override
    public void init(DSFXAdapter<?> dsfxMasterTable, JInvToolBar toolBar, boolean autoRequery) throws Exception {
        init(dsfxMasterTable, autoRequery);
        if (toolBar != null)
            table.setToolBar(toolBar);
    }

    /** Follows the master while on; turned on, the table is read for the master's current row at once. */
    @Override
    public void setAutoRequery(boolean auto) {
        link.setAutoRequery(auto);
        if (auto)
            table.executeQuery();
    }

    @Override
    public Class<T> getRowClass() {
        return rowClass;
    }

    @Override
    public JInvTable<T> getTableView() {
        return table;
    }

    @Override
    public IDataSetLink<?> getDataSetLink() {
        return link;
    }

    /** The master's adapter. */
    public DSFXAdapter<?> getMasterAdapter() {
        return master;
    }

    /**
     * A new row of the row class; {@code linked}: with its join columns set from the master's
     * current row.
     */
    protected T newPojo(boolean linked) {
        T row = EntitySelectBuilder.newRow(rowClass);
        // Before init there is no master, so even a linked row gets no join columns.
        Object masterRow = master == null ? null : master.getDataSet().getCurrentRow();
        if (linked && masterRow != null)
            for (PrimaryKeyJoinColumn jc : joinColumns(rowClass)) {
                EntitySelectBuilder.Property from = property(masterRow.getClass(), jc.referencedColumnName());
                EntitySelectBuilder.Property to = property(rowClass, jc.name());
                // A join column with no matching property on either side is skipped; that field
                // keeps the value newRow gave it.
                if (from != null && to != null)
                    to.set(row, from.get(masterRow));
            }
        return row;
    }

    /**
     * After an edit form of a row closes: with OK, the row inserted, changed or deleted goes into
     * (or out of) the table as the form's mode says.
     */
    protected void doOperationResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<T> ctrl) {
        // Cancel or any other result leaves the table as it is.
        if (ok != AbstractBaseController.FormReturnEnum.RET_OK)
            return;
        SQLDataSet<T> ds = table.getDataSetAdapter().getDataSet();
        switch (ctrl.getFormMode()) {
            case VM_INS -> ds.insertRow(ctrl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
            case VM_EDIT -> ds.updateCurrentRow(ctrl.getDataObject());
            // The removed row is the table's current one, so it must still be the row the form
            // deleted.
            case VM_DEL -> ds.removeCurrentRow();
            default -> { }
        }
    }

    /** The join columns of a detail class, from {@code @PrimaryKeyJoinColumns} or a single {@code @PrimaryKeyJoinColumn}. */
    static PrimaryKeyJoinColumn[] joinColumns(Class<?> detail) {
        // The nearest class in the superclass chain that has either annotation wins. On one class,
        // @PrimaryKeyJoinColumns is read first and a single @PrimaryKeyJoinColumn there is
        // ignored. With neither annotation the result is an empty array, never null.
        for (Class<?> c = detail; c != null; c = c.getSuperclass()) {
            PrimaryKeyJoinColumns many = c.getAnnotation(PrimaryKeyJoinColumns.class);
            if (many != null)
                return many.value();
            PrimaryKeyJoinColumn one = c.getAnnotation(PrimaryKeyJoinColumn.class);
            if (one != null)
                return new PrimaryKeyJoinColumn[]{one};
        }
        return new PrimaryKeyJoinColumn[0];
    }

    /** The property of a class stored in a column (by column name, else by property name). */
    static EntitySelectBuilder.Property property(Class<?> cls, String column) {
        // The column name is matched ignoring case, and the first match in the map's order wins.
        // Failing that, the map is looked up by the upper-cased name: "cbic" finds a property
        // stored in CBIC or, if none is, the one keyed CBIC.
        return EntitySelectBuilder.properties(cls).values().stream()
                .filter(p -> p.getColumnName().equalsIgnoreCase(column)).findFirst()
                .orElse(EntitySelectBuilder.properties(cls).get(column.toUpperCase()));
    }
}
