package ru.dorrara.bicomp.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.EventHandler;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.util.Pair;

import ru.dorrara.annotation.IgnoreStartMethod;
import ru.dorrara.annotation.StartClass;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * The launcher's tree of programs: each item pairs the text it shows with the start method it
 * runs (none for a branch). A program ({@code …Main} class) shows as its start methods
 * ({@link StartMethod}), under a branch of its {@link StartClass} description where it has one or
 * more than one start method.
 */
public final class BaseAppUtil {

    /** The settings the settings pane shows: system property and its text. */
    static final Map<String, String> SETTINGS = new LinkedHashMap<>();

    static {
        // The map keeps insertion order, which is the order of the rows in the settings pane.
        SETTINGS.put(TaskContext.DB_URL, "Адрес базы данных (JDBC)");
        SETTINGS.put(TaskContext.DB_USER, "Пользователь базы данных");
        SETTINGS.put(TaskContext.DB_PASSWORD, "Пароль пользователя базы данных");
    }

    /** The values the settings take where none is set (those of {@link TaskContext#connect()}). */
    static final Map<String, String> DEFAULTS = Map.of(
            TaskContext.DB_URL, "jdbc:mariadb://127.0.0.1:3306/xxi",
            TaskContext.DB_USER, "xxi",
            TaskContext.DB_PASSWORD, "xxi");

    private BaseAppUtil() {
    }

    /** A set of items kept in the order of their texts (as Russian sorts them); an item with the same text is not added again. */
    public static Set<TreeItem<Pair<String, Method>>> createSortedSet() {
        // Two items of the same text compare equal, so the set keeps only the first. Two start
        // methods with one description would show as one. The texts must not be null.
        Collator c = Collator.getInstance(new Locale("ru", "RU"));
        return new TreeSet<>(Comparator.comparing((TreeItem<Pair<String, Method>> t) -> t.getValue().getKey(), c));
    }

    /** The item of the settings pane ({@link #showSettingsPane}). */
    public static TreeItem<Pair<String, Method>> createTreeItemSettingsPane() {
        try {
            return new TreeItem<>(new Pair<>("Настройки программы",
                    BaseAppUtil.class.getMethod("showSettingsPane", ViewContext.class, TaskContext.class, Map.class)));
        } catch (NoSuchMethodException ex) {
            // Only if showSettingsPane no longer takes ViewContext, TaskContext and Map in this
            // order.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The settings pane: shows the program's settings (the database it connects to) and, on OK,
     * keeps what the user changed for the sessions opened from then on.
     */
    @IgnoreStartMethod
    public static void showSettingsPane(ViewContext vc, TaskContext tc, Map<String, Object> param) {
        GridPane grid = new GridPane();
        grid.setHgap(8);
        grid.setVgap(8);
        Map<String, TextField> fields = new LinkedHashMap<>();
        int row = 0;
        for (Map.Entry<String, String> s : SETTINGS.entrySet()) {
            // A property that is not set shows its default. On OK every field is set as a system
            // property, an untouched default too.
            TextField f = new TextField(System.getProperty(s.getKey(), DEFAULTS.get(s.getKey())));
            f.setPrefColumnCount(30);
            fields.put(s.getKey(), f);
            grid.addRow(row++, new Label(s.getValue()), f);
        }
        Dialog<ButtonType> d = new Dialog<>();
        d.setTitle("Настройки программы");
        if (vc != null && vc.getStage() != null && vc.getStage().getScene() != null)
            d.initOwner(vc.getStage());
        d.getDialogPane().setContent(grid);
        d.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // Closing the dialog counts as Cancel. Texts are trimmed, and an emptied field is set to
        // the empty string, not removed.
        if (d.showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK)
            fields.forEach((k, f) -> System.setProperty(k, f.getText().trim()));
    }

    /** A branch of the given text holding the items of the programs. */
    public static TreeItem<Pair<String, Method>> createTreeBranch(String name, Class<?>[] programs) {
        // A branch's value holds a null method. The double-click action gets such values too and
        // must allow them.
        TreeItem<Pair<String, Method>> branch = new TreeItem<>(new Pair<>(name, null));
        Set<TreeItem<Pair<String, Method>>> items = createSortedSet();
        for (Class<?> p : programs)
            items.add(createTreeItem(p));
        branch.getChildren().addAll(items);
        return branch;
    }

    /**
     * The item of a program: its only start method as a leaf, or a branch of its
     * {@link StartClass} description (else its name) with a leaf for each start method.
     */
    public static TreeItem<Pair<String, Method>> createTreeItem(Class<?> program) {
        // getMethods gives only public methods, inherited ones too, and in no fixed order, hence
        // the sorted set below. A start method must be static and take exactly ViewContext,
        // TaskContext, Map, in this order.
        List<Method> starts = Arrays.stream(program.getMethods())
                .filter(m -> m.isAnnotationPresent(StartMethod.class) && !m.isAnnotationPresent(IgnoreStartMethod.class)
                        && Modifier.isStatic(m.getModifiers())
                        && Arrays.equals(m.getParameterTypes(), new Class<?>[]{ViewContext.class, TaskContext.class, Map.class}))
                .collect(Collectors.toList());
        // One program without a start method makes the whole branch of createTreeBranch fail.
        if (starts.isEmpty())
            throw new IllegalArgumentException(program.getName() + " has no start method");
        StartClass sc = program.getAnnotation(StartClass.class);
        // Only a class without StartClass and with a single start method becomes a bare leaf.
        // StartClass always gives a branch, even for one method.
        if (sc == null && starts.size() == 1)
            return leaf(starts.get(0));
        TreeItem<Pair<String, Method>> branch = new TreeItem<>(new Pair<>(sc != null ? sc.description() : program.getSimpleName(), null));
        Set<TreeItem<Pair<String, Method>>> items = createSortedSet();
        starts.forEach(m -> items.add(leaf(m)));
        branch.getChildren().addAll(items);
        return branch;
    }

    private static TreeItem<Pair<String, Method>> leaf(Method m) {
        String d = m.getAnnotation(StartMethod.class).description();
        // An empty description falls back to the method's name.
        return new TreeItem<>(new Pair<>(d.isEmpty() ? m.getName() : d, m));
    }

    /** A handler of a tree's mouse clicks that gives the value of the item double-clicked (primary button) to the action. */
    public static EventHandler<MouseEvent> createDoubleClickHandler(Consumer<Pair<String, Method>> action) {
        return e -> {
            // The handler must sit on the TreeView itself. The item acted on is the selected one,
            // which the first click of the double click selected.
            if (e.getButton() != MouseButton.PRIMARY || e.getClickCount() != 2 || !(e.getSource() instanceof TreeView))
                return;
            @SuppressWarnings("unchecked")
            TreeItem<Pair<String, Method>> item = ((TreeView<Pair<String, Method>>) e.getSource()).getSelectionModel().getSelectedItem();
            if (item != null)
                action.accept(item.getValue());
        };
    }
}
