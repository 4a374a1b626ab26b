package ru.dorrara.fx.form.lov;

import java.util.function.BiConsumer;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.IParameters;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.tc.TaskContext;

/**
 * A choice list shown as a dialog with a table of the rows offered, a column for each property;
 * the text typed keeps the rows whose value starts with it (unless the list skips it). OK (or a
 * double click) chooses the current row.
 */
public class JInvEntityLov<T, K> extends AbstractEntityLovBase<T, K> {

    public JInvEntityLov(Class<T> entityClass) {
        super(entityClass);
    }

    public JInvEntityLov(Class<T> entityClass, String valueColumnName) {
        super(entityClass, valueColumnName);
    }

    /**
     * A list of the class named (an {@link AbstractLovBase} with a constructor without
     * arguments), reading in the session given and bound with the parameters given (each where
     * not null).
     */
    public static AbstractLovBase<?> generateLov(String className, TaskContext taskContext, IParameters parameters) throws ClassNotFoundException {
        AbstractLovBase<?> lov;
        try {
            // A class that is not an AbstractLovBase throws ClassCastException.
            lov = (AbstractLovBase<?>) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            // ClassNotFoundException passes through as declared. Other failures (no constructor
            // without arguments, an abstract class, a constructor that throws) become
            // IllegalArgumentException.
            if (ex instanceof ClassNotFoundException)
                throw (ClassNotFoundException) ex;
            throw new IllegalArgumentException(className + ": " + ex, ex);
        }
        // Only entity lists take the session and parameters; other lists are returned as built.
        if (lov instanceof AbstractEntityLovBase) {
            if (taskContext != null)
                ((AbstractEntityLovBase<?, ?>) lov).setTaskContext(taskContext);
            if (parameters != null)
                ((AbstractEntityLovBase<?, ?>) lov).setParameters(parameters);
        }
        return lov;
    }

    /**
     * A list of the entity class named, for a view: {@code <JInvEntityLov fx:value="<entity class>"/>}
     * inside a field's {@code <LOV>}.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static JInvEntityLov<?, ?> valueOf(String entityClassName) throws ClassNotFoundException {
        return new JInvEntityLov(Class.forName(entityClassName));
    }

    @Override public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<K>> callback) {
        // When the list skips the text typed, it opens with all rows offered.
        SQLDataSet<T> ds = createDataSet(isSkipFilterString() ? null : filterString, null);
        JInvTable<T> table = new JInvTable<>();
        // The table is bound before the query, so the rows appear as they are read.
        DSFXAdapter.bind(ds, table, null, true);
        try {
            ds.executeQuery();
        } catch (DataSetException ex) {
            Alerts.error(vc == null ? null : vc.getStage(), ex.getMessage());
            // On a query error the dialog never opens and the callback is not called.
            return;
        }
        Dialog<ButtonType> d = new Dialog<>();
        d.setTitle(getTitle());
        d.setResizable(true);
        if (vc != null && vc.getStage() != null)
            d.initOwner(vc.getStage());
        d.getDialogPane().setContent(table);
        d.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // OK stays disabled while there is no current row, so an OK result always has a row.
        d.getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(ds.currentRowProperty().isNull());
        table.setOnMouseClicked(e -> {
            if (e.getClickCount() == 2 && ds.getCurrentRow() != null)
                d.setResult(ButtonType.OK);
        });
        // This handler runs however the dialog closes. Cancel or closing the window gives a result
        // other than OK, so the callback gets false and the chosen row is kept.
        d.setOnHidden(e -> {
            boolean ok = d.getResult() == ButtonType.OK;
            if (ok)
                setEntityValue(ds.getCurrentRow());
            callback.accept(ok, this);
        });
        // show() does not wait, so the choice arrives only through the callback.
        d.show();
    }
}
