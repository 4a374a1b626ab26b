package ru.dorrara.dataset;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import ru.dorrara.dataset.DataSetEvent.DataSetEventType;
import ru.dorrara.dataset.DataSetMarkEvent.MarkActionEnum;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.dataset.mark.IIDMarkable;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.dataset.mark.MarkDescriptor;
import ru.dorrara.dataset.mark.MarkModeEnum;
import ru.dorrara.db.expr.NamedSQL;
import ru.dorrara.tc.TaskContext;

/**
 * A data set loaded by the select that the row class's annotations give (its own named native
 * query, else the {@code @Column}s of its {@code @Table}) or that is set ({@link #setSQL}),
 * restricted by a filter, a where predicate and the user's filter, all ANDed, and ordered.
 * <p>
 * Binds: {@code ?}s take the positional parameters ({@link #setParameter(int, Object)}) by their
 * number in the statement; {@code :name}s take the values of the expression they came with, else
 * those set by name, else the callback parameters' ({@link #setCallbackParameters}).
 * <p>
 * Marks: rows of a markable class ({@link IMarkable}) are ticked under the data set's marker id,
 * kept in the database's {@code MRK_ID}, {@code MRK_ID2} or {@code MRK} table by
 * {@link MarkModeEnum} (in the session's transaction), so that SQL can read them back; a marker id
 * is taken from the sequence {@code MRK_MARKER_SEQ} at the first tick.
 */
public class SQLDataSet<T> implements IDataSet<T>, AutoCloseable {

    /** Rows in a block of {@link DataSetRowEvent} where no page size is set. */
    private static final int ROW_BLOCK = 100;

    private TaskContext taskContext;
    private Class<T> rowClass;
    private String sql;
    private String name;
    private ISQLExpression filter;
    private boolean filterRestrict;
    /**
     * True only while isCurrentRowInDB runs; conditions() then gives no conditions at all.
     */
    private boolean unfiltered;
    private ISQLExpression wherePredicat;
    private boolean wherePredicatRestrict;
    private ISQLExpression userFilter;
    private String orderBy;
    private java.util.function.Supplier<String> userOrderBy;
    private String optimizerHint;
    private String queryAlias;
    private int queryTimeout;
    private int pageSize;
    private DataQueryModeEnum dataQueryMode = DataQueryModeEnum.ALL_ROWS;
    private boolean enableAutoFilter;
    private IParameters callbackParameters;
    private final List<Object> parameters = new ArrayList<>();
    /**
     * Case-insensitive keys, so :ID and :id share one value.
     */
    private final Map<String, Object> namedParameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final ObservableList<T> rows = FXCollections.observableArrayList();
    private final ObjectProperty<T> currentRow = new SimpleObjectProperty<>();
    private final List<IDataSetListener> listeners = new ArrayList<>();
    private final List<IDataSetRowListener<T>> rowListeners = new ArrayList<>();
    private final List<IDataSetMarkListener<T>> markListeners = new ArrayList<>();
    private final List<SQLDataSet<?>> details = new ArrayList<>();
    /**
     * Null until the first tick or until setMarkerID; ownMarker is true only when the id came from
     * the sequence here.
     */
    private Long markerID;
    /**
     * Only a marker taken here has its ticks dropped by close; a marker shared through setMarkerID
     * keeps them.
     */
    private boolean ownMarker;

    public SQLDataSet() {
    }

    public SQLDataSet(TaskContext taskContext, Class<T> rowClass) {
        this.taskContext = taskContext;
        this.rowClass = rowClass;
    }

    /** A data set whose binds take their values from the parameters. */
    public SQLDataSet(TaskContext taskContext, Class<T> rowClass, IParameters callbackParameters) {
        this(taskContext, rowClass);
        setCallbackParameters(callbackParameters);
    }


    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    @Override public TaskContext getTaskContext() {
        return taskContext;
    }

    /** The class of the rows; a subclass of the data set's type where the rows change kind. */
    @SuppressWarnings("unchecked")
    public void setRowClass(Class<? extends T> rowClass) {
        // Unchecked cast: rows read through this class are handed out as T.
        this.rowClass = (Class<T>) rowClass;
    }

    @Override public Class<T> getRowClass() {
        return rowClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // ----- conditions -------------------------------------------------------------------------

    /**
     * Sets the condition the rows are selected by; {@code clearParameters}: the parameters set so
     * far are dropped (but the named ones the where predicate uses), since the new condition binds
     * its own. {@code restrict} marks a condition
     * that the user's filter keeps: the user's filter is always ANDed to it, only narrowing the
     * rows.
     */
    public void setFilter(String filter, boolean restrict, boolean clearParameters) {
        setFilterExpression(filter == null ? null : new SQLExpression(filter), restrict, clearParameters);
    }

    /**
     * As {@link #setFilter(String, boolean, boolean)}, the condition with its own bind values; a
     * named bind it has no value for, where the data set has none either (set by name or from
     * callback parameters), is refused.
     */
    public void setFilter(ISQLExpression filter, boolean restrict, boolean clearParameters) throws DataSetException {
        setFilterExpression(filter, restrict, clearParameters);
        // The check runs only without callback parameters, since those can supply any name when
        // the query runs. Digit names are positional binds, so they are skipped.
        if (filter != null && filter.getSQL() != null && callbackParameters == null)
            for (String n : NamedSQL.parse(filter.getSQL()).getDistinctNames())
                if (!n.chars().allMatch(Character::isDigit) && !filter.getParameters().containsKey(n) && !namedParameters.containsKey(n))
                    throw new DataSetException("no value for :" + n + " in " + filter.getSQL(), null);
    }

    private void setFilterExpression(ISQLExpression filter, boolean restrict, boolean clearParameters) {
        // The user's filter is dropped before the condition changes, unless auto filter keeps it.
        dropUserFilter();
        this.filter = filter;
        this.filterRestrict = restrict;
        if (clearParameters) {
            parameters.clear();
            // the where predicate's named binds stay: the new condition only brings its own
            List<String> kept = wherePredicat == null || wherePredicat.getSQL() == null ? List.of() : NamedSQL.parse(wherePredicat.getSQL()).getDistinctNames();
            namedParameters.keySet().removeIf(n -> kept.stream().noneMatch(n::equalsIgnoreCase));
        }
    }

    /** {@link #setFilter(String, boolean, boolean)}, giving the data set back. */
    public SQLDataSet<T> filter(String filter, boolean restrict, boolean clearParameters) {
        setFilter(filter, restrict, clearParameters);
        return this;
    }

    public SQLDataSet<T> filter(ISQLExpression filter, boolean restrict, boolean clearParameters) throws DataSetException {
        setFilter(filter, restrict, clearParameters);
        return this;
    }

    public ISQLExpression getFilter() {
        return filter;
    }

    public boolean isFilterRestrict() {
        return filterRestrict;
    }

    /** A further condition, ANDed to the filter; null or empty drops it. */
    public void setWherePredicat(String where) {
        setWherePredicat(where, false);
    }

    /**
     * As {@link #setWherePredicat(String)}; {@code restrict}: the condition narrows the one already
     * set (ANDed to it), and the user's filter keeps it (it always does here).
     */
    public void setWherePredicat(String where, boolean restrict) {
        if (restrict && wherePredicat != null && where != null && !where.isBlank()) {
            // the narrowed condition's binds keep the values the one already set came with
            namedParameters.putAll(wherePredicat.getParameters());
            where = "(" + wherePredicat.getSQL() + ") AND (" + where + ")";
        }
        // Blank text becomes null, so an empty predicate drops the condition instead of adding
        // "()".
        setWherePredicat(where == null || where.isBlank() ? null : new SQLExpression(where), restrict);
    }

    public void setWherePredicat(ISQLExpression where, boolean restrict) {
        dropUserFilter();
        this.wherePredicat = where;
        this.wherePredicatRestrict = restrict;
    }

    public SQLDataSet<T> wherePredicat(String where) {
        setWherePredicat(where);
        return this;
    }

    public String getWherePredicat() {
        return wherePredicat == null ? null : wherePredicat.getSQL();
    }

    public boolean isWherePredicatRestrict() {
        return wherePredicatRestrict;
    }

    /** The user's own filter (F7, typed conditions), ANDed to the others; null drops it. */
    public void setUserFilter(ISQLExpression userFilter) {
        this.userFilter = userFilter;
    }

    public ISQLExpression getUserFilter() {
        return userFilter;
    }

    private void dropUserFilter() {
        if (!enableAutoFilter)
            userFilter = null;
    }

    /**
     * With it on, the user's filter stays in force when the program sets a new filter or where
     * predicate; with it off (the default) such a change drops it.
     */
    public void setEnableAutoFilter(boolean enableAutoFilter) {
        this.enableAutoFilter = enableAutoFilter;
    }

    public boolean isEnableAutoFilter() {
        return enableAutoFilter;
    }

    /** The condition in force (filter, where predicate, user's filter), its binds written as literals. */
    public String getCompletedWherePredicat() throws DataSetException {
        List<String> c = new ArrayList<>();
        for (ISQLExpression e : conditions())
            c.add("(" + NamedSQL.rewrite(e.getSQL(), n -> SQLExpression.literal(bindValue(e, n, -1))) + ")");
        return String.join(" AND ", c);
    }

    private List<ISQLExpression> conditions() {
        List<ISQLExpression> l = new ArrayList<>();
        // With unfiltered set, every condition is skipped, and only the extra condition restricts
        // the select.
        for (ISQLExpression e : unfiltered ? new ISQLExpression[0] : new ISQLExpression[] {filter, wherePredicat, userFilter})
            if (e != null && !e.isEmpty())
                l.add(e);
        return l;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public SQLDataSet<T> orderBy(String orderBy) {
        setOrderBy(orderBy);
        return this;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /** Where the order the user chose (a table's sort) comes from; it goes before the set one. */
    public void setUserOrderBy(java.util.function.Supplier<String> userOrderBy) {
        this.userOrderBy = userOrderBy;
    }

    /** The order in force: the user's (where there is one), else the set one. */
    public String getCompletedOrderBy() {
        String u = userOrderBy == null ? null : userOrderBy.get();
        // A blank user order counts as none. When a user order is present it replaces the set
        // order entirely.
        return u != null && !u.isBlank() ? u : orderBy;
    }

    /** An optimizer hint for the select ({@code "+ FIRST_ROWS"}), written as a comment after its SELECT. */
    public void setOptimizerHint(String optimizerHint) {
        this.optimizerHint = optimizerHint;
    }

    public String getOptimizerHint() {
        return optimizerHint;
    }

    /** The alias of the table or query the conditions name ({@code V_XPDOC.iTrnNum}). */
    public void setQueryAlias(String queryAlias) {
        this.queryAlias = queryAlias;
    }

    public SQLDataSet<T> queryAlias(String queryAlias) {
        setQueryAlias(queryAlias);
        return this;
    }

    public String getQueryAlias() {
        return queryAlias;
    }

    /** Seconds the query may run; 0 is no limit. */
    public void setQueryTimeout(int seconds) {
        this.queryTimeout = seconds;
    }

    /** The most rows a query loads; 0 is all. */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public SQLDataSet<T> pageSize(int pageSize) {
        setPageSize(pageSize);
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setDataQueryModeEnum(DataQueryModeEnum mode) {
        this.dataQueryMode = mode;
    }

    public DataQueryModeEnum getDataQueryModeEnum() {
        return dataQueryMode;
    }

    // ----- parameters -------------------------------------------------------------------------

    /** Binds the value of the {@code ?} at {@code index} (from 0) in the statement. */
    public void setParameter(int index, Object value) {
        // The list is padded with nulls: setParameter(3, x) on an empty list gives [null, null,
        // null, x].
        while (parameters.size() <= index)
            parameters.add(null);
        parameters.set(index, value);
    }

    /** Binds the value of {@code :name} wherever the conditions have it. */
    public void setParameter(String name, Object value) {
        namedParameters.put(name, value);
    }

    public List<Object> getParameters() {
        return parameters;
    }

    /** Where binds that no value was set for take theirs, asked at each query. */
    public void setCallbackParameters(IParameters parameters) {
        this.callbackParameters = parameters;
    }


    public IParameters getCallbackParameters() {
        return callbackParameters;
    }

    /** The value of a bind: the expression's own, else set by name, else positional, else the callback's. */
    private Object bindValue(ISQLExpression own, String name, int distinctIndex) {
        // Lookup order: the expression's own value, then any condition's value for that name, then
        // a value set by name, then a positional one, then the callback's.
        if (own != null && own.getParameters().containsKey(name))
            return own.getParameters().get(name);
        // A value one condition carries also serves the same name used in another condition.
        for (ISQLExpression e : conditions())
            if (e.getParameters().containsKey(name))
                return e.getParameters().get(name);
        if (namedParameters.containsKey(name))
            return namedParameters.get(name);
        if (name.chars().allMatch(Character::isDigit)) {
            // A numbered bind ":2" reads parameters[1].
            int k = Integer.parseInt(name) - 1;
            if (k < parameters.size())
                return parameters.get(k);
        } else if (callbackParameters == null && distinctIndex >= 0 && distinctIndex < parameters.size())
            return parameters.get(distinctIndex);
        return IParameters.valueOf(callbackParameters, name);
    }

    // ----- the query ----------------------------------------------------------------------------

    /** The select the conditions restrict: the one set, else the row class's own (its named query as written). */
    public String getSQL() {
        if (sql != null)
            return sql;
        String own = EntitySelectBuilder.namedQuery(rowClass);
        // Without a set select, the row class's named query is used as written; failing that, a
        // select built from its columns.
        return own != null ? own : EntitySelectBuilder.select(rowClass, null, null);
    }

    /** Replaces the row class's select; the conditions and the order apply to its rows. */
    public void setSQL(String sql) {
        this.sql = sql;
    }

    /** The whole statement with its binds, restricted further by {@code extra} where given. */
    public String getStatement(String extra) {
        List<String> c = new ArrayList<>();
        for (ISQLExpression e : conditions())
            c.add("(" + e.getSQL() + ")");
        if (extra != null)
            c.add("(" + extra + ")");
        String cond = c.isEmpty() ? "" : " WHERE " + String.join(" AND ", c);
        String order = getCompletedOrderBy() == null || getCompletedOrderBy().isBlank() ? "" : " ORDER BY " + nullsOrder(getCompletedOrderBy());
        String where = cond + order;
        String hint = optimizerHint == null || optimizerHint.isBlank() ? "" : "/*" + optimizerHint + " */ ";
        String own = EntitySelectBuilder.namedQuery(rowClass);
        // With neither a set select nor a named query, the conditions and order go straight onto
        // the table's select, under the alias if one is given.
        if (sql == null && own == null)
            return "SELECT " + hint + EntitySelectBuilder.columnList(rowClass) + " FROM " + EntitySelectBuilder.tableName(rowClass)
                    + (queryAlias == null ? "" : " " + queryAlias) + where;
        String inner = sql != null ? sql : own;
        // Where filtersTable accepts the conditions inside the inner select, they are appended
        // there and only the order is applied outside.
        if (EntitySelectBuilder.filtersTable(inner, cond))
            return "SELECT " + hint + "* FROM (" + inner + cond + ") " + (queryAlias == null ? "Q" : queryAlias) + order;
        // restrictPlain is tried only without an alias. keepOrder is applied only when no order is
        // set, so an order given outside is not fought by an inner one.
        String plain = queryAlias == null ? EntitySelectBuilder.restrictPlain(inner, cond) : null;
        if (plain != null)
            return "SELECT " + hint + "* FROM (" + (order.isEmpty() ? EntitySelectBuilder.keepOrder(plain) : plain) + ") Q" + order;
        if (getCompletedOrderBy() == null || getCompletedOrderBy().isBlank())
            inner = EntitySelectBuilder.keepOrder(inner);
        // The conditions name the outer alias (Q by default), so they apply to the inner select's
        // columns.
        return "SELECT " + hint + "* FROM (" + inner + ") " + (queryAlias == null ? "Q" : queryAlias) + where;
    }

    private static final java.util.regex.Pattern NULLS_ORDER = java.util.regex.Pattern.compile(
            "([\\w.$]+)((?:\\s+(?:ASC|DESC))?)\\s+NULLS\\s+(FIRST|LAST)", java.util.regex.Pattern.CASE_INSENSITIVE);

    /** The order with Oracle's {@code col NULLS FIRST|LAST} written as the stand-in runs it ({@code col IS NOT NULL, col}). */
    static String nullsOrder(String order) {
        // quoteReplacement keeps a "$" in a column name from being read as a group reference.
        // Example: "a DESC NULLS LAST" becomes "a IS NULL, a DESC", and "a NULLS FIRST" becomes "a
        // IS NOT NULL, a".
        return NULLS_ORDER.matcher(order).replaceAll(m -> java.util.regex.Matcher.quoteReplacement(
                m.group(1) + ("FIRST".equalsIgnoreCase(m.group(3)) ? " IS NOT NULL, " : " IS NULL, ") + m.group(1) + m.group(2)));
    }

    /** The rows of the statement, with its binds bound. */
    private List<T> select(String extra, int maxRows) throws DataSetException {
        String text = getStatement(extra);
        NamedSQL n = NamedSQL.parse(text);
        List<String> distinct = n.getDistinctNames();
        List<T> loaded = new ArrayList<>();
        try (PreparedStatement st = taskContext.getConnection().prepareStatement(n.getJdbc())) {
            st.setQueryTimeout(queryTimeout);
            if (maxRows > 0)
                st.setMaxRows(maxRows);
            for (int i = 0; i < n.getNames().size(); i++) {
                String b = n.getNames().get(i);
                // d is the bind's position among the distinct names, so every occurrence of a
                // repeated name takes the same positional fallback.
                int d = 0;
                while (d < distinct.size() && !distinct.get(d).equalsIgnoreCase(b))
                    d++;
                Object v = bindValue(null, b, d);
                // Enums are bound by their name, since JDBC has no mapping for an enum type.
                st.setObject(i + 1, v instanceof Enum ? ((Enum<?>) v).name() : v);
            }
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next())
                    loaded.add(EntitySelectBuilder.read(rowClass, rs));
            }
        } catch (SQLException ex) {
            // The statement text is added to the message so the failing SQL can be seen along with
            // the error.
            throw new DataSetException(ex.getMessage() + "\n" + text, ex);
        }
        return loaded;
    }

    /** The rows a query gives, at most {@code maxRows} (0: all). */
    protected List<T> load(int maxRows) throws DataSetException {
        return select(null, maxRows);
    }

    /** Loads the rows again; the row at the current position stays current. */
    @Override public void executeQuery() throws DataSetException {
        fire(DataSetEventType.EXECUTE, false);
        // SINGLE_ROW loads one row; otherwise the page size is the limit, and 0 loads every row.
        List<T> loaded = load(dataQueryMode == DataQueryModeEnum.SINGLE_ROW ? 1 : pageSize);
        // Ticks are read before the rows are published, so listeners never see rows without their
        // marks.
        readMarks(loaded);
        // The position is kept, not the row. A current row that is missing or not in the list
        // gives 0, so the first row becomes current.
        int pos = Math.max(rows.indexOf(currentRow.get()), 0);
        rows.setAll(loaded);
        // Without a page size, 250 rows give blocks (0,100), (100,100), (200,50). Listeners are
        // copied so one can add another while being notified.
        int block = pageSize > 0 ? pageSize : ROW_BLOCK;
        for (int i = 0; i < loaded.size(); i += block)
            for (IDataSetRowListener<T> l : new ArrayList<>(rowListeners))
                l.handle(new DataSetRowEvent<>(this, i, Math.min(block, loaded.size() - i)));
        // The kept position is clamped: if the row at position 7 was current and only 5 rows come
        // back, the last row becomes current.
        currentRow.set(loaded.isEmpty() ? null : loaded.get(Math.min(pos, loaded.size() - 1)));
        fire(DataSetEventType.EXECUTE, true);
    }

    /** Loads the rows; {@code keepPosition} false makes the first row current. */
    public void executeQuery(boolean keepPosition) throws DataSetException {
        if (!keepPosition)
            currentRow.set(null);
        executeQuery();
    }

    /** {@link #executeQuery()} at the end of a chain of settings. */
    public void execute() throws DataSetException {
        executeQuery();
    }

    /**
     * Reads the current row again from the database by its key ({@code @Id} columns, else its
     * mark columns); returns whether it is still there (a row that is gone stays loaded: the
     * caller decides).
     * {@code refreshDependent}: the linked detail data sets are queried again too.
     */
    public boolean refreshCurrentRowFromDB(boolean refreshDependent) throws DataSetException {
        T cur = currentRow.get();
        if (cur == null)
            return false;
        // The data set's conditions still apply, so a row that no longer meets them reads as gone.
        List<T> found = select(currentKey(cur), 1);
        if (found.isEmpty())
            return false;
        if (cur instanceof IMarkable)
            ((IMarkable) found.get(0)).setMark(((IMarkable) cur).isMark());
        updateCurrentRow(found.get(0));
        if (refreshDependent)
            refreshCurrentDependentData();
        return true;
    }

    /** Whether the current row is in the database, whether it meets the data set's conditions or not. */
    public boolean isCurrentRowInDB() throws DataSetException {
        // Reset in finally, so a failed query does not leave the conditions switched off.
        unfiltered = true;
        try {
            return currentRow.get() != null && !select(currentKey(currentRow.get()), 1).isEmpty();
        } finally {
            unfiltered = false;
        }
    }

    /** The condition on the row's key. */
    private String currentKey(T cur) {
        List<String> cond = new ArrayList<>();
        List<EntitySelectBuilder.Property> ids = new ArrayList<>();
        EntitySelectBuilder.properties(rowClass).values().stream().filter(EntitySelectBuilder.Property::isId).forEach(ids::add);
        // Without @Id properties, the mark key columns are used; a column with no matching
        // property, compared ignoring case, is skipped.
        if (ids.isEmpty() && isSupportMark())
            for (String col : new MarkDescriptor(rowClass).getMarkKeyColumns())
                EntitySelectBuilder.properties(rowClass).values().stream().filter(p -> p.getColumnName().equalsIgnoreCase(col)).findFirst().ifPresent(ids::add);
        if (ids.isEmpty())
            throw new IllegalStateException(rowClass.getName() + " has no key to read a row by");
        for (EntitySelectBuilder.Property p : ids) {
            Object v = p.get(cur);
            // Values go in as literals. A null key is tested with IS NULL, since "= NULL" matches
            // no row.
            cond.add(p.getColumnName() + (v == null ? " IS NULL" : " = " + SQLExpression.literal(v)));
        }
        return String.join(" AND ", cond);
    }

    /** {@link #refreshCurrentRowFromDB(boolean)} of the row alone. */
    public boolean refreshCurrentRowFromDB() throws DataSetException {
        return refreshCurrentRowFromDB(false);
    }

    /** Queries again the detail data sets linked to this one; a failure is shown to the user. */
    public void refreshCurrentDependentData() {
        // A failing detail is reported and the rest are still queried.
        for (SQLDataSet<?> d : details)
            try {
                d.executeQuery();
            } catch (DataSetException ex) {
                ru.dorrara.fx.form.Alerts.error(null, ex.getMessage());
            }
    }

    /** Makes the data set a detail of this one ({@link DataLinkBuilder}). */
    void addDetail(SQLDataSet<?> detail) {
        details.add(detail);
    }

    public List<SQLDataSet<?>> getDetails() {
        return details;
    }

    // ----- rows ---------------------------------------------------------------------------------

    @Override public ObservableList<T> getRows() {
        return rows;
    }

    @Override public T getCurrentRow() {
        return currentRow.get();
    }

    public void setCurrentRow(T row) {
        currentRow.set(row);
    }

    @Override public ObjectProperty<T> currentRowProperty() {
        return currentRow;
    }

    /** The position of the current row (from 0), -1 without one. */
    public int getCurrentRowNum() {
        return rows.indexOf(currentRow.get());
    }

    /** Makes the row at the position current; a position out of the rows leaves none. */
    public void setCurrentRowNum(int index) {
        currentRow.set(index >= 0 && index < rows.size() ? rows.get(index) : null);
    }

    /** The first loaded row, null without rows. */
    public T getFirstRow() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Drops the loaded rows. */
    public void clear() {
        fire(DataSetEventType.CLEAR, false);
        currentRow.set(null);
        rows.clear();
        fire(DataSetEventType.CLEAR, true);
    }

    @Override public void insertRow(T row, InsertRowModeEnum mode, boolean makeCurrent) {
        insertRows(List.of(row), mode, makeCurrent);
    }

    /** Puts stored rows into the loaded rows, in their order; {@code makeCurrent} selects the first. */
    @SuppressWarnings("unchecked")
    @Override public void insertRows(List<?> inserted, InsertRowModeEnum mode, boolean makeCurrent) {
        // An empty list fires no events.
        if (inserted.isEmpty())
            return;
        fire(DataSetEventType.INSERT, false);
        int cur = rows.indexOf(currentRow.get());
        // FIRST inserts at 0; LAST, or no current row, inserts at the end; otherwise after the
        // current row, e.g. at 3 when row 2 is current.
        int at = mode == InsertRowModeEnum.FIRST ? 0 : mode == InsertRowModeEnum.LAST || cur < 0 ? rows.size() : cur + 1;
        // Unchecked: the caller must pass rows of the data set's type.
        rows.addAll(at, (List<T>) inserted);
        if (makeCurrent)
            currentRow.set((T) inserted.get(0));
        fire(DataSetEventType.INSERT, true);
    }

    @Override public void updateCurrentRow(T row) {
        int cur = rows.indexOf(currentRow.get());
        if (cur >= 0) {
            fire(DataSetEventType.UPDATE, false);
            rows.set(cur, row);
            currentRow.set(row);
            fire(DataSetEventType.UPDATE, true);
        }
    }

    @Override public void removeCurrentRow() {
        int cur = rows.indexOf(currentRow.get());
        if (cur >= 0) {
            fire(DataSetEventType.DELETE, false);
            rows.remove(cur);
            // The next row takes the removed one's place; when the last row is removed, the
            // previous row becomes current.
            currentRow.set(rows.isEmpty() ? null : rows.get(Math.min(cur, rows.size() - 1)));
            fire(DataSetEventType.DELETE, true);
        }
    }

    /** Drops the loaded rows for which the test with the value holds; the current row stays where it can. */
    public <V> void removeRows(BiPredicate<? super T, V> test, V value) {
        T cur = currentRow.get();
        fire(DataSetEventType.DELETE, false);
        rows.removeIf(r -> test.test(r, value));
        // The current row is cleared only when the test removed it.
        if (cur != null && !rows.contains(cur))
            currentRow.set(null);
        fire(DataSetEventType.DELETE, true);
    }

    /** Makes the first row the test holds for current; false (and nothing changed) where there is none. */
    @Override public boolean findRow(Predicate<? super T> test) {
        for (T r : rows)
            if (test.test(r)) {
                currentRow.set(r);
                return true;
            }
        return false;
    }

    /** As {@link #findRow(Predicate)}, the test taking the value. */
    @Override public <V> boolean findRow(BiPredicate<? super T, V> test, V value) {
        return findRow(r -> test.test(r, value));
    }

    // ----- marks --------------------------------------------------------------------------------

    public boolean isSupportMark() {
        return getMarkMode() != MarkModeEnum.NONE;
    }

    public MarkModeEnum getMarkMode() {
        return MarkModeEnum.of(rowClass);
    }

    /** The marker id the ticks are kept under; null before the first tick. */
    public Long getMarkerID() {
        return markerID;
    }

    /** Keeps the ticks under another marker (e.g. a master form's); the loaded rows show its ticks at the next query. */
    public void setMarkerID(Long markerID) {
        this.markerID = markerID;
        this.ownMarker = false;
    }

    /** The marker id, taken from {@code MRK_MARKER_SEQ} when there is none yet. */
    public Long getOrCreateMarkerID() {
        if (markerID == null) {
            // Oracle sequence syntax; the id is kept for the rest of the data set's life, or until
            // close or setMarkerID.
            try (PreparedStatement st = taskContext.getConnection().prepareStatement("SELECT MRK_MARKER_SEQ.NEXTVAL FROM DUAL");
                    ResultSet rs = st.executeQuery()) {
                rs.next();
                markerID = rs.getLong(1);
                ownMarker = true;
            } catch (SQLException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        }
        return markerID;
    }

    /** Whether the row is ticked. */
    public boolean isMarkedRow(Object row) {
        return row instanceof IMarkable && ((IMarkable) row).isMark();
    }

    public boolean isMarkCurrentRow() {
        return isMarkedRow(currentRow.get());
    }

    /** Ticks the row (or takes its tick off), in the database too. */
    public void markRow(T row, boolean mark) throws DataSetException {
        // A tick already in the requested state is skipped, so no duplicate insert and no needless
        // delete runs. When marks are supported, the row must be IMarkable.
        if (row == null || !isSupportMark() || ((IMarkable) row).isMark() == mark)
            return;
        String[] sql = markSql();
        try (PreparedStatement st = taskContext.getConnection().prepareStatement(mark ? sql[0] : sql[1])) {
            // Bind 1 is the marker id; the key values follow from bind 2, in the column order of
            // markSql.
            st.setLong(1, getOrCreateMarkerID());
            Object[] key = markKey(row);
            for (int i = 0; i < key.length; i++)
                st.setObject(i + 2, key[i]);
            st.executeUpdate();
        } catch (SQLException ex) {
            throw new DataSetException(ex.getMessage(), ex);
        }
        ((IMarkable) row).setMark(mark);
        fireMark(mark ? MarkActionEnum.MARK_ROW : MarkActionEnum.UNMARK_ROW, row);
    }

    public void markCurrentRow() throws DataSetException {
        markRow(currentRow.get(), true);
    }

    public void unMarkCurrentRow() throws DataSetException {
        markRow(currentRow.get(), false);
    }

    /** Ticks every row of the query; {@code requery}: the query is run first, so that its rows are the ones loaded. */
    public void markAllRows(boolean requery) throws DataSetException {
        if (!isSupportMark())
            return;
        if (requery)
            executeQuery();
        String[] sql = markSql();
        try (PreparedStatement st = taskContext.getConnection().prepareStatement(sql[0])) {
            for (T r : rows)
                if (!((IMarkable) r).isMark()) {
                    st.setLong(1, getOrCreateMarkerID());
                    Object[] key = markKey(r);
                    for (int i = 0; i < key.length; i++)
                        st.setObject(i + 2, key[i]);
                    st.addBatch();
                }
            st.executeBatch();
        } catch (SQLException ex) {
            throw new DataSetException(ex.getMessage(), ex);
        }
        // The in-memory ticks are set only after the batch succeeds.
        rows.forEach(r -> ((IMarkable) r).setMark(true));
        fireMark(MarkActionEnum.MARK_ALL, null);
    }

    /** Takes every tick of the marker off. */
    public void unMarkAllRows() throws DataSetException {
        if (!isSupportMark())
            return;
        // Without a marker there is nothing in the database to delete; the loaded rows are still
        // unticked.
        if (markerID != null)
            try (PreparedStatement st = taskContext.getConnection().prepareStatement(markSql()[2])) {
                st.setLong(1, markerID);
                st.executeUpdate();
            } catch (SQLException ex) {
                throw new DataSetException(ex.getMessage(), ex);
            }
        rows.forEach(r -> ((IMarkable) r).setMark(false));
        fireMark(MarkActionEnum.UNMARK_ALL, null);
    }

    /** Whether the marker has ticked rows (loaded or not). */
    public boolean hasMarkedRows() {
        if (!isSupportMark() || markerID == null)
            return false;
        try (PreparedStatement st = taskContext.getConnection().prepareStatement(markSql()[3])) {
            st.setLong(1, markerID);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** How many rows the marker has ticked (loaded or not); 0 without a marker. */
    public Long getMarkedRowCount() {
        if (!isSupportMark() || markerID == null)
            return 0L;
        try (PreparedStatement st = taskContext.getConnection().prepareStatement(markSql()[5])) {
            st.setLong(1, markerID);
            try (ResultSet rs = st.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** Insert, delete one, delete all, find any, read keys, count: the statements of the mark mode. */
    private String[] markSql() {
        switch (getMarkMode()) {
            case MRK_ID:
                return new String[] {"INSERT INTO MRK_ID (IDMarker, IDRow) VALUES (?, ?)", "DELETE FROM MRK_ID WHERE IDMarker = ? AND IDRow = ?",
                    "DELETE FROM MRK_ID WHERE IDMarker = ?", "SELECT 1 FROM MRK_ID WHERE IDMarker = ? AND ROWNUM = 1", "SELECT IDRow FROM MRK_ID WHERE IDMarker = ?",
                    "SELECT COUNT(*) FROM MRK_ID WHERE IDMarker = ?"};
            case MRK_ID2:
                return new String[] {"INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow) VALUES (?, ?, ?)",
                    "DELETE FROM MRK_ID2 WHERE IDMarker = ? AND IDRow = ? AND IDARow = ?", "DELETE FROM MRK_ID2 WHERE IDMarker = ?",
                    "SELECT 1 FROM MRK_ID2 WHERE IDMarker = ? AND ROWNUM = 1", "SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = ?",
                    "SELECT COUNT(*) FROM MRK_ID2 WHERE IDMarker = ?"};
            case MRK:
                return new String[] {"INSERT INTO MRK (iMrkMarkerID, rMrkRowID) VALUES (?, ?)", "DELETE FROM MRK WHERE iMrkMarkerID = ? AND rMrkRowID = ?",
                    "DELETE FROM MRK WHERE iMrkMarkerID = ?", "SELECT 1 FROM MRK WHERE iMrkMarkerID = ? AND ROWNUM = 1", "SELECT rMrkRowID FROM MRK WHERE iMrkMarkerID = ?",
                    "SELECT COUNT(*) FROM MRK WHERE iMrkMarkerID = ?"};
            default:
                throw new IllegalStateException(rowClass.getName() + " is not markable");
        }
    }

    /**
     * Two-id rows give two values, matching IDRow and IDARow; the others give one.
     */
    private static Object[] markKey(Object row) {
        if (row instanceof IID2Markable)
            return new Object[] {((IID2Markable) row).getMarkLongID1(), ((IID2Markable) row).getMarkLongID2()};
        if (row instanceof IIDMarkable)
            return new Object[] {((IIDMarkable) row).getMarkLongID()};
        return new Object[] {((IMarkable) row).getMarkID1()};
    }

    /** Sets the ticks of the loaded rows from the marker's rows in the database. */
    private void readMarks(List<T> loaded) throws DataSetException {
        if (!isSupportMark() || markerID == null || loaded.isEmpty())
            return;
        // Keys are compared by their text, so the class the database returns a number as need not
        // match the row's Long.
        Set<List<String>> keys = new HashSet<>();
        try (PreparedStatement st = taskContext.getConnection().prepareStatement(markSql()[4])) {
            st.setLong(1, markerID);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    List<String> k = new ArrayList<>();
                    // One column for MRK_ID and MRK, two for MRK_ID2, in the same order markKey
                    // gives.
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                        k.add(Objects.toString(rs.getObject(i)));
                    keys.add(k);
                }
            }
        } catch (SQLException ex) {
            throw new DataSetException(ex.getMessage(), ex);
        }
        for (T r : loaded) {
            List<String> k = new ArrayList<>();
            for (Object o : markKey(r))
                k.add(Objects.toString(o));
            ((IMarkable) r).setMark(keys.contains(k));
        }
    }

    // ----- listeners ----------------------------------------------------------------------------

    public void addDataSetListener(IDataSetListener l) {
        listeners.add(l);
    }

    public void removeDataSetListener(IDataSetListener l) {
        listeners.remove(l);
    }

    /** The listener gets each block of rows a query loads. */
    public void addRowListener(IDataSetRowListener<T> l) {
        rowListeners.add(l);
    }

    public void addMarkDataSetListener(IDataSetMarkListener<T> l) {
        markListeners.add(l);
    }

    private void fire(DataSetEventType type, boolean after) {
        DataSetEvent e = new DataSetEvent(this, type, after);
        // Listeners are copied so one may add or remove listeners while being notified.
        for (IDataSetListener l : new ArrayList<>(listeners))
            l.dataSetChanged(e);
    }

    private void fireMark(MarkActionEnum action, T row) {
        DataSetMarkEvent<T> e = new DataSetMarkEvent<>(this, action, row);
        for (IDataSetMarkListener<T> l : new ArrayList<>(markListeners))
            l.markAction(e);
    }

    /**
     * Forgets the current row and, where the data set took its marker id itself, drops the ticks
     * kept under it. The rows read stay in the list {@link #getRows()} gave, for whoever took it.
     */
    @Override public void close() {
        currentRow.set(null);
        // Only a marker taken from the sequence here has its ticks deleted; a shared one is left
        // to its owner.
        if (ownMarker && markerID != null && isSupportMark())
            try (PreparedStatement st = taskContext.getConnection().prepareStatement(markSql()[2])) {
                st.setLong(1, markerID);
                st.executeUpdate();
            } catch (SQLException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        // After close, the next tick takes a new marker id.
        markerID = null;
        ownMarker = false;
    }
}
