package ru.dorrara.bicomp.table;

import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;

import ru.dorrara.bicomp.control.AbstractDetailTableController;
import ru.dorrara.bicomp.control.IDetailTableController;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;

/**
 * A detail table of the attributes of a document (name and value) under the table of the
 * documents. A view that declares no columns gets the standard ones.
 */
public class JInvTableTrnAttr<T extends PTrnAttr> extends JInvTable<T> {

    private IDetailTableController<T> detailTableController;

    public JInvTableTrnAttr() {
        setAccessibleText("Атрибуты");
    }

    /** The controller that links this table to its master, made for the row class given. */
    public IDetailTableController<T> createDetailTableController(Class<T> rowClass) {
        // Columns the view declares are kept, and the two standard ones go only into an empty
        // table. A second call adds none.
        if (getColumns().isEmpty())
            getColumns().setAll(List.of(
                    column("CNAME", "Атрибут"),
                    column("CVALUE", "Значение")));
        // Each call makes a new controller and replaces the one kept. The empty body only makes
        // the abstract class concrete.
        detailTableController = new AbstractDetailTableController<T>(this, rowClass) {
        };
        return detailTableController;
    }

    /** The controller made by {@link #createDetailTableController}; none before. */
    public IDetailTableController<T> getDetailTableController() {
        return detailTableController;
    }

    private JInvTableColumn<T, Object> column(String field, String text) {
        JInvTableColumn<T, Object> c = new JInvTableColumn<>(text);
        c.setId(field);
        // The field must be a property of the row's own class, which is looked up per cell, so any
        // subclass of PTrnAttr works.
        c.setCellValueFactory(cd -> new ReadOnlyObjectWrapper<>(
                EntitySelectBuilder.properties(cd.getValue().getClass()).get(field).get(cd.getValue())));
        return c;
    }
}
