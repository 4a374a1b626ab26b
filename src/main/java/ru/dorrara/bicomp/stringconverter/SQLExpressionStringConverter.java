package ru.dorrara.bicomp.stringconverter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javafx.util.StringConverter;

import ru.dorrara.fx.form.AbstractBaseController;

/**
 * Shows a value by what a database function gives for it: {@code function(args…, value)}, in the
 * form's session; each value is asked once.
 */
public class SQLExpressionStringConverter extends StringConverter<Object> {

    private final AbstractBaseController<?> controller;
    private final String function;
    private final Object[] args;
    private final Map<Object, String> texts = new HashMap<>();

    public SQLExpressionStringConverter(AbstractBaseController<?> controller, String function, Object... args) {
        this.controller = controller;
        this.function = function;
        this.args = args;
    }

    @Override public String toString(Object value) {
        if (value == null)
            return "";
        return texts.computeIfAbsent(value, v -> {
            String sql = "SELECT " + function + " (" + String.join(", ", Collections.nCopies(args.length + 1, "?")) + ") FROM DUAL";
            try (PreparedStatement st = controller.getTaskContext().getConnection().prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++)
                    st.setObject(i + 1, args[i]);
                st.setObject(args.length + 1, v);
                try (ResultSet rs = st.executeQuery()) {
                    rs.next();
                    return rs.getString(1) == null ? v.toString() : rs.getString(1);
                }
            } catch (SQLException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        });
    }

    /** The value already shown by this text. */
    @Override public Object fromString(String text) {
        return texts.entrySet().stream().filter(e -> e.getValue().equals(text)).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
