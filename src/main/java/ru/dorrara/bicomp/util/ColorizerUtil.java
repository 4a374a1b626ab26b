package ru.dorrara.bicomp.util;

import java.util.function.Function;

import javafx.scene.paint.Color;

import ru.dorrara.fx.form.controls.renderer.Colorizer;
import ru.dorrara.fx.form.controls.renderer.IColoredCell;

/** Colorizers of table cells from values of their rows. */
public final class ColorizerUtil {

    private ColorizerUtil() {
    }

    /**
     * Dresses a cell in the background colour that its row gives: a colour name or {@code #RRGGBB}
     * (a number: {@code 0xRRGGBB}); a row that gives none leaves the cell as it is.
     */
    public static <V, S> Function<IColoredCell<S>, Colorizer> createCellColorizer(Function<S, V> color) {
        return cell -> {
            S row = cell.getPojo();
            V v = row == null ? null : color.apply(row);
            // A blank text counts as no colour, like null.
            if (v == null || v.toString().isBlank())
                return null;
            // A number is taken as 0xRRGGBB, and bits above the lowest 24 are dropped. For
            // example, 0x336699 gives red 51, green 102, blue 153. A name Color.web does not know
            // makes it throw.
            Color c = v instanceof Number ? Color.rgb((((Number) v).intValue() >> 16) & 0xFF, (((Number) v).intValue() >> 8) & 0xFF, ((Number) v).intValue() & 0xFF)
                    : Color.web(v.toString().trim());
            return new Colorizer(c, null, null, null);
        };
    }
}
