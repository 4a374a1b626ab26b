package ru.dorrara.bicomp.control;

import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.scene.control.Tooltip;

/**
 * A field of an account number. It names, besides its own property, the property of the same
 * data object that holds the account's currency ({@code fieldNameCur}) and the one that holds its
 * branch ({@code fieldNameIdSmr}), so that the account is known in full.
 */
public class JInvTextFieldAccountNum extends JInvTextFieldBiComp {

    /** The state of a field whose account number doesn't match its bank's BIC. */
    public static final PseudoClass KEY_ERROR = PseudoClass.getPseudoClass("key-error");

    /**
     * Applied in turn over all 23 digits (3 from the BIC, 20 from the account): 7, 1, 3, 7, 1, 3,
     * …
     */
    private static final int[] WEIGHTS = {7, 1, 3};

    private String fieldNameCur;
    private String fieldNameIdSmr;

    {
        // wide enough for a 20-digit account number where the view sets no width
        setPrefColumnCount(15);
    }

    /** The property of the account's currency. */
    public String getFieldNameCur() {
        return fieldNameCur;
    }

    public void setFieldNameCur(String fieldNameCur) {
        this.fieldNameCur = fieldNameCur;
    }

    /** The property of the account's branch. */
    public String getFieldNameIdSmr() {
        return fieldNameIdSmr;
    }

    public void setFieldNameIdSmr(String fieldNameIdSmr) {
        this.fieldNameIdSmr = fieldNameIdSmr;
    }

    /**
     * Marks the field (red text, a tooltip) while its 20-digit account number doesn't match the
     * control key computed with the bank's BIC given; a field without a full number or BIC is
     * not marked.
     */
    public void createKeyCheckDecorator(ObservableValue<String> bic) {
        Tooltip tip = new Tooltip("Ключ счёта не соответствует БИК банка");
        // Inline style and tooltip change only when the result changes; the pseudo-class also lets
        // CSS style the state.
        Runnable check = () -> {
            boolean bad = !isKeyValid(getText(), bic.getValue());
            pseudoClassStateChanged(KEY_ERROR, bad);
            setStyle(bad ? "-fx-text-fill: red;" : null);
            if (bad)
                setTooltip(tip);
            else if (getTooltip() == tip)
                setTooltip(null);
        };
        textProperty().addListener((o, was, now) -> check.run());
        bic.addListener((o, was, now) -> check.run());
        // Checked once at once, so a number loaded before the listeners is marked too.
        check.run();
    }

    /**
     * Whether the account's control key (its 9th digit) fits the BIC: the weighted sum (7, 1, 3, …)
     * of the last three digits of the BIC (for a cash settlement centre, whose BIC ends in
     * {@code 000}, and for a correspondent account {@code 301…}: {@code 0} and the BIC's 5th and 6th
     * digits) and the 20 digits of the account ends in 0. True where the number or the BIC is not complete.
     */
    public static boolean isKeyValid(String acc, String bic) {
        // While the number or the BIC is incomplete, the field is not marked as wrong during
        // typing.
        if (acc == null || bic == null || !acc.matches("\\d{20}") || !bic.matches("\\d{9}"))
            return true;
        // BIC 123456789 gives the prefix "789". BIC 123456000, or any BIC with an account starting
        // "301", gives "0" + "56" = "056".
        String prefix = bic.endsWith("000") || acc.startsWith("301") ? "0" + bic.substring(4, 6) : bic.substring(6);
        String s = prefix + acc;
        int sum = 0;
        for (int i = 0; i < s.length(); i++)
            sum += (s.charAt(i) - '0') * WEIGHTS[i % 3] % 10;
        return sum % 10 == 0;
    }
}
