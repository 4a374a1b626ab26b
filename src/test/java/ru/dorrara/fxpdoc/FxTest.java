package ru.dorrara.fxpdoc;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * Runs a program as a user does: starts it in a stage of its own against the database stand-in,
 * then works its windows through the FX thread.
 */
public abstract class FxTest {

    protected static Connection db;

    /**
     * The connection is static and shared by every test class in the run, so the null check makes
     * the FX start run once; Platform.startup throws IllegalStateException if the toolkit is
     * already running.
     */
    @BeforeAll static void startFx() throws Exception {
        if (db == null) {
            Platform.startup(() -> { });
            // Without this, the FX runtime would exit when closeWindows hides the last window, and
            // the next test could not open any.
            Platform.setImplicitExit(false);
            // The database URL comes from the pdoc.db.url system property and defaults to a local
            // MariaDB.
            db = DriverManager.getConnection(System.getProperty("pdoc.db.url", "jdbc:mariadb://127.0.0.1:3306/xxi"), "xxi", "xxi");
        }
    }

    /**
     * After each test, every window is hidden and branch '2' is deleted. The deletes run whether
     * or not the test added the branch; deleting nothing is harmless.
     */
    @AfterEach void closeWindows() throws Exception {
        fx(() -> {
            // Iterates over a copy, because hiding a window removes it from Window.getWindows()
            // during the loop.
            new ArrayList<>(Window.getWindows()).forEach(Window::hide);
            return null;
        });
        update("DELETE FROM USR_SMR WHERE IDSMR = '2'");
        update("DELETE FROM SMR_T WHERE IDSMR = '2'");
    }

    /** Gives the user a second branch, '2' (a multi-branch user, UTIL.Is_MultiBranchUser), until the test ends. */
    protected static void secondBranch() throws Exception {
        // The branch row is inserted before the user's link to it.
        otherBranch();
        update("INSERT INTO USR_SMR (CUSER, IDSMR) VALUES ('XXI', '2')");
    }

    /** Opens a second branch of the bank, '2', not the user's (who stays a one-branch user), until the test ends. */
    protected static void otherBranch() throws Exception {
        update("INSERT INTO SMR_T (IDSMR, CSMRNAME) VALUES ('2', 'Филиал 2')");
    }

    /** Starts the program in a new stage, as its main does. */
    protected static void start(BaseApp app) throws Exception {
        fx(() -> {
            app.start(new Stage());
            return null;
        });
    }

    /** Runs on the FX thread and waits for the result. */
    protected static <T> T fx(Callable<T> c) throws Exception {
        // On the FX thread the call runs directly: posting it and waiting would block the only
        // thread that can run it.
        if (Platform.isFxApplicationThread())
            return c.call();
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable th) {
                // Any Throwable, assertion errors included, fails the future, so get throws
                // ExecutionException at once instead of waiting out the timeout.
                f.completeExceptionally(th);
            }
        });
        // Throws TimeoutException if the FX thread has not run the call within 30 s.
        return f.get(30, TimeUnit.SECONDS);
    }

    /** Runs on the FX thread without waiting: for what opens a dialog and waits for it. */
    protected static void later(Runnable r) {
        Platform.runLater(r);
    }

    /** Waits until the condition, checked on the FX thread, holds. */
    protected static <T> T await(String what, Supplier<T> s) throws Exception {
        // 200 tries, 50 ms apart: about 10 s plus the time of each FX call. Null and Boolean.FALSE
        // mean "not yet"; any other value is returned.
        for (int i = 0; i < 200; i++) {
            T v = fx(s::get);
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached and only satisfies the compiler.
        fail("timed out waiting for " + what);
        return null;
    }

    /** The showing window whose title is the given one (a title ending in «…»: whose title starts with the rest). */
    protected static Window window(String title) throws Exception {
        // A title ending in the single character «…» becomes a prefix: "Report…" matches "Report
        // 7". String.valueOf turns a null title into "null".
        String start = title.endsWith("…") ? title.substring(0, title.length() - 1) : null;
        return await("window " + title, () -> Window.getWindows().stream().filter(w -> w instanceof Stage
                && (start == null ? title.equals(((Stage) w).getTitle()) : String.valueOf(((Stage) w).getTitle()).startsWith(start))).findFirst().orElse(null));
    }

    /** The showing dialog window (an alert or a choice list) whose text holds the given one. */
    protected static DialogPane dialog(String text) throws Exception {
        // Matches on the dialog's content text or its window's title. Only Stages are expected to
        // hold a DialogPane root.
        return await("dialog with " + text, () -> Window.getWindows().stream()
                .filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot())
                .filter(d -> String.valueOf(d.getContentText()).contains(text) || String.valueOf(((Stage) d.getScene().getWindow()).getTitle()).contains(text))
                .findFirst().orElse(null));
    }

    /** The showing message whose header or text holds the given text. */
    protected static DialogPane alert(String text) throws Exception {
        // Header and content are joined with a space; a null header becomes the text "null".
        return await("message " + text, () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot())
                .filter(d -> (d.getHeaderText() + " " + d.getContentText()).contains(text)).findFirst().orElse(null));
    }

    /** The stand-in's current operating day. */
    protected static java.time.LocalDate today() throws Exception {
        // The day is read from the database's UTIL."Current_Date", not from the machine clock. The
        // first column of the first row must be a Timestamp.
        return ((java.sql.Timestamp) query("SELECT UTIL.\"Current_Date\" () FROM DUAL").get(0).get(0)).toLocalDateTime().toLocalDate();
    }

    protected static void press(DialogPane d, ButtonType t) {
        later(() -> ((Button) d.lookupButton(t)).fire());
    }

    @SuppressWarnings("unchecked")
    protected static <N extends Node> N node(Window w, String id) {
        // Returns the first node in the scene with this id, or null. The unchecked cast only fails
        // where the caller uses the result.
        return (N) w.getScene().getRoot().lookup("#" + id);
    }

    /** Presses the window's toolbar button as the user finds it: on the bar, or in the overflow menu («>>») that holds it. */
    protected static void pressTool(Window w, java.util.function.Predicate<Node> which) throws Exception {
        ToolBar bar = fx(() -> w.getScene().getRoot().lookupAll(".tool-bar").stream().map(ToolBar.class::cast).filter(t -> t.getItems().stream().anyMatch(which)).findFirst().orElseThrow());
        Button b = fx(() -> (Button) bar.getItems().stream().filter(which).findFirst().orElseThrow());
        // A button that does not fit the bar sits in the overflow menu, so its scene is not the
        // window's, or it has none yet. Space on the «>>» button opens that menu.
        if (fx(() -> b.getScene() != w.getScene())) {
            later(() -> bar.lookup(".tool-bar-overflow-button").fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, " ", " ", KeyCode.SPACE, false, false, false, false)));
            await("the overflow menu", () -> b.getScene() != null && b.getScene().getWindow().isShowing());
        }
        later(() -> {
            Window menu = b.getScene().getWindow();
            b.fire();
            // Firing a button in the overflow menu leaves the menu open, so it is hidden here.
            if (menu != w)
                menu.hide();
        });
    }

    /** The window's change of branch (its toolbar's ActionChangeIDSmr or ActionChangeIDSmrList, where the user finds it) answered with the branch of the id alone. */
    @SuppressWarnings("unchecked")
    protected static void changeBranch(Window w, String id) throws Exception {
        // Matches by the prefix of the action's simple class name, so it finds both
        // ActionChangeIDSmr and ActionChangeIDSmrList.
        pressTool(w, b -> b instanceof JInvButtonBiCompAction && ((JInvButtonBiCompAction<?>) b).getActionBiComp().getClass().getSimpleName().startsWith("ActionChangeIDSmr"));
        DialogPane d = dialog("подразделени");
        fx(() -> {
            ListView<PVSmr> l = (ListView<PVSmr>) d.getContent();
            // Clears the selection first, so only the given branch ends up selected. orElseThrow
            // fails when the list lacks the id.
            l.getSelectionModel().clearSelection();
            l.getSelectionModel().select(l.getItems().stream().filter(r -> id.equals(r.getIDSMR())).findFirst().orElseThrow());
            return null;
        });
        press(d, ButtonType.OK);
    }

    /** F9 on an account field: the account list (GetAccLov) that opens, once it offers the account. */
    @SuppressWarnings("unchecked")
    protected static TableView<ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline> accountList(Node field, String acc) throws Exception {
        // Not waited for: the list may open as a dialog that waits for the user.
        later(() -> {
            field.requestFocus();
            field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F9, false, false, false, false));
        });
        // The rows load after the window shows, so the wait lasts until a table with id
        // tbV_ACC_ONLINE holds the account.
        return await("the account list offering " + acc, () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null)
                .map(x -> (TableView<ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline>) x.getScene().getRoot().lookup("#tbV_ACC_ONLINE"))
                .filter(t -> t != null && t.getItems().stream().anyMatch(r -> acc.equals(r.getCACCACC()))).findFirst().orElse(null));
    }

    /** Presses the OK (or cancel) button of a form. */
    protected static void pressDialog(Window w, boolean ok) {
        // Picks the first button with button data whose cancel flag is the opposite of ok: ok=true
        // takes the first non-cancel button, and ok=false the first cancel button.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> ButtonBar.getButtonData(n) != null && ButtonBar.getButtonData(n).isCancelButton() != ok)
                .map(n -> (Button) n).findFirst().orElseThrow().fire());
    }

    /** Marks (or unmarks) a row as a user does, on the FX thread: selects it and presses Space where its mark differs. */
    protected static <T> void mark(TableView<T> table, T row, boolean mark) {
        // Must run on the FX thread. Space toggles the mark, so it is sent only where the mark
        // differs; sending it every time would unmark a marked row.
        table.getSelectionModel().select(row);
        if (((JInvTable<T>) table).getDataSetAdapter().getDataSet().isMarkedRow(row) != mark)
            table.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, " ", " ", KeyCode.SPACE, false, false, false, false));
    }

    /** Clicks the node's middle with the mouse, as a user does: what covers it there gets the click. */
    protected static void click(Node node) throws Exception {
        fx(() -> {
            // The Robot works in screen coordinates, so the node must be showing: localToScreen
            // has no bounds for a node outside a window.
            javafx.geometry.Bounds b = node.localToScreen(node.getBoundsInLocal());
            // The JavaFX Robot has to be created and used on the FX thread, hence the fx call.
            javafx.scene.robot.Robot r = new javafx.scene.robot.Robot();
            r.mouseMove(b.getCenterX(), b.getCenterY());
            r.mouseClick(javafx.scene.input.MouseButton.PRIMARY);
            return null;
        });
    }

    /** Ticks (or unticks) a check box as a user does: focuses it and presses Space on it. */
    protected static void tick(Node box) throws Exception {
        fx(() -> {
            box.requestFocus();
            // Both press and release are sent: a check box toggles on release, so a press alone
            // leaves it as it is.
            box.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, " ", " ", KeyCode.SPACE, false, false, false, false));
            box.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, " ", " ", KeyCode.SPACE, false, false, false, false));
            return null;
        });
    }

    /** Marks the rows the test holds, and unmarks the others, each as a user does ({@link #mark(TableView, Object, boolean)}). */
    protected static <T> void mark(TableView<T> table, java.util.function.Predicate<T> which) throws Exception {
        fx(() -> {
            // Iterates over a copy of the items, so a change to the list while marking does not
            // break the loop.
            new ArrayList<>(table.getItems()).forEach(r -> mark(table, r, which.test(r)));
            return null;
        });
    }

    /** F7 on the table: types the text into the filter's field of the label given and applies it. */
    protected static void filter(Node table, String label, String text) throws Exception {
        later(() -> table.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F7, false, false, false, false)));
        DialogPane d = dialog("Фильтр");
        fx(() -> {
            javafx.scene.layout.GridPane g = (javafx.scene.layout.GridPane) d.getContent();
            // The label is found by its exact text, and the field is the TextField in the same
            // grid row.
            Node l = g.getChildren().stream().filter(n -> n instanceof javafx.scene.control.Label && label.equals(((javafx.scene.control.Label) n).getText())).findFirst().orElseThrow();
            ((javafx.scene.control.TextField) g.getChildren().stream().filter(n -> n instanceof javafx.scene.control.TextField
                    && javafx.scene.layout.GridPane.getRowIndex(n).equals(javafx.scene.layout.GridPane.getRowIndex(l))).findFirst().orElseThrow()).setText(text);
            return null;
        });
        press(d, ButtonType.OK);
    }

    /** What a table shows, by one property of its rows, in the table's order. */
    protected static <T, V> List<V> column(TableView<T> table, Function<T, V> value) {
        // Follows the items as the table currently holds them, sorted and filtered.
        return table.getItems().stream().map(value).collect(Collectors.toList());
    }

    /**
     * The args are bound in order to the ?s (parameters 1, 2, …). Each row is a list of column
     * values as the driver's getObject returns them.
     */
    protected static List<List<Object>> query(String sql, Object... args) throws Exception {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                st.setObject(i + 1, args[i]);
            List<List<Object>> rows = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    List<Object> r = new ArrayList<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                        r.add(rs.getObject(i));
                    rows.add(r);
                }
            }
            return rows;
        }
    }

    protected static void update(String sql, Object... args) throws Exception {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                st.setObject(i + 1, args[i]);
            st.executeUpdate();
        }
    }
    /** The files in a folder now. */
    protected static Set<Path> files(Path dir) throws IOException {
        try (Stream<Path> l = Files.list(dir)) {
            // Collects inside try-with-resources, so the directory stream is closed before
            // returning.
            return l.collect(Collectors.toSet());
        }
    }

    /** The first file the report stand-in writes into the folder that is not among {@code before}, once it is there. */
    protected static Path handedOver(Path dir, Set<Path> before) throws Exception {
        return await("a report handed over", () -> {
            try (Stream<Path> l = Files.list(dir)) {
                // Files.list has no defined order, so with several new files any one of them may
                // be returned. An IOException, such as a folder not yet created, counts as "not
                // yet".
                return l.filter(f -> !before.contains(f)).findFirst().orElse(null);
            } catch (IOException ex) {
                return null;
            }
        });
    }

    /** The parameters ({@code NAME=value} lines) of the report handed over after {@code before}. */
    protected static java.util.Map<String, String> report(Path dir, Set<Path> before) throws Exception {
        // Each line splits at its first '=' only, so a value may itself contain '='. A line
        // without '=' maps to "". A repeated name makes toMap throw IllegalStateException.
        return Files.readAllLines(handedOver(dir, before), java.nio.charset.StandardCharsets.UTF_8).stream().map(l -> l.split("=", 2))
                .collect(Collectors.toMap(a -> a[0], a -> a.length > 1 ? a[1] : ""));
    }

    protected static Path handedOver(Path dir) throws Exception {
        // With an empty set, any file in the folder counts.
        return handedOver(dir, Set.of());
    }
}
