package ru.dorrara.fx.form.controls.renderer;

/**
 * A table cell being dressed: the row it shows and its value.
 */
public interface IColoredCell<S> {

    /** The row (entity) the cell is in. */
    S getPojo();

    /** The cell's value. */
    Object getCellValue();

    /** The property its column shows. */
    String getFieldName();
}
