package ru.dorrara.bicomp.control;

import java.util.function.Function;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;

import ru.dorrara.fx.form.controls.renderer.JInvTableCell;

/**
 * A note on a table cell: a red corner mark and a tooltip whose text is computed from the cell's
 * row when it shows (with a title line where one is given). Cells are reused for other rows, so a
 * renderer installs the note for rows that have one and removes it for the others.
 */
public final class TableCellNotifyController {

    /** The style class of a cell with a note. */
    public static final String STYLE_CLASS = "cell-notify";

    private TableCellNotifyController() {
    }

    /** Puts a note on the cell, its text what {@code text} gives for the cell's row. */
    public static <S> void install(JInvTableCell<S, ?> cell, Function<S, String> text) {
        install(cell, text, null);
    }

    /** Puts a note on the cell with a title line and the text that {@code text} gives for the cell's row. */
    public static <S> void install(JInvTableCell<S, ?> cell, Function<S, String> text, String title) {
        Tooltip tip = new Tooltip();
        tip.setWrapText(true);
        tip.setMaxWidth(600);
        // The text is computed each time the tooltip shows, from the row the cell holds then,
        // since cells are reused.
        tip.setOnShowing(e -> {
            S row = cell.getTableRow() == null ? null : cell.getTableRow().getItem();
            String t = row == null ? null : text.apply(row);
            // With a title and no row text only the title shows. With neither, the tooltip has no
            // text.
            tip.setText(title == null ? t : t == null ? title : title + "\n" + t);
        });
        cell.setTooltip(tip);
        // Installing on a cell again adds the style class only once; the new tooltip replaces the
        // earlier one.
        if (!cell.getStyleClass().contains(STYLE_CLASS))
            cell.getStyleClass().add(STYLE_CLASS);
        // A cell that already has a graphic keeps it and gets no mark.
        if (cell.getGraphic() == null) {
            Polygon mark = new Polygon(0, 0, 6, 0, 0, 6);
            mark.setFill(Color.RED);
            // in the cell's top left corner, taking no room from its text (which starts where the mark would)
            mark.translateXProperty().bind(mark.layoutXProperty().negate());
            mark.translateYProperty().bind(mark.layoutYProperty().negate());
            cell.setGraphic(mark);
            cell.setContentDisplay(ContentDisplay.LEFT);
            // The negative gap equals the mark's width of 6, so the text starts where it would
            // without a graphic.
            cell.setGraphicTextGap(-6);
        }
    }

    /** Takes the note (if any) off the cell. */
    public static void remove(JInvTableCell<?, ?> cell) {
        // Only cells that carry the style class are changed.
        if (cell.getStyleClass().remove(STYLE_CLASS)) {
            cell.setTooltip(null);
            // Only a Polygon graphic is taken off; any other graphic stays.
            if (cell.getGraphic() instanceof Polygon)
                cell.setGraphic(null);
        }
    }
}
