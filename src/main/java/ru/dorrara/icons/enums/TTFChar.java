package ru.dorrara.icons.enums;

/**
 * A glyph of an icon set. There is no icon font here: a glyph is shown as a plain character
 * of the system font that looks like it.
 */
public interface TTFChar {

    /** The text the glyph is shown as. */
    String getText();
}
