package ru.dorrara.dataset.fx;

import java.math.BigDecimal;
import java.time.LocalDate;

import ru.dorrara.dataset.IFilterItem;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.db.entity.RegisterEnum;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.utils.converter.TypeConverter;

/**
 * One field of a table's F7 filter: a column, the type of its values, a label, and what the user
 * typed ({@link #getControlValue()}). The typed text becomes a condition on the column
 * ({@link #getValue()}): text with {@code %} or {@code _} is a LIKE, other text an equality, a
 * number or date an equality; {@code >}, {@code <}, {@code >=}, {@code <=}, {@code !=} before the
 * value compare. Text is compared by its letter case mode ({@link RegisterEnum}); with index
 * search allowed the column is compared as it is, so that an index on it can serve.
 */
public class F7FilterItem implements IFilterItem {

    private String column;
    /**
     * Text by default, so an item whose type is never set builds a text condition.
     */
    private Class<?> type = String.class;
    private String label;
    private RegisterEnum caseSensetiveMode = RegisterEnum.UNKNOWN_CASE;
    private boolean indexSearchAllowed;
    private ILov<?> lov;
    private String controlValue;
    private Object value;
    private boolean generatedExpression;

    public F7FilterItem column(String column) {
        this.column = column;
        return this;
    }

    public F7FilterItem type(Class<?> type) {
        this.type = type;
        return this;
    }

    public F7FilterItem label(String label) {
        this.label = label;
        return this;
    }

    public F7FilterItem caseSensetiveMode(RegisterEnum mode) {
        this.caseSensetiveMode = mode;
        return this;
    }

    public F7FilterItem lov(ILov<?> lov) {
        this.lov = lov;
        return this;
    }

    public F7FilterItem indexSearchAllowed(boolean allowed) {
        this.indexSearchAllowed = allowed;
        return this;
    }

    @Override public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
        // Only a condition made from the typed text follows the new column; one given through
        // setValue stays as it was.
        if (generatedExpression)
            value = generate();
    }

    public Class<?> getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public RegisterEnum getCaseSensetiveMode() {
        return caseSensetiveMode;
    }

    public boolean isIndexSearchAllowed() {
        return indexSearchAllowed;
    }

    public void setIndexSearchAllowed(boolean indexSearchAllowed) {
        this.indexSearchAllowed = indexSearchAllowed;
    }

    /** The choice list the user may pick the value from. */
    public ILov<?> getLov() {
        return lov;
    }

    public void setLov(ILov<?> lov) {
        this.lov = lov;
    }

    /** What the user typed; setting it makes the condition from it (none for empty text). */
    public String getControlValue() {
        return controlValue;
    }

    public void setControlValue(String text) {
        // The text is trimmed, so " >5 " is read as ">5".
        this.controlValue = text == null || text.isBlank() ? null : text.trim();
        this.value = generate();
        // Set only when a condition was made, so a later setColumn rebuilds only that one.
        this.generatedExpression = value != null;
    }

    /** The condition (made from the typed text, or set), null without one. */
    public Object getValue() {
        return value;
    }

    /** Replaces the condition by one of the caller's. */
    public void setValue(Object value) {
        this.value = value;
        this.generatedExpression = false;
    }

    /** Whether the condition is the one made from the typed text. */
    public boolean isGeneratedExpression() {
        return generatedExpression;
    }

    @Override public String getPredicate() {
        return value == null ? null : value.toString();
    }

    private String generate() {
        if (controlValue == null || column == null)
            return null;
        String op = "=";
        String v = controlValue;
        // Two-character operators come before ">", "<" and "=", so ">=5" is not read as ">" and
        // "=5". The rest is trimmed: "<= 10" gives "<=" and "10".
        for (String o : new String[] {">=", "<=", "!=", "<>", ">", "<", "="})
            if (v.startsWith(o)) {
                op = o;
                v = v.substring(o.length()).trim();
                break;
            }
        if (Number.class.isAssignableFrom(type))
            return column + " " + op + " " + SQLExpression.literal(TypeConverter.convert(v, BigDecimal.class));
        // Every date-like type is compared with a LocalDate literal, so a date-time column is
        // compared with a day's value.
        if (type == LocalDate.class || java.util.Date.class.isAssignableFrom(type) || type == java.time.LocalDateTime.class)
            return column + " " + op + " " + SQLExpression.literal(TypeConverter.convert(v, LocalDate.class));
        // LIKE only without an explicit operator other than "=": "!=a%" compares with the text as
        // typed.
        boolean like = op.equals("=") && (v.contains("%") || v.contains("_"));
        String col = column;
        switch (caseSensetiveMode) {
            case UPPER_CASE:
                v = v.toUpperCase();
                break;
            case LOWER_CASE:
                v = v.toLowerCase();
                break;
            // The value is upper-cased. Without index search the column is wrapped, so "ab%" on
            // NAME gives UPPER (NAME) LIKE with "AB%". With it the column is bare and only its
            // upper-case values match.
            case UNKNOWN_CASE:
                v = v.toUpperCase();
                if (!indexSearchAllowed)
                    col = "UPPER (" + column + ")";
                break;
            // Other modes leave both the column and the text as they are.
            default:
                break;
        }
        return col + (like ? " LIKE " : " " + op + " ") + SQLExpression.literal(v);
    }

    @Override public String toString() {
        return label != null ? label : column;
    }
}
