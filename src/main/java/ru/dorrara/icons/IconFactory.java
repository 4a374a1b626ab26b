package ru.dorrara.icons;

import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.icons.enums.IconSize;
import ru.dorrara.icons.enums.TTFChar;

/**
 * Makes the nodes that show glyphs: a label whose text is the glyph's character, in Font Awesome's
 * font (of the package {@code org.webjars:font-awesome}, loaded once) for its glyphs.
 */
public final class IconFactory {

    /** The style class of every glyph label. */
    public static final String STYLE_CLASS = "glyph-icon";

    /**
     * Loaded once, when the class is first used, and only the family name is kept, so the size
     * passed does not matter. If the font can't be read, loadFont gives null and the class fails
     * to initialise.
     */
    private static final String FONT_AWESOME = Font.loadFont(IconFactory.class.getResourceAsStream(
            "/META-INF/resources/webjars/font-awesome/4.7.0/fonts/fontawesome-webfont.ttf"), 0).getFamily();

    private IconFactory() {
    }

    /** A label showing the glyph in the label's own font size and colour. */
    public static Label getLabel(TTFChar glyph) {
        Label l = new Label(glyph.getText());
        l.getStyleClass().add(STYLE_CLASS);
        if (glyph instanceof FontAwesome)
            l.setFont(Font.font(FONT_AWESOME, l.getFont().getSize()));
        return l;
    }

    /** A label showing the glyph in the size and colour given (null: the label's own). */
    public static Label getLabel(TTFChar glyph, IconSize size, Color color) {
        Label l = getLabel(glyph);
        if (size != null)
            l.setFont(Font.font(l.getFont().getFamily(), size.getSize()));
        if (color != null)
            l.setTextFill(color);
        return l;
    }
}
