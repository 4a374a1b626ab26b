package ru.dorrara.icons.enums;

/**
 * The Material Design glyphs the forms show, each as a character of the system font.
 */
public enum MaterialDesign implements TTFChar {
    /**
     * These are plain characters of the system font, not of an icon font, so IconFactory leaves
     * their label's font as it is.
     */
    mdi_numeric_1_circle_outline("\u2460"),
    mdi_numeric_2_circle_outline("\u2461"),
    mdi_sigma("\u03A3");

    private final String text;

    MaterialDesign(String text) {
        this.text = text;
    }

    @Override public String getText() {
        return text;
    }
}
