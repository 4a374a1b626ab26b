package ru.dorrara.icons;

import ru.dorrara.icons.enums.TTFChar;

/**
 * Builds an {@link IconDescriptor} from a glyph and the name of the picture the icon had in the
 * older picture set.
 */
public class IconDescriptorBuilder {

    private final TTFChar glyph;
    private final String name;

    public IconDescriptorBuilder(TTFChar glyph) {
        this(glyph, null);
    }

    public IconDescriptorBuilder(TTFChar glyph, String name) {
        this.glyph = glyph;
        this.name = name;
    }

    /** The icon of a glyph. */
    public static IconDescriptor of(TTFChar glyph) {
        return new IconDescriptorBuilder(glyph).build();
    }

    /**
     * Size and colour are always null here, so the icon takes the label's own font size and text
     * colour.
     */
    public IconDescriptor build() {
        return new IconDescriptor(glyph, name, null, null);
    }
}
