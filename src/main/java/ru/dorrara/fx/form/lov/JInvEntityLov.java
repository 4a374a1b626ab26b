package ru.dorrara.fx.form.lov;

import java.util.function.BiConsumer;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * A choice list shown as a dialog with a table of the rows offered, a column for each property;
 * the text typed keeps the rows whose value starts with it. OK (or a double click) chooses the
 * current row.
 */
public class JInvEntityLov<T, K> extends AbstractEntityLovBase<T, K> {

    private String title;

    public JInvEntityLov(Class<T> entityClass) {
        super(entityClass);
    }

    public JInvEntityLov(Class<T> entityClass, String valueColumnName) {
        super(entityClass, valueColumnName);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<K>> callback) {
        SQLDataSet<T> ds = createDataSet();
        filterByValue(ds, getChoiceFilter(), getValueColumnName(), filterString);
        JInvTable<T> table = new JInvTable<>();
        DSFXAdapter.bind(ds, table, null, true);
        try {
            ds.executeQuery();
        } catch (DataSetException ex) {
            Alerts.error(vc == null ? null : vc.getStage(), ex.getMessage());
            return;
        }
        Dialog<ButtonType> d = new Dialog<>();
        d.setTitle(title);
        d.setResizable(true);
        if (vc != null && vc.getStage() != null)
            d.initOwner(vc.getStage());
        d.getDialogPane().setContent(table);
        d.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        d.getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(ds.currentRowProperty().isNull());
        table.setOnMouseClicked(e -> {
            if (e.getClickCount() == 2 && ds.getCurrentRow() != null)
                d.setResult(ButtonType.OK);
        });
        d.setOnHidden(e -> {
            boolean ok = d.getResult() == ButtonType.OK;
            if (ok)
                setEntityValue(ds.getCurrentRow());
            callback.accept(ok, this);
        });
        d.show();
    }
}
