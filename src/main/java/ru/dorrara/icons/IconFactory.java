package ru.dorrara.icons;

import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import ru.dorrara.icons.enums.IconSize;
import ru.dorrara.icons.enums.TTFChar;

/**
 * Makes the nodes that show glyphs: a label whose text is the glyph's character.
 */
public final class IconFactory {

    /** The style class of every glyph label. */
    public static final String STYLE_CLASS = "glyph-icon";

    private IconFactory() {
    }

    /** A label showing the glyph in the label's own font size and colour. */
    public static Label getLabel(TTFChar glyph) {
        Label l = new Label(glyph.getText());
        l.getStyleClass().add(STYLE_CLASS);
        return l;
    }

    /** A label showing the glyph in the size and colour given (null: the label's own). */
    public static Label getLabel(TTFChar glyph, IconSize size, Color color) {
        Label l = getLabel(glyph);
        if (size != null)
            l.setFont(Font.font(size.getSize()));
        if (color != null)
            l.setTextFill(color);
        return l;
    }
}
