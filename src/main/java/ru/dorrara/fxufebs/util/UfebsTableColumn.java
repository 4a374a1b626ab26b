package ru.dorrara.fxufebs.util;

import javafx.scene.control.TableColumn;

/**
 * The look of the table columns that show the identification of electronic documents: each kind
 * of column gets the width of its values and their alignment.
 */
public final class UfebsTableColumn {

    private UfebsTableColumn() {
    }

    /** Kinds of columns: the ED type (ED101…), its number (up to 9 digits), its author (the 10-digit UIS). */
    public enum TypeColumn {
        EDType(70.0, "CENTER"),
        /**
         * Numbers are right-aligned so their digits line up.
         */
        EDNo(90.0, "CENTER-RIGHT"),
        EDAuthor(100.0, "CENTER");

        private final double width;
        private final String alignment;

        TypeColumn(double width, String alignment) {
            this.width = width;
            this.alignment = alignment;
        }

        /** Gives the columns (those present) this kind's width and alignment. */
        public void applyTo(TableColumn<?, ?>... columns) {
            // Null columns are skipped, so a table missing one of the columns can still be given
            // the look.
            for (TableColumn<?, ?> c : columns)
                if (c != null) {
                    c.setPrefWidth(width);
                    // Setting the style replaces any inline style the column had before.
                    c.setStyle("-fx-alignment: " + alignment + ";");
                }
        }
    }

    /** Gives the column the look of the kind. */
    public static void configFor(TableColumn<?, ?> column, TypeColumn type) {
        type.applyTo(column);
    }
}
