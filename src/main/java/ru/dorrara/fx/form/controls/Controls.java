package ru.dorrara.fx.form.controls;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.beans.property.Property;
import javafx.collections.ObservableMap;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Toggle;
import javafx.stage.PopupWindow;

import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.JInvFXFormController;

/**
 * Reads and shows the value of a form's control, whatever its kind, and finds what a control
 * belongs to: its form's controller (kept by the form's view root under the key
 * {@code JInvFXFormController.class}) and the data set adapter it was bound to.
 */
public final class Controls {

    private static final String VALIDATED = "JInv.validated";
    private static final String VALUE_CHANGED = "JInv.valueChanged";
    private static final PseudoClass INVALID = PseudoClass.getPseudoClass("invalid");

    private Controls() {
    }

    /** The property a control shows, by its field name or its id (a radio group's name): {@code NAME} or {@code TABLE$NAME}. */
    public static String propertyName(Object control) {
        // A field name set on the control wins over its id.
        if (control instanceof IJInvControl && ((IJInvControl) control).getFieldName() != null)
            return ((IJInvControl) control).getFieldName();
        // Anything not a form control, radio group or column must be a Node, or the cast fails.
        return idProperty(control instanceof JInvRadioGroup ? ((JInvRadioGroup) control).getName()
                : control instanceof TableColumnBase ? ((TableColumnBase<?, ?>) control).getId() : ((Node) control).getId());
    }

    /** The property an id names: the part after {@code $}. */
    public static String idProperty(String id) {
        // "ACCOUNT$NAME" gives "NAME". "NAME" has no $ (indexOf gives -1, plus one is 0), so it
        // stays "NAME". "A$B$C" gives "B$C".
        return id == null ? null : id.substring(id.indexOf('$') + 1);
    }

    /** The text a value is shown as: dates as {@code dd.MM.yyyy} (a time of day as {@code dd.MM.yyyy HH:mm:ss}), empty for none. */
    public static String format(Object value) {
        if (value == null)
            return "";
        // A Date shows its day only, a timestamp included.
        if (value instanceof Date)
            return new SimpleDateFormat("dd.MM.yyyy").format((Date) value);
        if (value instanceof LocalDate)
            return DateTimeFormatter.ofPattern("dd.MM.yyyy").format((LocalDate) value);
        if (value instanceof java.time.LocalDateTime)
            return DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").format((java.time.LocalDateTime) value);
        return value.toString();
    }

    @SuppressWarnings("unchecked")
    public static void setValue(Object control, Object value) {
        // The first matching branch wins. The form's own controls are set through their own values
        // before the plain FX kinds they may be, such as CheckBox, TextInputControl or
        // ComboBoxBase.
        if (control instanceof JInvValueField)
            ((JInvValueField<?>) control).setValueObject(value);
        else if (control instanceof JInvRadioGroup)
            ((JInvRadioGroup) control).setValue(value == null ? null : value.toString());
        else if (control instanceof JInvCheckBoxString)
            ((JInvCheckBoxString) control).setValue(value == null ? null : value.toString());
        else if (control instanceof JInvCheckBox)
            ((JInvCheckBox) control).setValue(value == null || value instanceof Boolean ? (Boolean) value : Boolean.valueOf("1".equals(value) || "Y".equals(value)));
        else if (control instanceof JInvCalendar)
            ((JInvCalendar) control).setValue(value instanceof String ? ((JInvCalendar) control).getConverter().fromString((String) value)
                    : (LocalDate) ru.dorrara.dataset.impl.EntitySelectBuilder.convert(value, LocalDate.class));
        else if (control instanceof javafx.scene.control.ComboBox && value != null && !((javafx.scene.control.ComboBox<?>) control).getItems().isEmpty())
            // a database value (a BigDecimal for a Long list, say) is taken as the type of the list's items
            ((ComboBoxBase<Object>) control).setValue(ru.dorrara.dataset.impl.EntitySelectBuilder.convert(value,
                    ((javafx.scene.control.ComboBox<?>) control).getItems().get(0).getClass()));
        else if (control instanceof ComboBoxBase)
            ((ComboBoxBase<Object>) control).setValue(value);
        else if (control instanceof TextInputControl)
            ((TextInputControl) control).setText(format(value));
        else if (control instanceof CheckBox)
            ((CheckBox) control).setSelected(Boolean.TRUE.equals(value) || "1".equals(value) || "Y".equals(value));
        else if (control instanceof Labeled)
            ((Labeled) control).setText(format(value));
        else if (valueProperty(control) != null)
            ((Property<Object>) valueProperty(control)).setValue(value);
        else
            throw new IllegalArgumentException("no value in " + control);
    }

    /** The control's value, typed as the caller takes it; an empty text is no value, as in the bank's database. */
    @SuppressWarnings("unchecked")
    public static <V> V getValue(Object control) {
        return (V) valueOf(control);
    }

    /** The value of a value field, of the field's own type. */
    public static <T> T getValue(JInvValueField<T> control) {
        return control.getValue();
    }

    /**
     * Reads in the same order setValue writes, so a control is read the way it was set.
     */
    private static Object valueOf(Object control) {
        if (control instanceof JInvValueField)
            return ((JInvValueField<?>) control).getValue();
        if (control instanceof JInvRadioGroup)
            return ((JInvRadioGroup) control).getValue();
        if (control instanceof JInvCheckBoxString)
            return ((JInvCheckBoxString) control).getValue();
        if (control instanceof JInvCheckBox)
            return ((JInvCheckBox) control).getValue();
        if (control instanceof JInvCalendar)
            return ((JInvCalendar) control).getValue();
        if (control instanceof ComboBoxBase)
            return ((ComboBoxBase<?>) control).getValue();
        if (control instanceof TextInputControl) {
            String s = ((TextInputControl) control).getText();
            return s == null || s.isEmpty() ? null : s;
        }
        if (control instanceof CheckBox)
            return ((CheckBox) control).isSelected();
        // Unlike an input's text, a label's empty text is returned as is, not as null.
        if (control instanceof Labeled)
            return ((Labeled) control).getText();
        if (valueProperty(control) != null)
            return valueProperty(control).getValue();
        throw new IllegalArgumentException("no value in " + control);
    }

    /** The {@code valueProperty()} of a control of another kind (a compound control), null where it has none. */
    private static Property<?> valueProperty(Object control) {
        try {
            // Only a public method is found. A missing method, or one that throws, gives null,
            // since invoke wraps the throw in a ReflectiveOperationException.
            Method m = control.getClass().getMethod("valueProperty");
            Object p = m.invoke(control);
            return p instanceof Property ? (Property<?>) p : null;
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    /** The properties map a control keeps its links in (a radio group's own, a node's, a column's). */
    static ObservableMap<Object, Object> properties(Object control) {
        if (control instanceof JInvRadioGroup)
            return ((JInvRadioGroup) control).getProperties();
        if (control instanceof Node)
            return ((Node) control).getProperties();
        if (control instanceof TableColumnBase)
            return ((TableColumnBase<?, ?>) control).getProperties();
        if (control instanceof MenuItem)
            return ((MenuItem) control).getProperties();
        if (control instanceof ContextMenu)
            return ((ContextMenu) control).getProperties();
        return null;
    }

    /** A link the control keeps under the key, null for none. */
    static Object getProperty(Object control, Object key) {
        Map<Object, Object> p = properties(control);
        return p == null ? null : p.get(key);
    }

    static void putProperty(Object control, Object key, Object value) {
        // Null removes the key, so getProperty gives null afterwards, not a stored null. Only the
        // kinds properties knows have a map to write to.
        if (value == null)
            properties(control).remove(key);
        else
            properties(control).put(key, value);
    }

    /**
     * The node a control stands at: a radio group at its first button, a column at its table, a
     * menu item at its menu's owner, a node in a popup (a toolbar's overflow menu) at the popup's owner.
     */
    private static Object parentOf(Object o) {
        if (o instanceof Node) {
            Node n = (Node) o;
            if (n.getParent() != null)
                return n.getParent();
            // A node with no parent is either its scene's root or in a popup. A root that is not
            // this node is where the walk goes on.
            if (n.getScene() != null && n.getScene().getRoot() != n)
                return n.getScene().getRoot();
            return n.getScene() != null && n.getScene().getWindow() instanceof PopupWindow ? ((PopupWindow) n.getScene().getWindow()).getOwnerNode() : null;
        }
        if (o instanceof JInvRadioGroup)
            return ((JInvRadioGroup) o).getToggles().isEmpty() ? null : ((JInvRadioGroup) o).getToggles().get(0);
        if (o instanceof Toggle && !(o instanceof Node))
            return ((Toggle) o).getToggleGroup();
        if (o instanceof TableColumnBase) {
            TableColumnBase<?, ?> c = (TableColumnBase<?, ?>) o;
            // A nested column's parent is its parent column. Only a TableColumn reaches a table
            // view; any other top-level column ends the walk.
            return c.getParentColumn() != null ? c.getParentColumn()
                    : c instanceof javafx.scene.control.TableColumn ? ((javafx.scene.control.TableColumn<?, ?>) c).getTableView() : null;
        }
        if (o instanceof MenuItem) {
            MenuItem mi = (MenuItem) o;
            return mi.getParentMenu() != null ? mi.getParentMenu() : mi.getParentPopup();
        }
        if (o instanceof ContextMenu)
            return ((ContextMenu) o).getOwnerNode();
        return null;
    }

    /** The controller of the form that shows the control: the nearest one kept along its parents, null outside a form. */
    @SuppressWarnings("unchecked")
    public static <C extends JInvFXFormController<?>> C getControllerFromControl(Object control) {
        // Walks up until a link is found or parentOf gives null. A form shown inside another
        // form's window is found before the outer one.
        for (Object o = control; o != null; o = parentOf(o)) {
            Object c = getProperty(o, JInvFXFormController.class);
            if (c instanceof JInvFXFormController)
                return (C) c;
        }
        return null;
    }

    /** The adapter the control (or the table it is) was bound to, null for none. */
    @SuppressWarnings("unchecked")
    public static <T> DSFXAdapter<T> getDsAdapterFromControl(Object control) {
        if (control instanceof JInvTable)
            return ((JInvTable<T>) control).getDataSetAdapter();
        // Only a top-level column's parent is the table; a nested column is looked up by its own
        // link.
        if (control instanceof TableColumnBase && parentOf(control) instanceof JInvTable)
            return ((JInvTable<T>) parentOf(control)).getDataSetAdapter();
        Object a = getProperty(control, DSFXAdapter.class);
        return a instanceof DSFXAdapter ? (DSFXAdapter<T>) a : null;
    }

    /** Disables the control (a read-only one stays readable but can't be changed). */
    public static void disableControl(Object control) {
        disableControl(control, true);
    }

    public static void disableControl(Object control, boolean disable) {
        // A form's text control is made read-only rather than disabled, so its text stays
        // selectable and copyable. A radio group disables each button. Any other control must be a
        // Node.
        if (control instanceof IJInvControl && control instanceof TextInputControl)
            ((IJInvControl) control).setReadOnly(disable);
        else if (control instanceof JInvRadioGroup)
            ((JInvRadioGroup) control).getToggles().forEach(t -> ((Node) t).setDisable(disable));
        else
            ((Node) control).setDisable(disable);
    }

    /** Marks the control as checked (valid) or not; an unchecked one is shown as invalid. */
    public static void setControlValidated(Object control, boolean validated) {
        // The flag goes into any control's properties, but only a node gets the invalid pseudo
        // class for styling.
        putProperty(control, VALIDATED, validated);
        if (control instanceof Node)
            ((Node) control).pseudoClassStateChanged(INVALID, !validated);
    }

    /** Whether the control's value was checked and found valid; a control never checked counts as valid. */
    public static boolean isControlValidated(Object control) {
        // Only a stored FALSE counts as invalid; no entry or TRUE counts as valid.
        return !Boolean.FALSE.equals(getProperty(control, VALIDATED));
    }

    /** Marks the control's value as changed by the user since it was last checked, or not. */
    public static void setControlValueChanged(Object control, boolean changed) {
        putProperty(control, VALUE_CHANGED, changed);
    }

    public static boolean isControlValueChanged(Object control) {
        // Only a stored TRUE counts as changed.
        return Boolean.TRUE.equals(getProperty(control, VALUE_CHANGED));
    }

    /** The nodes under the root (the root included) that the test keeps, in order, tab and scroll contents included. */
    public static List<Node> getNodeList(Node root, Predicate<Node> test) {
        List<Node> list = new ArrayList<>();
        collect(root, test, list);
        return list;
    }

    /** The form's controls under the root that the test keeps. */
    public static List<Node> getControlList(Node root, Predicate<Node> test) {
        // The root itself is in the list if it is a control the test keeps.
        return getNodeList(root, n -> n instanceof javafx.scene.control.Control && test.test(n));
    }

    private static void collect(Node n, Predicate<Node> test, List<Node> list) {
        if (n == null)
            return;
        // The walk is pre-order: a node is listed before what it holds.
        if (test.test(n))
            list.add(n);
        // The controls that hold content are tested before the general Parent branch. That branch
        // skips every Control, so without these, tab, scroll, titled, toolbar and split pane
        // contents would be missed. Tabs with no content are skipped by the null check.
        if (n instanceof TabPane)
            ((TabPane) n).getTabs().forEach(t -> collect(t.getContent(), test, list));
        else if (n instanceof ScrollPane)
            collect(((ScrollPane) n).getContent(), test, list);
        else if (n instanceof TitledPane)
            collect(((TitledPane) n).getContent(), test, list);
        else if (n instanceof javafx.scene.control.ToolBar)
            ((javafx.scene.control.ToolBar) n).getItems().forEach(c -> collect(c, test, list));
        else if (n instanceof SplitPane)
            ((SplitPane) n).getItems().forEach(c -> collect(c, test, list));
        else if (n instanceof Parent && !(n instanceof javafx.scene.control.Control))
            ((Parent) n).getChildrenUnmodifiable().forEach(c -> collect(c, test, list));
    }
}
