/*
 * Checks how the programs start, driving each one on the FX thread. The parameterized test starts
 * each class from programs() in a fresh stage. It waits for a form controller to appear in a
 * window that was not showing before, then checks that no error or warning dialog shows and that
 * the form fits a 1280x900 screen. The launcher test collects the method behind each leaf of the
 * launcher's tree and compares that set with the start methods of the listed programs, leaving out
 * seven of them. It then double-clicks one leaf and checks which controller opens. Both tests tell
 * new windows from old ones by a snapshot of the showing windows taken just before each start.
 * bankData deletes each row before it inserts it, so it can run again on the same database.
 */
package ru.dorrara.fxpdoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.Event;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Pair;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import ru.dorrara.annotation.IgnoreStartMethod;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.bicomp.util.BaseAppUtil;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.JInvFXFormController;

/**
 * Each program starts alone as its main does, and its first form opens against the stand-in with
 * no error shown; the launcher lists the start methods of the programs it names and runs a leaf
 * as a double-click does.
 */
class ProgramsTest extends FxTest {

    /**
     * Feeds the parameterized test and also builds the launcher's expected set. A class added here
     * becomes a start-up case, and its start methods are expected in the launcher tree unless it
     * is excluded at the filter in the launcher test.
     */
    static Stream<Class<? extends BaseApp>> programs() {
        return Stream.of(ru.dorrara.fxpdoc.acc_info.PAccInfoMain.class, ru.dorrara.fxpdoc.auview.PAuActionMain.class,
                ru.dorrara.fxpdoc.bases.PBseMain.class, ru.dorrara.fxpdoc.card.PLoaMain.class,
                ru.dorrara.fxpdoc.cdcc.PCdccMain.class, ru.dorrara.fxpdoc.conv_b_i.PConvMain.class,
                ru.dorrara.fxpdoc.dc.PDcXVedMain.class, ru.dorrara.fxpdoc.document.PXTrcMain.class,
                ru.dorrara.fxpdoc.dp_doc.PDpXdocMain.class, ru.dorrara.fxpdoc.edit_com.PCommsMain.class,
                ru.dorrara.fxpdoc.fog.PFogCurrentMain.class, ru.dorrara.fxpdoc.fog.PFogMain.class,
                ru.dorrara.fxpdoc.fog.PFogRoskaznaMain.class, ru.dorrara.fxpdoc.fog.PFokCheckMain.class,
                ru.dorrara.fxpdoc.fsb.PFsbMain.class, ru.dorrara.fxpdoc.inb_c_i.PTrnMain.class,
                ru.dorrara.fxpdoc.int_r_i.PPlatMain.class, ru.dorrara.fxpdoc.man_aff.PDssMain.class,
                ru.dorrara.fxpdoc.man_rout.PDrrMain.class, ru.dorrara.fxpdoc.nborder.PVboMain.class,
                ru.dorrara.fxpdoc.npl.PNplMain.class, ru.dorrara.fxpdoc.operlist.PTrnMain.class,
                ru.dorrara.fxpdoc.precheck.PDpcMain.class, ru.dorrara.fxpdoc.rtgs_ci.PRtgsCiMain.class,
                ru.dorrara.fxpdoc.sendrest.PSendRestMain.class, ru.dorrara.fxpdoc.settlbnk.PVBnkVMain.class,
                ru.dorrara.fxpdoc.settleca.PBnkMain.class, ru.dorrara.fxpdoc.settlmfr.PMfrMain.class,
                ru.dorrara.fxpdoc.test.PDualMain.class, ru.dorrara.fxpdoc.trmlist.PTrmMain.class,
                ru.dorrara.fxpdoc.trrlist.PVXtrrMain.class, ru.dorrara.fxpdoc.uf.PVUfMpcMain.class,
                ru.dorrara.fxpdoc.uf.PVUfXMailMain.class, ru.dorrara.fxpdoc.vctrl.PDvcMain.class,
                ru.dorrara.fxpdoc.visdoc.PVisDocMain.class);
    }

    /** The windows showing now. */
    private static Set<Window> showing() throws Exception {
        // The copy is taken on the FX thread into a set, so later lookups can test membership
        // without touching the live window list.
        return fx(() -> new HashSet<>(Window.getWindows()));
    }

    /** The first form opened since {@code before} (the launcher puts its view in a border pane), a moment later. */
    private static JInvFXFormController<?> formSince(Set<Window> before, String what) throws Exception {
        // On each poll, a candidate window must be new, showing and have a scene. Its root must be
        // a BorderPane whose center holds a controller in its properties map under the
        // JInvFXFormController class key. Any other window maps to null and is dropped, and await
        // keeps polling until one matches or its 200 polls run out.
        JInvFXFormController<?> c = await(what, () -> Window.getWindows().stream()
                .filter(w -> !before.contains(w) && w.isShowing() && w.getScene() != null)
                .map(w -> w.getScene().getRoot() instanceof BorderPane ? ((BorderPane) w.getScene().getRoot()).getCenter() : null)
                .map(view -> view == null ? null : view.getProperties().get(JInvFXFormController.class))
                .filter(JInvFXFormController.class::isInstance).map(JInvFXFormController.class::cast)
                .findFirst().orElse(null));
        // The pause lets what follows the opening, such as layout or a dialog shown right after,
        // happen before the caller inspects the form.
        Thread.sleep(500);
        return c;
    }

    /** The text of an error shown to the user, null where none shows. */
    private static String errorShown() throws Exception {
        // Checked once, not awaited: only dialogs already showing count, picked by an "error" or
        // "warning" style class. The text joins header and content, so a missing header reads as
        // "null".
        return fx(() -> Window.getWindows().stream()
                .filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot())
                .filter(d -> d.getStyleClass().contains("error") || d.getStyleClass().contains("warning"))
                .map(d -> d.getHeaderText() + " " + d.getContentText()).findFirst().orElse(null));
    }

    /**
     * What the first forms need before a user can type, as a bank has it: the launcher's user may
     * open the bank directory (right 538), and the account and the BIC that two programs start
     * with are known.
     */
    @BeforeAll
    static void bankData() throws Exception {
        // Deleting first keeps a single grant row however often the class runs.
        update("DELETE FROM ODB_ACTION_USER WHERE IACTNUM = 538");
        // The user name comes from the connection itself: for USER() returning 'xxi@localhost',
        // the part before '@' is upper-cased to 'XXI'.
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES (UPPER (SUBSTRING_INDEX (USER (), '@', 1)), 538)");
        // The account and the BIC rows are re-created the same way and are left in place after the
        // class.
        update("DELETE FROM XACC WHERE CACCACC = '40702810900000002138'");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', '40702810900000002138', 'RUR', 'ООО Ромашка')");
        update("DELETE FROM FOG_BNKSEEK WHERE CFOGMFO8 = '044525225'");
        update("INSERT INTO FOG_BNKSEEK (CFOGMFO8, CFOGNAME) VALUES ('044525225', 'Банк')");
    }

    @ParameterizedTest
    @MethodSource("programs")
    void startsAndOpensItsFirstForm(Class<? extends BaseApp> program) throws Exception {
        Set<Window> before = showing();
        // Each program class needs a no-argument constructor, or the case fails here before
        // anything is shown.
        BaseApp app = program.getDeclaredConstructor().newInstance();
        // not waited for: a first form may be a dialog that waits for the user
        later(() -> {
            try {
                app.start(new Stage());
            } catch (Exception ex) {
                // An exception thrown inside runLater does not reach this thread. The case then
                // fails by timing out in formSince rather than with this exception.
                throw new IllegalStateException(ex);
            }
        });
        JInvFXFormController<?> form = formSince(before, "first form of " + program.getSimpleName());
        assertNotNull(form);
        // The program's simple name is the failure message, and the check runs after formSince's
        // half-second pause.
        assertNull(errorShown(), program.getSimpleName());
        // it fits a 1280x900 screen as it opens: on the screen, its main table showing a header and
        // five rows of 24 px, its buttons inside the window
        String name = program.getSimpleName();
        fx(() -> {
            Stage s = form.getStage();
            // Visual bounds leave out task bars. The whole stage must lie inside them, and it must
            // be no bigger than 1280x900 even on a larger screen.
            Rectangle2D screen = Screen.getPrimary().getVisualBounds();
            assertTrue(s.getWidth() <= 1280 && s.getHeight() <= 900 && screen.contains(s.getX(), s.getY(), s.getWidth(), s.getHeight()),
                    name + " at " + s.getX() + ", " + s.getY() + ", " + s.getWidth() + "x" + s.getHeight());
            // lookupAll("*") includes the content pane itself. The shown filter keeps only nodes
            // whose whole parent chain is visible.
            List<Node> shown = form.getContentPane().lookupAll("*").stream().filter(ProgramsTest::shown).collect(Collectors.toList());
            // Only the first visible table is checked. 25 + 5 * 24 = 145 px is its minimum height:
            // a 25 px header plus five 24 px rows.
            shown.stream().filter(TableView.class::isInstance).findFirst()
                    .ifPresent(t -> assertTrue(((TableView<?>) t).getHeight() >= 25 + 5 * 24, name + " table " + t.getId() + " " + ((TableView<?>) t).getHeight()));
            // Scene coordinates start at 0,0. A button whose bounds, mapped into the scene, cross
            // the right or bottom edge fails.
            Bounds scene = new BoundingBox(0, 0, s.getScene().getWidth(), s.getScene().getHeight());
            shown.stream().filter(ButtonBase.class::isInstance)
                    .forEach(b -> assertTrue(scene.contains(b.localToScene(b.getLayoutBounds())), name + " button " + b + " " + b.localToScene(b.getLayoutBounds())));
            return null;
        });
    }

    /** The node and every parent of it are visible. */
    private static boolean shown(Node n) {
        // A node's visible flag does not reflect its parents', hence the walk up, which ends at
        // the root's null parent.
        return n == null || n.isVisible() && shown(n.getParent());
    }

    @Test
    void launcherListsEveryStartMethodAndRunsALeaf() throws Exception {
        Set<Window> before = showing();
        // start waits for the launcher's start method to return, because the launcher shows its
        // tree rather than a waiting dialog.
        start(new FXMain());
        TreeView<Pair<String, Method>> tree = await("launcher tree", () -> Window.getWindows().stream()
                .filter(w -> !before.contains(w) && w.getScene() != null && w.getScene().getRoot() instanceof TreeView)
                .map(w -> ProgramsTest.<TreeView<Pair<String, Method>>>cast(w.getScene().getRoot())).findFirst().orElse(null));
        List<TreeItem<Pair<String, Method>>> leaves = fx(() -> leaves(tree.getRoot()));
        // Methods declared in BaseAppUtil are dropped from the listed set, so only the programs'
        // own start methods are compared.
        Set<Method> listed = leaves.stream().map(i -> i.getValue().getValue())
                .filter(m -> m.getDeclaringClass() != BaseAppUtil.class).collect(Collectors.toSet());
        // getMethods also yields inherited public methods. A start method must carry StartMethod
        // and not IgnoreStartMethod. Comparing sets means the number of leaves per method is not
        // checked here.
        Set<Method> expected = programs().filter(p -> p != ru.dorrara.fxpdoc.fog.PFogCurrentMain.class && p != ru.dorrara.fxpdoc.fog.PFokCheckMain.class
                        && p != ru.dorrara.fxpdoc.edit_com.PCommsMain.class && p != ru.dorrara.fxpdoc.uf.PVUfXMailMain.class
                        && p != ru.dorrara.fxpdoc.cdcc.PCdccMain.class && p != ru.dorrara.fxpdoc.test.PDualMain.class
                        && p != ru.dorrara.fxpdoc.rtgs_ci.PRtgsCiMain.class)
                .flatMap(p -> Arrays.stream(p.getMethods())).filter(m -> m.isAnnotationPresent(StartMethod.class) && !m.isAnnotationPresent(IgnoreStartMethod.class))
                .collect(Collectors.toSet());
        assertEquals(expected, listed);
        // The count runs on the FX thread, and exactly one leaf may carry that key.
        assertEquals(1, fx(() -> leaves.stream().filter(i -> i.getValue().getKey().equals("Настройки программы")).count()));

        TreeItem<Pair<String, Method>> leaf = leaves.stream()
                .filter(i -> i.getValue().getValue().getDeclaringClass() == ru.dorrara.fxpdoc.npl.PNplMain.class).findFirst().orElseThrow();
        Set<Window> beforeLeaf = showing();
        // runLater is used without waiting, because the leaf's program may open a dialog that
        // waits for the user.
        later(() -> {
            tree.getSelectionModel().select(leaf);
            // The synthetic click has a click count of 2 and is fired at the tree itself after the
            // leaf is selected, so the launcher acts on the selected item.
            Event.fireEvent(tree, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
        });
        // The opened form is identified by its controller's class name.
        assertEquals("ru.dorrara.fxpdoc.npl.ViewNplController", formSince(beforeLeaf, "the leaf's form").getClass().getName());
        assertNull(errorShown());
    }

    /**
     * An item counts as a leaf when its pair holds a method, even if it has children. The root's
     * null value is skipped, and the order is depth-first with each parent before its children.
     */
    private static List<TreeItem<Pair<String, Method>>> leaves(TreeItem<Pair<String, Method>> item) {
        List<TreeItem<Pair<String, Method>>> l = new ArrayList<>();
        if (item.getValue() != null && item.getValue().getValue() != null)
            l.add(item);
        item.getChildren().forEach(c -> l.addAll(leaves(c)));
        return l;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        // Unchecked: a root of another element type would only fail later, where the tree's items
        // are used.
        return (T) o;
    }

}
