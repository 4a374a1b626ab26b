package ru.dorrara.icons.enums;

/**
 * A glyph of an icon set: Font Awesome's are shown in its font, the others as a plain character
 * of the system font that looks like them.
 */
public interface TTFChar {

    /** The text the glyph is shown as. */
    String getText();
}
