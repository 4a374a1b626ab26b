package ru.dorrara.icons.enums;

/**
 * The size an icon is drawn in.
 */
public enum IconSize {
    /**
     * These are font sizes in pixels, set on the label's own font family.
     */
    MEDIUM(16),
    LARGE(22);

    private final double size;

    IconSize(double size) {
        this.size = size;
    }

    /** The font size of the glyph, in pixels. */
    public double getSize() {
        return size;
    }
}
