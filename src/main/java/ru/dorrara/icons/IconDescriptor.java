package ru.dorrara.icons;

import javafx.scene.control.Label;
import javafx.scene.paint.Color;

import ru.dorrara.icons.enums.IconSize;
import ru.dorrara.icons.enums.TTFChar;

/**
 * An icon drawn from a glyph, in a size and colour (null: the label's own). {@code name} is the
 * name of the picture the icon had in the older picture set ("printap", "right_2"), kept with it.
 */
public class IconDescriptor implements IBaseIconDescriptor {

    private final TTFChar glyph;
    private final String name;
    private final IconSize size;
    private final Color color;

    /**
     * Size and colour may be null, and getLabel then keeps the label's own. The name is only kept
     * and returned; drawing uses the glyph, size and colour alone.
     */
    public IconDescriptor(TTFChar glyph, String name, IconSize size, Color color) {
        this.glyph = glyph;
        this.name = name;
        this.size = size;
        this.color = color;
    }

    /** The icon of a glyph in the label's own size and colour. */
    public static IconDescriptor of(TTFChar glyph) {
        return new IconDescriptor(glyph, null, null, null);
    }

    public TTFChar getGlyph() {
        return glyph;
    }

    public String getName() {
        return name;
    }

    /**
     * Each call makes a new label, as the interface requires.
     */
    @Override public Label getLabel() {
        return IconFactory.getLabel(glyph, size, color);
    }
}
