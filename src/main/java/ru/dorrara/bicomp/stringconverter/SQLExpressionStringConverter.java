package ru.dorrara.bicomp.stringconverter;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javafx.util.StringConverter;

import ru.dorrara.fx.form.AbstractBaseController;

/**
 * Shows a value by what a database function gives for it: {@code function(args…, value)}, in the
 * form's session; each value is asked once. An argument given as a {@link Function} is computed
 * from the value (e.g. from the form's current row) each time the value is shown.
 * <p>Made with the URL of the class's named blocks, the function is called with the arguments
 * alone, the value only telling when to ask.
 */
public class SQLExpressionStringConverter<T> extends StringConverter<T> {

    private final AbstractBaseController<?> controller;
    private final String function;
    private final Object[] args;
    private final boolean valueArg;
    /**
     * Keyed by the value alone, and used only when no argument is computed.
     */
    private final Map<Object, String> texts = new HashMap<>();

    public SQLExpressionStringConverter(AbstractBaseController<?> controller, String function, Object... args) {
        this(controller, function, true, args);
    }

    public SQLExpressionStringConverter(AbstractBaseController<?> controller, URL plsqlUrl, String function, Object... args) {
        // valueArg false: only the arguments are bound, and the value is not passed to the
        // function.
        this(controller, function, false, args);
    }

    private SQLExpressionStringConverter(AbstractBaseController<?> controller, String function, boolean valueArg, Object[] args) {
        this.controller = controller;
        this.function = function;
        this.args = args;
        this.valueArg = valueArg;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public String toString(T value) {
        // Without the value as an argument, a null value still runs the query.
        if (valueArg && value == null)
            return "";
        // Computed arguments change with the row, so caching by value alone would show texts from
        // another row.
        boolean computed = Arrays.stream(args).anyMatch(a -> a instanceof Function);
        if (!computed && texts.containsKey(value))
            return texts.get(value);
        Object[] a = Arrays.stream(args).map(x -> x instanceof Function ? ((Function) x).apply(value) : x).toArray();
        // Example: two arguments plus the value give "SELECT F (?, ?, ?) FROM DUAL", with the
        // value bound last at position 3.
        int n = a.length + (valueArg ? 1 : 0);
        String sql = "SELECT " + function + " (" + String.join(", ", Collections.nCopies(n, "?")) + ") FROM DUAL";
        try (PreparedStatement st = controller.getTaskContext().getConnection().prepareStatement(sql)) {
            for (int i = 0; i < a.length; i++)
                st.setObject(i + 1, a[i]);
            if (valueArg)
                st.setObject(n, value);
            try (ResultSet rs = st.executeQuery()) {
                rs.next();
                // A null result shows the value's text, or empty text for a null value.
                String text = rs.getString(1) == null ? (value == null ? "" : value.toString()) : rs.getString(1);
                if (!computed)
                    texts.put(value, text);
                return text;
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** The value already shown by this text. */
    @SuppressWarnings("unchecked")
    @Override public T fromString(String text) {
        // Finds only values already cached. With computed arguments nothing is cached, so this
        // gives null.
        return (T) texts.entrySet().stream().filter(e -> e.getValue().equals(text)).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
