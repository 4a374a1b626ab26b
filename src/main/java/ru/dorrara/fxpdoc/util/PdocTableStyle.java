/*
 * Collects the style class names and stylesheet URL for document tables, plus five shared cell
 * Colorizers in green, gray, cyan, magenta and red, each created lazily by its own holder class.
 */
package ru.dorrara.fxpdoc.util;

import javafx.scene.paint.Color;

import ru.dorrara.fx.form.controls.renderer.Colorizer;

public class PdocTableStyle {

    /**
     * Style class name strings. The two _ROW names are kept apart from the five cell-colour names.
     */
    public static final String RED = "pdoc-red-style";
    public static final String MAGENTA = "pdoc-magenta-style";
    public static final String CYAN = "pdoc-cyan-style";
    public static final String GREEN = "pdoc-green-style";
    public static final String GRAY = "pdoc-gray-style";

    public static final String RED_ROW = "pdoc-red-row-style";
    public static final String CYAN_ROW = "pdoc-cyan-row-style";

    /**
     * Resolves css/PdocTableStyle.css relative to this class's package and returns its URL as a
     * string. If the resource is absent, getResource returns null and toExternalForm throws
     * NullPointerException.
     */
    public static String getStylesheet() {
        return PdocTableStyle.class.getResource("css/PdocTableStyle.css").toExternalForm();
    }

    /**
     * Holder class: its Colorizer is built only when getGreenCellCologizer first touches it, and
     * JVM class initialization makes that happen exactly once, even across threads. The other four
     * holders work the same way.
     */
    private static class GreenCellCologizer {

        /**
         * Each colorizer pairs a dark shade with white and a lighter shade with black.
         */
        private static final Colorizer INSTANCE = new Colorizer(Color.FORESTGREEN, Color.WHITE,
                Color.MEDIUMSEAGREEN, Color.BLACK);
    }

    private static class RedCellCologizer {

        private static final Colorizer INSTANCE = new Colorizer(Color.FIREBRICK, Color.WHITE,
                Color.LIGHTCORAL, Color.BLACK);
    }

    private static class MagentaCellCologizer {

        private static final Colorizer INSTANCE = new Colorizer(Color.DARKMAGENTA, Color.WHITE,
                Color.PLUM, Color.BLACK);
    }

    private static class CyanCellCologizer {

        private static final Colorizer INSTANCE = new Colorizer(Color.TEAL, Color.WHITE,
                Color.LIGHTSEAGREEN, Color.BLACK);
    }

    private static class GrayCellCologizer {

        private static final Colorizer INSTANCE = new Colorizer(Color.LIGHTSLATEGRAY, Color.WHITE,
                Color.DARKGREY, Color.BLACK);
    }

    /**
     * Every call returns the same shared instance, never a fresh one.
     */
    public static Colorizer getGreenCellCologizer() {
        return GreenCellCologizer.INSTANCE;
    }

    public static Colorizer getGrayCellCologizer() {
        return GrayCellCologizer.INSTANCE;
    }

    public static Colorizer getCyanCellCologizer() {
        return CyanCellCologizer.INSTANCE;
    }

    public static Colorizer getMagentaCellCologizer() {
        return MagentaCellCologizer.INSTANCE;
    }

    public static Colorizer getRedCellCologizer() {
        return RedCellCologizer.INSTANCE;
    }

}
