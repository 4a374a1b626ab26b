package ru.dorrara.fx.form.lov;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.util.Pair;

import javax.persistence.NamedNativeQuery;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.tc.TaskContext;

/**
 * A choice list of the rows of an entity class: its value is a property of the row chosen (the
 * value column). The rows offered are those of the entity's select (or one of its named native
 * queries) that meet the where predicate, the filter and the choice filter. Their parameters are
 * the list's: a {@code ?} takes the parameter at its position (counted over the select, the
 * predicate, the filter and the choice filter), a {@code :NAME} the parameter of that name (an
 * observable one is read when the list is queried). Controls and properties bound to the list
 * follow the row chosen.
 */
public abstract class AbstractEntityLovBase<T, K> extends AbstractLovBase<K> {

    /** The controls {@link #bindControl} fills. */
    private final java.util.Set<Object> boundControls = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final Class<T> entityClass;
    private final String valueColumnName;
    private final ObjectProperty<T> entityValue = new SimpleObjectProperty<>(this, "entityValue");
    private TaskContext taskContext;
    private String choiceFilter;
    private boolean choiceFilterRestrict = true;
    private String choiceOrderBy;
    private String wherePredicat;
    private String filter;
    private String nativeQueryName;

    /** A list whose value is the row's {@code @Id} property (its column names it in the list's SQL). */
    protected AbstractEntityLovBase(Class<T> entityClass) {
        // The first property marked @Id gives the value column. A class without one throws
        // NoSuchElementException here.
        this(entityClass, EntitySelectBuilder.properties(entityClass).values().stream()
                .filter(EntitySelectBuilder.Property::isId).findFirst().orElseThrow().getColumnName());
    }

    protected AbstractEntityLovBase(Class<T> entityClass, String valueColumnName) {
        this.entityClass = entityClass;
        this.valueColumnName = valueColumnName;
        // Choosing a row sets the list's value to that row's value column.
        entityValue.addListener((o, was, is) -> setValue(valueOf(is)));
        valueProperty().addListener((o, was, is) -> {
            // Clearing the value clears the chosen row. A row whose value column is already null
            // is kept, and setting the row to null does not loop back here.
            if (is == null && valueOf(entityValue.get()) != null)
                entityValue.set(null);
        });
        // By default, a value typed is checked against the database (findValue).
        setCheck(this::findValue);
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public String getValueColumnName() {
        return valueColumnName;
    }

    /** The session the list reads in: its own, else the program's common one. */
    public TaskContext getTaskContext() {
        return taskContext != null ? taskContext : BaseApp.APP().getCommonTaskContext();
    }

    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /** As {@link #setTaskContext}, for a chain of calls. */
    public AbstractEntityLovBase<T, K> taskContext(TaskContext taskContext) {
        setTaskContext(taskContext);
        return this;
    }

    /**
     * The condition the rows offered meet; {@code restrict}: whether a search in the list's form
     * keeps it besides its own condition (as {@link SQLDataSet#setFilter}).
     */
    public void setChoiceFilter(String choiceFilter, boolean restrict) {
        this.choiceFilter = choiceFilter;
        this.choiceFilterRestrict = restrict;
    }

    /** The choice filter with whether it restricts; null for none. */
    public Pair<String, Boolean> getChoiceFilter() {
        return choiceFilter == null ? null : new Pair<>(choiceFilter, choiceFilterRestrict);
    }

    public void setChoiceOrderBy(String choiceOrderBy) {
        this.choiceOrderBy = choiceOrderBy;
    }

    public String getChoiceOrderBy() {
        return choiceOrderBy;
    }

    /** A fixed condition on the rows the list offers, kept under every filter and search. */
    public void setWherePredicat(String wherePredicat) {
        this.wherePredicat = wherePredicat;
    }

    public String getWherePredicat() {
        return wherePredicat;
    }

    /** A further fixed condition on the rows offered, kept as the where predicate is. */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /** The entity's {@code @NamedNativeQuery} of this name is the select of the list; null: the entity's own. */
    public void setNativeQueryName(String nativeQueryName) {
        this.nativeQueryName = nativeQueryName;
    }

    public ObjectProperty<T> entityValueProperty() {
        return entityValue;
    }

    public T getEntityValue() {
        return entityValue.get();
    }

    public void setEntityValue(T row) {
        entityValue.set(row);
    }

    /** The control shows the getter's value of the row chosen (none when no row is). */
    public void bindControl(Object control, Function<? super T, ?> getter) {
        // The set compares controls by identity, so checksControl excludes exactly the control
        // given.
        boundControls.add(control);
        // Each call adds another listener, so binding the same control twice sets it twice.
        entityValue.addListener((o, was, is) -> Controls.setValue(control, is == null ? null : getter.apply(is)));
    }

    /** A control the list fills ({@link #bindControl}) shows a column of the row chosen, not the list's value: not checked. */
    @Override protected boolean checksControl(IJInvControl ctrl) {
        return !boundControls.contains(ctrl);
    }

    /** The property takes the getter's value of the row chosen (null when no row is). */
    @SuppressWarnings("unchecked")
    public void bindProperty(WritableValue<?> property, Function<? super T, ?> getter) {
        entityValue.addListener((o, was, is) -> ((WritableValue<Object>) property).setValue(is == null ? null : getter.apply(is)));
    }

    /** A data set of the rows the list offers, with its parameters bound. */
    public SQLDataSet<T> createDataSet() {
        return createDataSet(null, null);
    }

    /**
     * A data set of the rows offered, narrowed to those whose value column starts with
     * {@code prefix} or equals {@code equal} (each when given).
     */
    protected SQLDataSet<T> createDataSet(String prefix, Object equal) {
        // Arguments are collected in the order their ? appear: select, where predicate, filter,
        // choice filter, prefix, equal. Parameter i of the data set is args[i].
        XXIDataSet<T> ds = new XXIDataSet<>(getTaskContext(), entityClass);
        List<Object> args = new ArrayList<>();
        // The select is bound first, so its ? and :NAME take the first positions.
        String sql = bind(nativeQueryName != null ? namedQuery(nativeQueryName) : ds.getSQL(), args);
        List<String> fixed = new ArrayList<>();
        for (String c : new String[] {wherePredicat, filter})
            if (c != null && !c.isBlank())
                fixed.add("(" + bind(c, args) + ")");
        // a plain table's list is restricted in its own select (the predicate may name columns the entity leaves out)
        if (!fixed.isEmpty() && nativeQueryName == null && EntitySelectBuilder.namedQuery(entityClass) == null && entityClass.isAnnotationPresent(javax.persistence.Table.class))
            sql = EntitySelectBuilder.select(entityClass, String.join(" AND ", fixed), null);
        else if (!fixed.isEmpty())
            sql = EntitySelectBuilder.restrict(sql, String.join(" AND ", fixed), null);
        // The fixed conditions are part of the SQL itself, so no filter or search in the list's
        // form can drop them.
        ds.setSQL(sql);
        List<String> conds = new ArrayList<>();
        if (choiceFilter != null && !choiceFilter.isBlank())
            conds.add("(" + bind(choiceFilter, args) + ")");
        if (prefix != null && !prefix.isEmpty()) {
            conds.add(valueColumnName + " LIKE ?");
            // Prefix "AB" becomes "<value column> LIKE ?" bound to "AB%".
            args.add(prefix + "%");
        }
        if (equal != null) {
            conds.add(valueColumnName + " = ?");
            args.add(equal);
        }
        // The choice filter, prefix and equal go into the data set's filter rather than its
        // select. choiceFilterRestrict then decides whether a search in the list's form keeps
        // them.
        ds.setFilter(conds.isEmpty() ? null : String.join(" AND ", conds), choiceFilterRestrict, true);
        ds.setOrderBy(choiceOrderBy);
        for (int i = 0; i < args.size(); i++)
            ds.setParameter(i, args.get(i));
        return ds;
    }

    /**
     * The default check of a value typed: the list offers it when a row has it in its value
     * column; {@code doSetValue}: that row (none for no value) becomes the chosen one.
     */
    private boolean findValue(K v, Boolean doSetValue) {
        // No value (null or empty text) is always offered; with doSetValue, it clears the chosen
        // row.
        if (v == null || v.toString().isEmpty()) {
            if (doSetValue)
                setEntityValue(null);
            return true;
        }
        SQLDataSet<T> ds = createDataSet(null, v);
        try {
            ds.executeQuery();
        } catch (DataSetException ex) {
            // A BiPredicate cannot throw a checked exception, so the query error is rethrown
            // unchecked.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        // When no row has the value, it is not offered and the chosen row stays as it was.
        if (ds.getRows().isEmpty())
            return false;
        // When several rows have the value, the first one returned is chosen.
        if (doSetValue)
            setEntityValue(ds.getRows().get(0));
        return true;
    }

    /**
     * The condition with its {@code :NAME} placeholders (outside quotes) turned into {@code ?}s;
     * the value of each of its placeholders is added to {@code args}.
     */
    private String bind(String cond, List<Object> args) {
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < cond.length(); i++) {
            char c = cond.charAt(i);
            // Every apostrophe flips the quoted state, so a doubled '' inside a literal flips it
            // twice and leaves it quoted. A ? or : inside quotes stays as text.
            if (c == '\'')
                quoted = !quoted;
            if (!quoted && c == '?') {
                // A ? takes the parameter at its position among all placeholders bound so far. For
                // example, with one ? in the select, the predicate "X = ? AND Y = :P" binds its ?
                // to parameter 1 and the value of P at position 2. The ? itself is copied below.
                args.add(read(getParameters().getParameter(args.size())));
            } else if (!quoted && c == ':' && i + 1 < cond.length() && Character.isJavaIdentifierStart(cond.charAt(i + 1))
                    && (i == 0 || cond.charAt(i - 1) != ':')) {
                int j = i + 1;
                // A dot belongs to the name only when an identifier starts after it, so ":A.B" is
                // one name and a trailing dot ends it.
                while (j < cond.length() && (Character.isJavaIdentifierPart(cond.charAt(j))
                        || cond.charAt(j) == '.' && j + 1 < cond.length() && Character.isJavaIdentifierStart(cond.charAt(j + 1)))) // Forms' :BLOCK.ITEM
                    j++;
                String name = cond.substring(i + 1, j);
                // A name the parameters don't have is bound as null.
                args.add(getParameters().hasParameter(name) ? read(getParameters().getParameter(name)) : null);
                sb.append('?');
                // The loop's i++ then resumes right after the name.
                i = j - 1;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** A parameter given as an observable is bound with its value now. */
    private static Object read(Object p) {
        // An observable is read when the query is built; later changes count only at the next
        // query.
        return p instanceof ObservableValue ? ((ObservableValue<?>) p).getValue() : p;
    }

    /** The query of the entity's (or its superclass's) {@code @NamedNativeQuery} of the name. */
    private String namedQuery(String name) {
        // The subclass is searched before its superclasses, and the first query of that name wins.
        for (Class<?> c = entityClass; c != null; c = c.getSuperclass())
            for (NamedNativeQuery q : c.getAnnotationsByType(NamedNativeQuery.class))
                if (q.name().equals(name))
                    return q.query();
        throw new IllegalArgumentException(entityClass.getName() + ": no native query " + name);
    }

    /** The value column of a row, null for none. */
    @SuppressWarnings("unchecked")
    private K valueOf(T row) {
        if (row == null)
            return null;
        // The lookup tries the property of that name (upper-cased) first, then the property whose
        // column has that name. If neither exists, it throws NoSuchElementException.
        EntitySelectBuilder.Property p = EntitySelectBuilder.properties(entityClass).get(valueColumnName.toUpperCase());
        if (p == null) // the value column's property is named otherwise
            p = EntitySelectBuilder.properties(entityClass).values().stream().filter(x -> x.getColumnName().equalsIgnoreCase(valueColumnName)).findFirst().orElseThrow();
        // The cast is unchecked; a value column of another type fails only where K is used.
        return (K) p.get(row);
    }
}
