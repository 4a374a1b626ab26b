package ru.dorrara.fx.form.controls;

import javafx.scene.control.TextFormatter;

/**
 * A text field that takes text of a mask: {@code #} stands for a digit, any other character for
 * itself ({@code "##.##"}: two digits, a point, two digits); typed literals are put in by the
 * field. Without a mask it takes any text.
 */
public class JInvTextFieldFormatted extends JInvTextField {

    private String formatMask;

    public JInvTextFieldFormatted() {
        setTextFormatter(new TextFormatter<>(c -> {
            // Changes of caret or selection only pass unchecked.
            if (formatMask == null || !c.isContentChange())
                return c;
            String t = c.getControlNewText();
            // Typing at the very end, where the mask's next character is a literal, adds that
            // literal. With mask "##.##", typing "2" after "1" gives "12.". Deletions add nothing,
            // and only one literal is added per change.
            if (c.getText().length() > 0 && t.length() < formatMask.length() && formatMask.charAt(t.length()) != '#'
                    && t.length() == c.getRangeStart() + c.getText().length()) {
                c.setText(c.getText() + formatMask.charAt(t.length()));
                c.setCaretPosition(c.getCaretPosition() + 1);
                // The anchor follows the caret, so no selection is left.
                c.setAnchor(c.getCaretPosition());
                t = c.getControlNewText();
            }
            // The whole change is refused when the new text is not the start of the mask.
            return fits(t) ? c : null;
        }));
    }

    /** Whether the text is the mask's beginning. */
    private boolean fits(String t) {
        if (t.length() > formatMask.length())
            return false;
        for (int i = 0; i < t.length(); i++) {
            char m = formatMask.charAt(i);
            if (m == '#' ? !Character.isDigit(t.charAt(i)) : t.charAt(i) != m)
                return false;
        }
        return true;
    }

    public String getFormatMask() {
        return formatMask;
    }

    /** Sets the mask; a text that doesn't fit it is cleared. */
    public void setFormatMask(String formatMask) {
        this.formatMask = formatMask;
        // A text already present is checked against the new mask at once.
        if (formatMask != null && getText() != null && !fits(getText()))
            setValue(null);
    }
}
