package ru.dorrara.fx.form.controls;

import java.util.function.BiConsumer;

import javafx.scene.control.TableColumn;

import ru.dorrara.fx.form.controls.renderer.JInvTableCell;

/**
 * A table column that can dress its cells (a renderer called with each cell and its value) and
 * can name the choice list that its values are picked from.
 */
public class JInvTableColumn<S, T> extends TableColumn<S, T> {

    private String lovClassName;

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
}
