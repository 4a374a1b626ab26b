package ru.dorrara.fx.form.controls.renderer;

import java.util.Locale;

import javafx.scene.control.Cell;
import javafx.scene.paint.Color;

/**
 * How a table cell is dressed: background and text colours (others while its row is selected)
 * and text styles. A null colour leaves the cell's own.
 */
public class Colorizer {

    /** A style of a cell's text. */
    public enum TextStyle { BOLD, ITALIC, UNDERLINE, STRIKETHROUGH }

    private final Color background;
    private final Color foreground;
    private final Color selectedBackground;
    private final Color selectedForeground;
    private final TextStyle[] textStyles;

    public Colorizer(Color background, Color foreground, Color selectedBackground, Color selectedForeground) {
        this(background, foreground, selectedBackground, selectedForeground, new TextStyle[0]);
    }

    /** Colours that stay while the row is selected. */
    public Colorizer(Color background, Color foreground, TextStyle[] textStyles) {
        // The selected colours are the same as the plain ones.
        this(background, foreground, background, foreground, textStyles);
    }

    public Colorizer(Color background, Color foreground, Color selectedBackground, Color selectedForeground, TextStyle[] textStyles) {
        this.background = background;
        this.foreground = foreground;
        this.selectedBackground = selectedBackground;
        this.selectedForeground = selectedForeground;
        // A null array means no text styles.
        this.textStyles = textStyles == null ? new TextStyle[0] : textStyles;
    }

    /** The inline style a cell takes, selected or not. */
    public String getStyle(boolean selected) {
        StringBuilder sb = new StringBuilder();
        // A null colour writes no rule, so the cell keeps its stylesheet's colour.
        Color bg = selected ? selectedBackground : background, fg = selected ? selectedForeground : foreground;
        if (bg != null)
            sb.append("-fx-background-color: ").append(web(bg)).append(";");
        if (fg != null)
            sb.append("-fx-text-fill: ").append(web(fg)).append(";");
        // Styles are written in array order; a repeated one is written twice, which does no harm.
        for (TextStyle s : textStyles)
            sb.append(s == TextStyle.BOLD ? "-fx-font-weight: bold;" : s == TextStyle.ITALIC ? "-fx-font-style: italic;"
                    : s == TextStyle.UNDERLINE ? "-fx-underline: true;" : "-fx-strikethrough: true;");
        return sb.toString();
    }

    /** Dresses the cell. */
    public void apply(Cell<?> cell, boolean selected) {
        // This replaces the cell's whole inline style, so any earlier one is lost.
        cell.setStyle(getStyle(selected));
    }

    private static String web(Color c) {
        // Opaque red gives "rgba(255,0,0,1.000)". Locale.ROOT keeps a point in the opacity, which
        // a comma locale would break for CSS.
        return String.format(Locale.ROOT, "rgba(%d,%d,%d,%.3f)", Math.round(c.getRed() * 255), Math.round(c.getGreen() * 255),
                Math.round(c.getBlue() * 255), c.getOpacity());
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }
}
