package ru.dorrara.fx.form.controls;

/**
 * A table column of flags shown as a check mark: a value counts as set when it is
 * {@code Boolean.TRUE} or one of the texts {@code trueValues} names ({@code "1"}, {@code "Y"}).
 */
public class JInvTableColumnBoolean<S, T> extends JInvTableColumn<S, T> {

    private String trueValues = "1,Y";

    public JInvTableColumnBoolean() {
        setStyle("-fx-alignment: CENTER;");
    }

    /** The texts, parted by commas, that count as set. */
    public void setTrueValues(String trueValues) {
        this.trueValues = trueValues;
    }

    public String getTrueValues() {
        return trueValues;
    }

    @Override public String format(T value) {
        // A null value shows blank.
        if (value == null)
            return "";
        // Texts match exactly and case matters. Spaces count too, so with "1, Y" the text "Y" is
        // not set.
        boolean set = Boolean.TRUE.equals(value) || java.util.Arrays.asList(trueValues.split(",")).contains(value.toString());
        return set ? "\u2714" : "";
    }
}
