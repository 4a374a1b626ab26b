package ru.dorrara.fx.form.controls.dsbar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.collections.ListChangeListener;
import javafx.scene.control.Label;
import javafx.scene.control.ToolBar;

import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;

/**
 * A status bar of a table's data set: aggregates (a count of rows, a sum of a column) over all
 * its rows, the rows its table shows, or the marked ones, each shown as a caption and a value and
 * computed again as the rows or their marks change (or when {@link #recalculate()} is called).
 */
public class DSInfoBar extends ToolBar {

    /** An aggregate: the function of a column over the rows of a kind, with the label showing it. */
    private static final class Aggregator {
        final String field;
        final AggrFuncEnum func;
        final AggregatorType type;
        final Label label = new Label();
        final String caption;
        Object value;

        Aggregator(String field, AggrFuncEnum func, AggregatorType type, String markName, String caption) {
            this.field = field;
            this.func = func;
            this.type = type;
            // Without a caption, COUNT shows the type's caption alone, while other functions add
            // the column: "<type caption> (AMOUNT)".
            this.caption = caption != null ? caption : type.getCaption() + (func == AggrFuncEnum.COUNT ? "" : " (" + field + ")");
        }
    }

    private final List<Aggregator> aggregators = new ArrayList<>();
    private DSFXAdapter<?> dsfx;

    /** Joins the bar to the adapter: it shows the adapter's rows and follows their changes. */
    public void init(DSFXAdapter<?> adapter) {
        if (adapter == dsfx)
            return;
        this.dsfx = adapter;
        adapter.setInfoBar(this);
        // Rows, marks and the rows the table shows each trigger a full recalculation.
        adapter.getDataSet().getRows().addListener((ListChangeListener<Object>) c -> recalculate());
        adapter.getDataSet().addMarkDataSetListener(e -> recalculate());
        if (adapter.getTable() != null)
            adapter.getTable().getItems().addListener((ListChangeListener<Object>) c -> recalculate());
        recalculate();
    }

    public DSFXAdapter<?> getDataSetAdapter() {
        return dsfx;
    }

    /**
     * Adds an aggregate: {@code func} of the column {@code field} ({@code "1"} with COUNT: the
     * rows) over the rows of {@code type}; {@code markName} names the marks a MARK aggregate counts
     * (the data set's marker), {@code caption} the text before the value (by default the type's).
     */
    public void addAggregator(String field, AggrFuncEnum func, AggregatorType type, String markName, String caption) {
        Aggregator a = new Aggregator(field, func, type, markName, caption);
        aggregators.add(a);
        getItems().add(a.label);
        // Computed at once: before init the value is null and the label shows the caption with
        // nothing after it.
        compute(a);
    }

    /** The value of the aggregate of that type and column, null where there is none. */
    public Object getAggregatorValue(AggregatorType type, String field) {
        // The function isn't matched: of two aggregates with the same type and column, the one
        // added first answers.
        return aggregators.stream().filter(a -> a.type == type && Objects.equals(a.field, field)).map(a -> a.value).findFirst().orElse(null);
    }

    /** Computes every aggregate again. */
    public void recalculate() {
        aggregators.forEach(this::compute);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void compute(Aggregator a) {
        if (dsfx == null) {
            a.value = null;
        } else {
            DSFXAdapter d = dsfx;
            // A copy, so that dropping unmarked rows never touches the data set's or the table's
            // list. Without a table, FILTER counts all rows.
            List<Object> rows = new ArrayList<>(a.type == AggregatorType.FILTER && d.getTable() != null ? d.getTable().getItems() : d.getDataSet().getRows());
            if (a.type == AggregatorType.MARK)
                rows.removeIf(r -> !d.getDataSet().isMarkedRow(r));
            if (a.func == AggrFuncEnum.COUNT) {
                // "1" counts every row; any other column counts the rows where it isn't null.
                a.value = "1".equals(a.field) ? (long) rows.size() : rows.stream().filter(r -> fieldValue(r, a.field) != null).count();
            } else {
                List<BigDecimal> vs = new ArrayList<>();
                for (Object r : rows) {
                    Object v = fieldValue(r, a.field);
                    if (v != null)
                        vs.add(new BigDecimal(v.toString()));
                }
                BigDecimal sum = vs.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
                // SUM of no values is 0, while MIN, MAX and the average of none are null. Any
                // function besides these four gives the average, rounded half up to two places: 1,
                // 2, 2 gives 1.67.
                a.value = a.func == AggrFuncEnum.SUM ? sum
                        : vs.isEmpty() ? null
                        : a.func == AggrFuncEnum.MIN ? vs.stream().min(BigDecimal::compareTo).get()
                        : a.func == AggrFuncEnum.MAX ? vs.stream().max(BigDecimal::compareTo).get()
                        : sum.divide(BigDecimal.valueOf(vs.size()), 2, java.math.RoundingMode.HALF_UP);
            }
        }
        // A BigDecimal shows as money (1234.5 as "1 234.50"); a COUNT shows as a plain whole
        // number.
        a.label.setText(a.caption + ": " + (a.value instanceof BigDecimal ? MoneyStringConverter.convertToString(a.value) : a.value == null ? "" : a.value.toString()));
    }

    private static Object fieldValue(Object row, String field) {
        // The property is looked up by the upper-cased name, so "amount" and "AMOUNT" find the
        // same one.
        EntitySelectBuilder.Property p = EntitySelectBuilder.properties(row.getClass()).get(field.toUpperCase());
        if (p == null)
            throw new IllegalArgumentException(row.getClass().getName() + " has no property " + field);
        return p.get(row);
    }
}
