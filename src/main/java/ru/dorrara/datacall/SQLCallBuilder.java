package ru.dorrara.datacall;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.tc.TaskContext;

/**
 * Builds a call of a named block of a PL/SQL file ({@link SQLExpressionFactory}) in a session:
 * {@code NEW(tc).name(..).url(..).build().set(..).valueListener(..).execute()}.
 */
public final class SQLCallBuilder {

    private final TaskContext tc;
    private String name;
    private URL url;

    private SQLCallBuilder(TaskContext tc) {
        this.tc = tc;
    }

    public static SQLCallBuilder NEW(TaskContext tc) {
        return new SQLCallBuilder(tc);
    }

    public SQLCallBuilder name(String name) {
        this.name = name;
        return this;
    }

    public SQLCallBuilder url(URL url) {
        this.url = url;
        return this;
    }

    public SQLCall build() {
        return new SQLCall(tc, url, name);
    }

    /** A call ready to run: its IN values, and who gets the values the block gives back. */
    public static final class SQLCall {
        private final TaskContext tc;
        private final URL url;
        private final String name;
        /**
         * Names ignore case, so :Param and :PARAM are one value, and the later set wins.
         */
        private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private BiConsumer<Object, Object> valueListener;

        SQLCall(TaskContext tc, URL url, String name) {
            this.tc = tc;
            this.url = url;
            this.name = name;
        }

        /** The value of the block's bind {@code :param}. */
        public SQLCall set(String param, Object value) {
            values.put(param, value);
            return this;
        }

        /** Gets each value the block gives back, with its name. */
        public SQLCall valueListener(BiConsumer<Object, Object> valueListener) {
            this.valueListener = valueListener;
            return this;
        }

        /** Runs the block; its values go to the listener. */
        public void execute() throws CallException {
            // execute may put the block's values into this same map. The copy lets them be told
            // apart from the IN values.
            Map<String, Object> in = new LinkedHashMap<>(values);
            try {
                SQLExpressionFactory.INSTANCE().execute(url, name, tc.getConnection(), values);
            } catch (SQLExpressionException ex) {
                throw new CallException(ex.getMessage(), ex);
            }
            // With no listener, the values the block gives are not reported anywhere.
            if (valueListener != null)
                values.forEach((k, v) -> {
                    // Reported where the name is new or its value is another object. The test is
                    // identity, not equals, so an equal but new value is reported.
                    if (!in.containsKey(k) || in.get(k) != v)
                        valueListener.accept(k, v);
                });
        }
    }
}
