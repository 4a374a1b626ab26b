package ru.dorrara.dataset.fx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import ru.dorrara.dataset.ArrayDataSet;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.IFilterItem;
import ru.dorrara.dataset.ReaderDataSet;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvValueField;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.tc.TaskContext;

/**
 * Joins a data set to a table: the table shows the data set's rows, its columns the properties
 * their ids name ({@code NAME} or {@code TABLE$NAME}), and its selection and the data set's
 * current row follow each other; bound controls show the current row's values.
 * <p>
 * F7 in the table (with the filter enabled) opens the filter: a field for each column of the
 * table, each bound control and each item the filter modifiers add, in groups. The conditions
 * typed there ({@link F7FilterItem}) restrict the query of the data set, or, for rows not from a
 * query, the rows shown. The table's sort becomes the order a report of its rows takes
 * ({@link SQLDataSet#getCompletedOrderBy()}).
 * <p>
 * Rows of a markable class are marked by the user through the table ({@link #bindMarks}).
 */
public class DSFXAdapter<T> extends DSControlAdapter<T> {

    /** Changes the groups and items of the F7 filter before it opens, and the items filled after. */
    public interface IFilterModifier {

        /** Adds or changes groups and items before the filter opens. */
        void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap);

        /** What goes into the filter of the items the user filled; by default the items themselves. */
        default List<? extends IFilterItem> modifyAfter(List<F7FilterItem> filledItems) {
            return filledItems;
        }
    }

    /** The group of the table's own columns and the controls bound without a group. */
    private static final F7FilterGroup OWN_GROUP = new F7FilterGroup(null, "Фильтр", 0);

    private JInvTable<T> table;
    private FilteredList<T> filtered;
    private final List<F7FilterGroup> filterGroups = new ArrayList<>();
    private IFilterModifier filterModifier;
    private DSInfoBar infoBar;
    private boolean filterMode;
    /**
     * Null means the setting follows the data set's support for marks.
     */
    private Boolean enableMark;
    private TableColumn<T, Boolean> markColumn;
    private Preferences saved;
    /**
     * The keys are "groupId:COLUMN", or "COLUMN" for the own group. Only texts that are not blank
     * are kept.
     */
    private final Map<String, String> filterText = new LinkedHashMap<>();

    /** An adapter to be joined by {@link #bindTable}. */
    public DSFXAdapter() {
    }

    private DSFXAdapter(SQLDataSet<T> dataSet, JInvTable<T> table) {
        bindTable(dataSet, table, false);
    }

    /**
     * Binds the table to the data set; {@code colDefs}, when given, are added to the table's own
     * columns, and {@code addToColDefs} adds a column for every property that has none.
     */
    public static <T> DSFXAdapter<T> bind(SQLDataSet<T> ds, JInvTable<T> table, List<TableColumn<T, ?>> colDefs, boolean addToColDefs) {
        DSFXAdapter<T> a = new DSFXAdapter<>();
        // Adding the columns before binding lets bindColumn set them up, and keeps addToColDefs
        // from adding their properties again.
        if (colDefs != null)
            table.getColumns().addAll(colDefs);
        a.bindTable(ds, table, addToColDefs);
        return a;
    }

    public static <T> DSFXAdapter<T> bind(SQLDataSet<T> ds, JInvTable<T> table) {
        return bind(ds, table, null, false);
    }

    /** As {@link #bind(SQLDataSet, JInvTable)} for a data set given by its interface (every data set here is an {@link SQLDataSet}). */
    public static <T> DSFXAdapter<T> bind(IDataSet<T> ds, JInvTable<T> table) {
        // A data set of any other class fails this cast.
        return bind((SQLDataSet<T>) ds, table, null, false);
    }

    /** Joins this adapter to the data set and the table; {@code addColumns} adds a column for every property the table has none for. */
    public void bindTable(SQLDataSet<T> ds, JInvTable<T> table, boolean addColumns) {
        setDataSet(ds);
        this.table = table;
        // The table shows a sorted view of a filtered view. The data set's own list keeps its
        // order, so a row's index in the table can differ from its index in the data set.
        this.filtered = new FilteredList<>(ds.getRows());
        SortedList<T> sorted = new SortedList<>(filtered);
        sorted.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sorted);
        for (TableColumn<T, ?> c : table.getColumns())
            bindColumn(c);
        // A column is added only for a property no column names, compared without case.
        if (addColumns && ds.getRowClass() != null)
            EntitySelectBuilder.properties(ds.getRowClass()).values().stream()
                    .filter(p -> table.getColumns().stream().noneMatch(c -> p.getName().equalsIgnoreCase(columnProperty(c))))
                    .forEach(p -> {
                        TableColumn<T, Object> c = new TableColumn<>(p.getName());
                        c.setId(p.getName());
                        bindColumn(c);
                        table.getColumns().add(c);
                    });
        table.getSelectionModel().selectedItemProperty().addListener((o, was, row) -> {
            // Selecting the current row does nothing, and a table since bound to another data set
            // no longer moves this one's current row.
            if (row != null && row != getDataSet().getCurrentRow() && getDataSet() == ds)
                ds.setCurrentRow(row);
        });
        ds.currentRowProperty().addListener((o, was, row) -> {
            if (getDataSet() != ds)
                return;
            if (row == null)
                table.getSelectionModel().clearSelection();
            else if (table.getSelectionModel().getSelectedItem() != row) {
                table.getSelectionModel().select(row);
                table.scrollTo(row);
            }
        });
        // The order is read when the data set asks, so it is the table's sort at that moment.
        ds.setUserOrderBy(this::sortOrder);
        if (ds.isSupportMark())
            bindMarks(table);
        table.setDataSetAdapter(this);
    }

    /** The table's sort as an ORDER BY of the columns' properties; null without one. */
    private String sortOrder() {
        List<String> o = new ArrayList<>();
        for (TableColumn<T, ?> c : table.getSortOrder()) {
            EntitySelectBuilder.Property p = property(columnProperty(c));
            if (p != null)
                o.add(p.getColumnName() + (c.getSortType() == TableColumn.SortType.DESCENDING ? " DESC" : ""));
        }
        return o.isEmpty() ? null : String.join(", ", o);
    }

    private static String columnProperty(TableColumn<?, ?> c) {
        // An id "TABLE$NAME" gives "NAME". An id without '$' is used whole, since indexOf gives -1
        // and -1 + 1 is 0.
        return c instanceof JInvTableColumn ? ((JInvTableColumn<?, ?>) c).getFieldName() : c.getId() == null ? null : c.getId().substring(c.getId().indexOf('$') + 1);
    }

    private EntitySelectBuilder.Property property(String name) {
        return name == null || getDataSet().getRowClass() == null ? null : EntitySelectBuilder.properties(getDataSet().getRowClass()).get(name.toUpperCase());
    }

    @SuppressWarnings("unchecked")
    private void bindColumn(TableColumn<T, ?> column) {
        String name = columnProperty(column);
        // every property of the row, a @ProxyFor one too (EntitySelectBuilder has only the @Column ones)
        if (name == null || getDataSet().getRowClass() != null && EntityMetadataFactory.getEntityMetaData(getDataSet().getRowClass()).getProperty(name) == null)
            return;
        ((TableColumn<T, Object>) column).setCellValueFactory(cd -> {
            // Metadata is looked up by each row's own class; where the property is missing, the
            // cell shows null.
            IEntityProperty<T, ?> p = cd.getValue() == null ? null : EntityMetadataFactory.getEntityMetaData((Class<T>) cd.getValue().getClass()).getProperty(name);
            return new ReadOnlyObjectWrapper<>(p == null ? null : p.invokeGetter(cd.getValue()));
        });
        // a plain column shows its dates as the form's fields do (dd.MM.yyyy)
        if ((Object) column.getCellFactory() == TableColumn.DEFAULT_CELL_FACTORY)
            ((TableColumn<T, Object>) column).setCellFactory(c -> new JInvTableCell<>());
    }

    public JInvTable<T> getTable() {
        return table;
    }

    @Override public TaskContext getTaskContext() {
        return getDataSet().getTaskContext();
    }

    // ----- marks and the info bar -----------------------------------------------------------

    /** Whether the rows can be ticked: by default where the data set's rows are markable. */
    public boolean isEnableMark() {
        return enableMark != null ? enableMark : getDataSet().isSupportMark();
    }

    public void setEnableMark(boolean enableMark) {
        this.enableMark = enableMark;
        // markColumn stays null until bindMarks has run. The setting is read again at each mark.
        if (markColumn != null)
            markColumn.setVisible(isEnableMark());
    }

    /**
     * The user's marks: a first column of check boxes, a click on one marks or unmarks its row and
     * the one in the header all rows or none; Space marks or unmarks the current row, Ctrl+A marks
     * all rows, Ctrl+Shift+A none (keys typed into a cell being edited stay its own). Each goes
     * through the data set (its marker's rows in the database, its mark events); where the adapter
     * allows no marks, nothing.
     */
    private void bindMarks(JInvTable<T> table) {
        CheckBox all = new CheckBox();
        // An earlier mark column, tagged with this key, is removed, so binding the table again
        // keeps a single mark column.
        table.getColumns().removeIf(c -> c.getProperties().containsKey(DSFXAdapter.class));
        markColumn = new TableColumn<>();
        markColumn.getProperties().put(DSFXAdapter.class, this);
        markColumn.setGraphic(all);
        markColumn.setSortable(false);
        markColumn.setPrefWidth(30);
        // The value is read from the data set at each cell update; table.refresh after mark events
        // brings the boxes up to date.
        markColumn.setCellValueFactory(cd -> new ReadOnlyObjectWrapper<>(getDataSet().isMarkedRow(cd.getValue())));
        markColumn.setCellFactory(c -> new TableCell<>() {
            private final CheckBox box = new CheckBox();
            {
                box.setOnAction(e -> mark(getTableRow().getItem(), box.isSelected()));
            }

            @Override protected void updateItem(Boolean marked, boolean empty) {
                super.updateItem(marked, empty);
                box.setSelected(Boolean.TRUE.equals(marked));
                // Empty rows show no box.
                setGraphic(empty ? null : box);
            }
        });
        table.getColumns().add(0, markColumn);
        // the header's box ticked while every row shown is marked (and one is): after each mark,
        // each change of the rows shown (a query, a filter, another part) and a mark refused
        Runnable allMarked = () -> all.setSelected(!table.getItems().isEmpty() && table.getItems().stream().allMatch(getDataSet()::isMarkedRow));
        all.setOnAction(e -> {
            mark(null, all.isSelected());
            allMarked.run();
        });
        table.getItems().addListener((javafx.collections.ListChangeListener<T>) c -> allMarked.run());
        getDataSet().addMarkDataSetListener(e -> {
            allMarked.run();
            table.refresh();
        });
        table.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
            // After the table is rebound to another adapter, this handler stays but does nothing.
            // Keys typed in an editing cell target that cell, not the table.
            if (table.getDataSetAdapter() != this || !isEnableMark() || e.getTarget() != table)
                return;
            if (e.getCode() == KeyCode.SPACE && table.isSelected())
                mark(table.getSelectionModel().getSelectedItem(), !getDataSet().isMarkedRow(table.getSelectionModel().getSelectedItem()));
            else if (e.getCode() == KeyCode.A && e.isShortcutDown())
                mark(null, !e.isShiftDown());
            else
                return;
            // Only handled keys are consumed; the rest reach the table as usual.
            e.consume();
        });
    }

    /** Marks (or unmarks) the row, or with null every row; the user is told where it fails. */
    private void mark(T row, boolean mark) {
        if (!isEnableMark())
            return;
        try {
            if (row != null)
                getDataSet().markRow(row, mark);
            else if (mark)
                getDataSet().markAllRows(false);
            else
                getDataSet().unMarkAllRows();
        } catch (DataSetException ex) {
            // A refused mark leaves the box toggled, so the cells are redrawn from the data set's
            // marks. The owner window is null when the table has no scene.
            table.refresh();
            Alerts.error(table.getScene() == null ? null : table.getScene().getWindow(), ex.getMessage());
        }
    }

    /** Joins a status bar of aggregates to the adapter's rows. */
    public void initInfoBar(DSInfoBar bar) {
        bar.init(this);
    }

    public void setInfoBar(DSInfoBar infoBar) {
        this.infoBar = infoBar;
    }

    public DSInfoBar getInfoBar() {
        return infoBar;
    }

    // ----- the F7 filter --------------------------------------------------------------------

    public void setFilterModifier(IFilterModifier filterModifier) {
        this.filterModifier = filterModifier;
    }

    public IFilterModifier getFilterModifier() {
        return filterModifier;
    }

    /** Adds groups to the F7 filter (a group of the same id is replaced). */
    public void setFilterGroups(F7FilterGroup[] groups) {
        for (F7FilterGroup g : groups) {
            // Remove then add replaces an equal group and puts it at the end; items() sorts the
            // groups by order anyway.
            filterGroups.remove(g);
            filterGroups.add(g);
        }
    }

    /** Whether the F7 filter is open. */
    public boolean getFilterMode() {
        return filterMode;
    }

    /** Turns F7 in the table on (or off). */
    public void setEnableFilter(boolean enable) {
        setEnableFilter(enable, null, null);
    }

    /** As {@link #setEnableFilter(boolean)}; the filter typed is kept for the form's table and applied again when it opens. */
    public void setEnableFilter(boolean enable, String formName, String tableName) {
        saved = formName == null ? null : Preferences.userRoot().node("ru/dorrara/filter/" + formName + "/" + tableName);
        if (enable && saved != null)
            try {
                // Kept texts are merged into those already typed. They are applied without a
                // query, so the condition takes effect at the next query.
                for (String k : saved.keys())
                    filterText.put(k, saved.get(k, ""));
                if (!filterText.isEmpty())
                    applyFilter(items(), false);
            } catch (java.util.prefs.BackingStoreException ex) {
                throw new IllegalStateException(ex);
            }
        // The handler replaces any one set the same way, and disabling removes it; the marks' key
        // handler is added separately and stays.
        table.setOnKeyPressed(!enable ? null : e -> {
            if (e.getCode() == KeyCode.F7) {
                e.consume();
                showFilter();
            }
        });
    }

    /** The groups and items of the filter: the table's columns, the bound controls, then the modifier's. */
    private Map<F7FilterGroup, Set<F7FilterItem>> items() {
        Map<F7FilterGroup, Set<F7FilterItem>> m = new LinkedHashMap<>();
        Set<F7FilterItem> own = new LinkedHashSet<>();
        m.put(OWN_GROUP, own);
        filterGroups.forEach(g -> m.put(g, new LinkedHashSet<>()));
        for (TableColumn<T, ?> c : table.getColumns()) {
            EntitySelectBuilder.Property p = property(columnProperty(c));
            if (p != null)
                own.add(item(p, c.getText(), c instanceof JInvTableColumn ? ((JInvTableColumn<T, ?>) c).getLovClassName() : null));
        }
        List<BindControlInfo<T>> bound = new ArrayList<>(getBindedControls());
        // The sort is stable: id-bound controls (MAX_VALUE) come after those with a place, in the
        // order they were bound.
        bound.sort(java.util.Comparator.comparingInt(BindControlInfo::getOrder));
        for (BindControlInfo<T> b : bound) {
            EntitySelectBuilder.Property p = property(b.getFieldName());
            if (p == null)
                continue;
            F7FilterGroup g = b.getGroupId() == null ? OWN_GROUP
                    : m.keySet().stream().filter(x -> b.getGroupId().equals(x.getId())).findFirst().orElse(null);
            // A group id not known yet becomes a new group, titled by its id, with order 1000.
            if (g == null)
                m.put(g = new F7FilterGroup(b.getGroupId(), b.getGroupId(), 1000), new LinkedHashSet<>());
            Set<F7FilterItem> s = m.get(g);
            // a field's choice list (setLovClassName) serves its column's item too
            String lov = b.getComponent() instanceof JInvValueField ? ((JInvValueField<?>) b.getComponent()).getLovClassName() : null;
            // Where the group already has the column, the first item stays; a field's choice list
            // fills only a list it lacks.
            F7FilterItem same = s.stream().filter(i -> i.getColumn().equalsIgnoreCase(p.getColumnName())).findFirst().orElse(null);
            if (same == null)
                s.add(item(p, Controls.propertyName(b.getComponent()), lov));
            else if (same.getLov() == null && lov != null)
                same.setLov(item(p, null, lov).getLov());
        }
        if (filterModifier != null)
            filterModifier.modifyBefore(m);
        // Groups sort by order, then by id, with null first.
        Map<F7FilterGroup, Set<F7FilterItem>> sorted = new TreeMap<>((a, b) -> a.getOrder() != b.getOrder() ? Integer.compare(a.getOrder(), b.getOrder())
                : Objects.compare(a.getId(), b.getId(), java.util.Comparator.nullsFirst(String::compareTo)));
        sorted.putAll(m);
        return sorted;
    }

    private static F7FilterItem item(EntitySelectBuilder.Property p, String label, String lovClassName) {
        // An empty or missing label falls back to the property name.
        F7FilterItem i = new F7FilterItem().column(p.getColumnName()).type(p.getType()).label(label == null || label.isEmpty() ? p.getName() : label);
        if (lovClassName != null)
            try {
                // The choice list class needs a public no-argument constructor; a failure is
                // rethrown unchecked.
                i.setLov((ILov<?>) Class.forName(lovClassName).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        return i;
    }

    private static String key(F7FilterGroup g, F7FilterItem i) {
        // Group "g1" and column "NAME" give "g1:NAME"; the own group gives "NAME".
        return (g.getId() == null ? "" : g.getId() + ":") + i.getColumn();
    }

    /** Opens the filter over the table; OK applies what was typed (nothing typed: all rows again). */
    private void showFilter() {
        Map<F7FilterGroup, Set<F7FilterItem>> m = items();
        Dialog<ButtonType> d = new Dialog<>();
        d.setTitle("Фильтр");
        // The table must be in a window when F7 is pressed.
        d.initOwner(table.getScene().getWindow());
        GridPane grid = new GridPane();
        grid.setHgap(6);
        grid.setVgap(4);
        Map<TextField, F7FilterItem> fields = new LinkedHashMap<>();
        Map<TextField, String> keys = new LinkedHashMap<>();
        int r = 0;
        for (Map.Entry<F7FilterGroup, Set<F7FilterItem>> e : m.entrySet()) {
            if (e.getValue().isEmpty())
                continue;
            // A group title spans all three grid columns.
            grid.add(new Label(e.getKey().getTitle()), 0, r++, 3, 1);
            for (F7FilterItem i : e.getValue()) {
                TextField tf = new TextField(filterText.getOrDefault(key(e.getKey(), i), ""));
                fields.put(tf, i);
                keys.put(tf, key(e.getKey(), i));
                grid.add(new Label(i.getLabel()), 0, r);
                grid.add(tf, 1, r);
                if (i.getLov() != null) {
                    Button b = new Button("…");
                    ILov<?> lov = i.getLov();
                    b.setOnAction(ev -> lov.showChoiceList(new ViewContext((Stage) table.getScene().getWindow()), tf.getText(), (ok, l) -> {
                        if (ok)
                            tf.setText(Controls.format(l.getValue()));
                    }));
                    grid.add(b, 2, r);
                }
                r++;
            }
        }
        d.getDialogPane().setContent(grid);
        d.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // The flag is true only while the dialog is open, and is reset even on an exception.
        filterMode = true;
        try {
            // Cancel, or closing the dialog, leaves the texts and the filter as they were.
            if (d.showAndWait().orElse(ButtonType.CANCEL) != ButtonType.OK)
                return;
        } finally {
            filterMode = false;
        }
        // Blank fields are dropped. When every field is blank, no condition remains and all rows
        // show again.
        filterText.clear();
        fields.keySet().forEach(tf -> {
            if (!tf.getText().isBlank())
                filterText.put(keys.get(tf), tf.getText());
        });
        if (saved != null)
            try {
                // The node is cleared first, so texts removed here do not come back the next time
                // the form opens.
                saved.clear();
                filterText.forEach(saved::put);
            } catch (java.util.prefs.BackingStoreException ex) {
                throw new IllegalStateException(ex);
            }
        // These are the same item objects the fields were built from.
        applyFilter(m, true);
    }

    /** Fills the items with the texts kept and puts their conditions in force; {@code requery}: the data set is queried again. */
    private void applyFilter(Map<F7FilterGroup, Set<F7FilterItem>> m, boolean requery) {
        List<F7FilterItem> filled = new ArrayList<>();
        Map<F7FilterItem, String> texts = new LinkedHashMap<>();
        m.forEach((g, items) -> items.forEach(i -> {
            String t = filterText.get(key(g, i));
            // Items without a text are left as they were and add no condition.
            if (t != null) {
                i.setControlValue(t);
                filled.add(i);
                texts.put(i, t);
            }
        }));
        SQLDataSet<T> ds = getDataSet();
        // Rows that do not come from a query are filtered in memory. No query runs, requery is
        // ignored, and the modifier's modifyAfter is not used.
        if (ds instanceof ArrayDataSet || ds instanceof ReaderDataSet) {
            // A null predicate shows every row.
            filtered.setPredicate(texts.isEmpty() ? null : row -> texts.entrySet().stream().allMatch(e -> matches(row, e.getKey(), e.getValue())));
            return;
        }
        // Each condition is bracketed and joined by AND: "(A) AND (B)". An item with no predicate
        // is skipped. With no conditions the user filter becomes null.
        List<? extends IFilterItem> used = filterModifier == null ? filled : filterModifier.modifyAfter(filled);
        List<String> c = new ArrayList<>();
        for (IFilterItem i : used)
            if (i.getPredicate() != null)
                c.add("(" + i.getPredicate() + ")");
        ds.setUserFilter(c.isEmpty() ? null : new SQLExpression(String.join(" AND ", c)));
        // False while the form opens: the condition waits for the next query.
        if (requery)
            executeQuery();
    }

    /** Whether the row's value of the item's column has the text typed ({@code %}, {@code _} as wildcards), letter case aside. */
    private static boolean matches(Object row, F7FilterItem i, String text) {
        // A qualified column "T.NAME" is compared as "NAME".
        String col = i.getColumn().substring(i.getColumn().lastIndexOf('.') + 1);
        EntitySelectBuilder.Property p = EntitySelectBuilder.properties(row.getClass()).values().stream()
                .filter(x -> x.getColumnName().equalsIgnoreCase(col)).findFirst().orElse(null);
        // A row without that column counts as an empty value.
        String v = p == null ? "" : Controls.format(p.get(row));
        // The split keeps each wildcard as its own piece. "ab%c" gives "ab", "%", "c", and then
        // \Qab\E.*\Qc\E.
        String re = Arrays.stream(text.split("(?=[%_])|(?<=[%_])"))
                .map(s -> s.equals("%") ? ".*" : s.equals("_") ? "." : Pattern.quote(s)).reduce("", String::concat);
        // Without wildcards the text may be anywhere: "ab" matches "xaby". With one, the whole
        // value must match, so "ab%" matches only values starting with "ab".
        return Pattern.compile(text.contains("%") || text.contains("_") ? re : ".*" + re + ".*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v).matches();
    }
}
