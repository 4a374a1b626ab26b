package ru.dorrara.fx.form.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableColumn;
import javafx.util.Pair;

import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.renderer.CellEditorInfo;
import ru.dorrara.fx.form.controls.renderer.Colorizer;
import ru.dorrara.fx.form.controls.renderer.IColoredCell;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.utils.ConsumerWithException;

/**
 * A table column of the property its id names ({@code NAME} or {@code TABLE$NAME}). Its cells
 * show their value's text (through a list of value/text pairs where it has one), dressed by the
 * column's colorizers (the first that answers for a row) and then by its renderer. It can name the
 * choice list its values are picked from, and an editable column of flags lets the user check
 * them, each change handed to the column's commit at once.
 */
public class JInvTableColumn<S, T> extends TableColumn<S, T> {

    private final List<Function<IColoredCell<S>, Colorizer>> colorizers = new ArrayList<>();
    private String lovClassName;
    private String fieldName;
    private Supplier<? extends List<? extends Pair<?, String>>> factoryList;

    public JInvTableColumn() {
        // Each of the default factory, setCellRenderer and setUserCommit replaces the cell
        // factory, so only the one set last takes effect.
        setCellFactory(c -> new JInvTableCell<>());
    }

    public JInvTableColumn(String text) {
        this();
        setText(text);
    }

    /** The property the column shows: set explicitly, else the one its id names. */
    public String getFieldName() {
        return fieldName != null ? fieldName : Controls.idProperty(getId());
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** The choice list ({@code ILov} class) that the table's filter offers for this column. */
    public void setLovClassName(String lovClassName) {
        this.lovClassName = lovClassName;
    }

    public String getLovClassName() {
        return lovClassName;
    }

    /** Cells show their value's text, then the renderer dresses them. */
    public void setCellRenderer(BiConsumer<JInvTableCell<S, T>, T> renderer) {
        setCellFactory(c -> new JInvTableCell<>(renderer));
    }

    /** Adds a colorizer: for a cell, the colours it is dressed in, or null where it doesn't answer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addColor(Function<? extends IColoredCell<? super S>, Colorizer> colorizer) {
        // Colorizers are asked in the order they were added.
        colorizers.add((Function) colorizer);
        // Cells already shown are redrawn with the new colorizer.
        if (getTableView() != null)
            getTableView().refresh();
    }

    /** Dresses the cell by the first colorizer that answers for it. */
    public void colorize(JInvTableCell<S, T> cell) {
        for (Function<IColoredCell<S>, Colorizer> f : colorizers) {
            Colorizer c = f.apply(cell);
            if (c != null) {
                // The colorizer is told whether the cell's row is selected, so it can dress a
                // selected row differently.
                c.apply(cell, cell.getTableRow() != null && cell.getTableRow().isSelected());
                return;
            }
        }
    }

    /** The value/text pairs the cells show values as (a value not among them shows as itself). */
    public void setFactoryList(Supplier<? extends List<? extends Pair<?, String>>> factoryList) {
        this.factoryList = factoryList;
        if (getTableView() != null)
            getTableView().refresh();
    }

    /** The text a cell shows for a value. */
    public String format(T value) {
        // The list is fetched again for each cell painted, and the first pair whose key equals the
        // value gives the text. A null value skips the list.
        if (factoryList != null && value != null)
            for (Pair<?, String> p : factoryList.get())
                if (Objects.equals(p.getKey(), value))
                    return p.getValue();
        return Controls.format(value);
    }

    /**
     * Cells of a flag column show check boxes the user may change while the column is editable;
     * the row takes the new value and the commit gets it at once. Where the commit fails, the
     * row gets its old value back and the user is told why.
     */
    @SuppressWarnings("unchecked")
    public void setUserCommit(ConsumerWithException<CellEditorInfo<S, T>> commit) {
        setCellFactory(c -> new JInvTableCell<S, T>() {
            private final CheckBox box = new CheckBox();
            {
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                box.setOnAction(e -> {
                    S row = getPojo();
                    T old = getItem();
                    // The column's values must be Boolean, since the cast is unchecked here.
                    T now = (T) (Boolean) box.isSelected();
                    try {
                        // The row takes the new value before the commit, so the commit sees the
                        // row already changed.
                        setRowValue(row, now);
                        commit.accept(new CellEditorInfo<>(row, JInvTableColumn.this, old, now));
                    } catch (Exception ex) {
                        // The row gets its old value back. A failure without a message is shown as
                        // the exception's text.
                        setRowValue(row, old);
                        Alerts.error(getScene() == null ? null : getScene().getWindow(), ex.getMessage() != null ? ex.getMessage() : ex.toString());
                    }
                    // The refresh runs in both cases, so after a failed commit the box shows the
                    // row's old value again.
                    getTableView().refresh();
                });
            }

            @Override protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                box.setSelected(Boolean.TRUE.equals(item));
                // The box can be changed only while the cell, the column and the table are all
                // editable.
                box.setDisable(!isEditable() || !JInvTableColumn.this.isEditable() || !getTableView().isEditable());
                // Empty rows show no box.
                setGraphic(empty ? null : box);
            }
        });
    }

    /** Sets the column's property of the row. */
    private void setRowValue(S row, T value) {
        // The setter is looked up by the row's runtime class and the column's field name.
        EntityMetadataFactory.getEntityMetaData(row.getClass()).getProperty(getFieldName()).invokeSetter(row, value);
    }
}
