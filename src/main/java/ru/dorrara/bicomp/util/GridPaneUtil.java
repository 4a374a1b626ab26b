package ru.dorrara.bicomp.util;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

/** Rows of a grid pane put in and taken out while the form runs. */
public final class GridPaneUtil {

    private GridPaneUtil() {
    }

    /** Makes an empty row at the index: the nodes from that row on move one row down. */
    public static void insertRow(GridPane grid, int row) {
        // A node with no row index counts as row 0, as GridPane places it. Nodes at the index or
        // below it move down one row.
        for (Node n : grid.getChildren()) {
            int r = rowOf(n);
            if (r >= row)
                GridPane.setRowIndex(n, r + 1);
        }
        // A constraint is added only when the grid has some and the index lies within them or just
        // past the end. With 3 constraints, row 3 appends one and row 5 adds none. A grid without
        // constraints keeps none.
        if (row <= grid.getRowConstraints().size() && !grid.getRowConstraints().isEmpty())
            grid.getRowConstraints().add(row, new javafx.scene.layout.RowConstraints());
    }

    /** Takes out the row at the index with its nodes: the nodes below move one row up. */
    public static void deleteRow(GridPane grid, Integer row) {
        // A null row means row 0, the row GridPane gives a node with no index.
        int at = row == null ? 0 : row;
        // The row's nodes go first, so the shift below moves only the nodes that are left.
        grid.getChildren().removeIf(n -> rowOf(n) == at);
        for (Node n : grid.getChildren()) {
            int r = rowOf(n);
            if (r > at)
                GridPane.setRowIndex(n, r - 1);
        }
        // A constraint is removed only where one exists for that row.
        if (at < grid.getRowConstraints().size())
            grid.getRowConstraints().remove(at);
    }

    /**
     * The width of the column: the widest of the nodes that lie in it alone (no column span), as
     * they are laid out; follows their widths.
     */
    public static DoubleBinding columnWidthProperty(GridPane grid, int column) {
        List<Region> cells = new ArrayList<>();
        for (Node n : grid.getChildren()) {
            Integer c = GridPane.getColumnIndex(n);
            Integer span = GridPane.getColumnSpan(n);
            // A null column index counts as column 0. Spanning nodes and nodes that are not
            // regions are left out, since their width is not this column's alone.
            if ((c == null ? 0 : c) == column && (span == null || span == 1) && n instanceof Region)
                cells.add((Region) n);
        }
        Observable[] deps = cells.stream().map(Region::widthProperty).toArray(Observable[]::new);
        // The binding follows the widths of the cells found now; nodes added to the column later
        // are not followed. No cells give 0.
        return Bindings.createDoubleBinding(() -> cells.stream().mapToDouble(Region::getWidth).max().orElse(0), deps);
    }

    private static int rowOf(Node n) {
        Integer r = GridPane.getRowIndex(n);
        return r == null ? 0 : r;
    }
}
