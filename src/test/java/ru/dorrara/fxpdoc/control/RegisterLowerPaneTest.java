/*
 * Checks the pages of the register's lower pane for one document, 993001. Each test inserts the
 * related rows it needs, then calls register, which inserts the document, opens and refreshes the
 * register and selects the row. page switches the lower TabPane to a tab by its title, and the
 * test reads that page's table or fields. clear runs before and after each test and deletes the
 * document, every related row and the ACCESS_AUDIT grants that two tests add for user XXI.
 */
package ru.dorrara.fxpdoc.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.control.TabPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.operlist.PTable;
import ru.dorrara.fxpdoc.operlist.PTrnMain;

/**
 * The pages of the register's lower pane (operlist.PTrnMain) kept by the shared controls: the
 * currency-control rows of a document (TrnCurControl, entered through EditCurControl), its
 * signed electronic image (ArcEDoc), its budget-payment fields (ViewDeptInfo).
 */
class RegisterLowerPaneTest extends FxTest {

    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XPDOC WHERE ITRNNUM = 993001");
        update("DELETE FROM TRN_CUR_CONTROL WHERE INUM = 993001");
        // ARC_V_EDOC_TRN keys the document by text in I_TRNNUM, so the number is quoted here.
        update("DELETE FROM ARC_V_EDOC_TRN WHERE I_TRNNUM = '993001'");
        update("DELETE FROM TRN_DEPT_INFO WHERE INUM = 993001");
        update("DELETE FROM TRN_PRE_CHECK WHERE INUM = 993001");
        update("DELETE FROM TRN_VISDOC WHERE INUM = 993001");
        update("DELETE FROM CTL_VISEGRP WHERE ID = 993");
        // Every ACCESS_AUDIT grant is removed, not only the one for XXI.
        update("DELETE FROM ODB_ROLE_USER WHERE CROLE = 'ACCESS_AUDIT'");
    }

    @SuppressWarnings("unchecked")
    private static Window register() throws Exception {
        // The related rows must already be inserted when this runs, because the refresh below
        // loads the register and the pages follow the selected row.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, DTRNCREATE, CTRNPURP) "
                + "VALUES (993001, 0, '1', 1, 5, '40702840900009930001', 'USD', 700, 700, CURDATE (), 'test: за товар')");
        start(new PTrnMain());
        Window w = window("Реестр платежных документов");
        JInvTable<PTable> t = (JInvTable<PTable>) node(w, "TABLE");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // The row is awaited before selection; selecting it makes the lower pane show this
        // document's pages.
        await("the document", () -> t.getItems().stream().anyMatch(r -> Long.valueOf(993001).equals(r.getITRNNUM())));
        fx(() -> {
            // The selection is what the lower-pane pages follow.
            t.getSelectionModel().select(t.getItems().stream().filter(r -> Long.valueOf(993001).equals(r.getITRNNUM())).findFirst().orElseThrow());
            return null;
        });
        return w;
    }

    private static void page(Window w, String title) throws Exception {
        fx(() -> {
            // The tab is found by its visible text; orElseThrow fails the test if no tab has that
            // title.
            TabPane p = (TabPane) w.getScene().getRoot().lookup("#trnLowerPane");
            p.getSelectionModel().select(p.getTabs().stream().filter(t -> title.equals(t.getText())).findFirst().orElseThrow());
            return null;
        });
    }

    private static void set(Window w, String id, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) node(w, id)).setText(text);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    @Test void theDocumentsCurrencyControlIsShownAndAdded() throws Exception {
        update("INSERT INTO TRN_CUR_CONTROL (INUM, IANUM, CCURVO, CDEALPASS) VALUES (993001, 0, '10100', 'test-1')");
        Window w = register();
        page(w, "Валютный контроль");
        JInvTable<PCurControl> cc = (JInvTable<PCurControl>) node(w, "TRN_CUR_CONTROL");
        // await returns the seeded row once it is listed, so the next assertion has a row to read.
        PCurControl row = await("its row", () -> cc.getItems().stream().filter(x -> "test-1".equals(x.getCDEALPASS())).findFirst().orElse(null));
        // the kind of currency operation column (fx:id CURVO) shows the property its fieldName names, CCURVO
        assertEquals("10100", fx(() -> cc.getColumns().stream().filter(c -> "CURVO".equals(c.getId())).findFirst().orElseThrow().getCellData(row)));

        // INSERT on the currency-control table opens the editor. It has no title, so it is found
        // as the window other than the register that holds #CCURVO.
        later(() -> cc.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.INSERT, false, false, false, false)));
        // the editor (its form sets no title)
        Window f = await("the editor", () -> Window.getWindows().stream().filter(x -> x != w && x.getScene().getRoot().lookup("#CCURVO") != null).findFirst().orElse(null));
        // the kind of currency operation is required: without it the row is refused
        set(f, "CDEALPASS", "test-2");
        // The first OK is pressed with CCURVO still empty.
        pressDialog(f, true);
        // A fixed pause is used because "still open" would already hold at once, so awaiting it
        // would prove nothing; after 500 ms the editor must still be showing, meaning the row was
        // refused.
        Thread.sleep(500);
        assertEquals(true, fx(f::isShowing));
        set(f, "CCURVO", "20200");
        // With CCURVO filled the row is accepted. The database then holds both rows, ordered by
        // CCURVO: 10100/test-1 and then 20200/test-2.
        pressDialog(f, true);
        await("added", () -> cc.getItems().stream().anyMatch(r -> "test-2".equals(r.getCDEALPASS())));
        assertEquals(List.of(List.of("10100", "test-1"), List.of("20200", "test-2")),
                query("SELECT CCURVO, CDEALPASS FROM TRN_CUR_CONTROL WHERE INUM = 993001 AND IANUM = 0 ORDER BY CCURVO"));
    }

    /** The mouse resting on an empty field of the editor: its tooltip shows and hides again, with no error. */
    @SuppressWarnings("unchecked")
    @Test void theEditorsTooltipOfAnEmptyFieldHidesWithoutAnError() throws Exception {
        Window w = register();
        page(w, "Валютный контроль");
        JInvTable<PCurControl> cc = (JInvTable<PCurControl>) node(w, "TRN_CUR_CONTROL");
        later(() -> cc.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.INSERT, false, false, false, false)));
        Window f = await("the editor", () -> Window.getWindows().stream().filter(x -> x != w && x.getScene().getRoot().lookup("#CCURVO") != null).findFirst().orElse(null));
        // Both holders are written from handlers and read by the await loop, so they use
        // concurrent types.
        List<Throwable> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.concurrent.atomic.AtomicBoolean hidden = new java.util.concurrent.atomic.AtomicBoolean();
        // The block returns the handler it replaces, so the finally clause can put it back.
        Thread.UncaughtExceptionHandler was = fx(() -> {
            Thread.UncaughtExceptionHandler h = Thread.currentThread().getUncaughtExceptionHandler();
            Thread.currentThread().setUncaughtExceptionHandler((t, ex) -> errors.add(ex));
            javafx.scene.control.Control n = node(f, "CCURVO");
            // The tooltip is a popup window, so its WINDOW_HIDDEN event marks that it was shown
            // and has hidden again.
            n.getTooltip().addEventHandler(javafx.stage.WindowEvent.WINDOW_HIDDEN, e -> hidden.set(true));
            javafx.geometry.Bounds b = n.localToScreen(n.getBoundsInLocal());
            // The pointer is moved to the centre of the field in screen coordinates, which is what
            // lets the tooltip appear.
            new javafx.scene.robot.Robot().mouseMove(b.getCenterX(), b.getCenterY());
            return h;
        });
        try {
            // The wait ends on the hide or on the first error, whichever comes first; the
            // assertion then requires that no error occurred.
            await("the tooltip shown and hidden", () -> hidden.get() || !errors.isEmpty());
            assertEquals(List.of(), errors);
        } finally {
            // The earlier handler is restored, and the pointer is moved to 0,0 so it does not rest
            // over windows of later tests.
            fx(() -> { Thread.currentThread().setUncaughtExceptionHandler(was); new javafx.scene.robot.Robot().mouseMove(0, 0); return null; });
        }
    }

    @SuppressWarnings("unchecked")
    @Test void theDocumentsSignedImageIsShown() throws Exception {
        // This table stores every value as text: 2 signature levels required, 1 present.
        update("INSERT INTO ARC_V_EDOC_TRN (I_TRNNUM, I_TRNANUM, REQED_SIGN_LEVELS, CUR_SIGN_LEVELS, CEDOCHFILENAME, CEDOCIMAGEDIR) "
                + "VALUES ('993001', '0', '2', '1', 'test_993001.xml', '/arc/2026')");
        Window w = register();
        page(w, "Электронный архив");
        JInvTable<PArcEDocTrn> a = (JInvTable<PArcEDocTrn>) node(w, "ARC_EDOC");
        await("its image", () -> a.getItems().size() == 1);
        // The values are compared as the strings the row's getters return.
        assertEquals(List.of("2", "1", "test_993001.xml"), fx(() -> {
            PArcEDocTrn r = a.getItems().get(0);
            return List.of(r.getREQED_SIGN_LEVELS(), r.getCUR_SIGN_LEVELS(), r.getCEDOCHFILENAME());
        }));
    }

    @Test void theDocumentsBudgetFieldsAreShown() throws Exception {
        update("INSERT INTO TRN_DEPT_INFO (INUM, IANUM, CCREATSTATUS, CBUDCODE, COKATOCODE, CNALPURP, CNALPERIOD) "
                + "VALUES (993001, 0, '01', '18210102010011000110', '45382000', 'ТП', 'МС.03.2026')");
        Window w = register();
        page(w, "Бюджетные реквизиты");
        // CBUDCODE is awaited because the page fills its fields only after it loads; once it
        // matches, the other four fields are read together.
        await("its fields", () -> "18210102010011000110".equals(((TextInputControl) node(w, "CBUDCODE")).getText()));
        assertEquals(List.of("01", "45382000", "ТП", "МС.03.2026"), fx(() -> List.of(((TextInputControl) node(w, "CCREATSTATUS")).getText(),
                ((TextInputControl) node(w, "COKATOCODE")).getText(), ((TextInputControl) node(w, "CNALPURP")).getText(), ((TextInputControl) node(w, "CNALPERIOD")).getText())));
    }

    /** The pre-check page: the document's checks; a user with access to the audit sees the inspector's reason noted on the group. */
    @SuppressWarnings("unchecked")
    @Test void theDocumentsPreChecksAreShownWithTheirReasons() throws Exception {
        // With this grant, user XXI has audit access, which is what makes the reason visible.
        update("INSERT INTO ODB_ROLE_USER (CUSER, CROLE) VALUES ('XXI', 'ACCESS_AUDIT')");
        update("INSERT INTO TRN_PRE_CHECK (INUM, IANUM, IDGROUP, CREASON) VALUES (993001, 0, 1, 'test: сумма выше лимита')");
        Window w = register();
        page(w, "Предварительный контроль");
        JInvTable<PTrnPreCheck> c = (JInvTable<PTrnPreCheck>) node(w, "TRN_PRE_CHECK");
        await("its check", () -> c.getItems().size() == 1);
        // The wait passes once any node in the table carries the notify style class, meaning a
        // reason was noted on a cell.
        await("the reason noted", () -> c.lookup("." + ru.dorrara.bicomp.control.TableCellNotifyController.STYLE_CLASS) != null);
    }

    /** The visa page: the document's visas; for a user with access to the audit the group's tooltip gives the reason. */
    @SuppressWarnings("unchecked")
    @Test void theDocumentsVisasAreShownWithTheirReasons() throws Exception {
        update("INSERT INTO ODB_ROLE_USER (CUSER, CROLE) VALUES ('XXI', 'ACCESS_AUDIT')");
        // Group 993's description is the group name the visa row must show as CGROUPNAME.
        update("INSERT INTO CTL_VISEGRP (ID, CDESCRIPTION) VALUES (993, 'test: крупные суммы')");
        update("INSERT INTO TRN_VISDOC (INUM, IANUM, IDGROUP, CINSPECTOR, CREASON) VALUES (993001, 0, 993, 'TEST_AF', 'test: сверено с договором')");
        Window w = register();
        page(w, "Визирование");
        JInvTable<PTrnVisDoc> v = (JInvTable<PTrnVisDoc>) node(w, "TRN_VISDOC");
        await("its visa", () -> v.getItems().size() == 1 && "test: крупные суммы".equals(v.getItems().get(0).getCGROUPNAME()));
        // The tooltip of the first table cell that has one is taken.
        javafx.scene.control.Tooltip tip = await("the group's tooltip", () -> v.lookupAll(".table-cell").stream()
                .map(c -> ((javafx.scene.control.Cell<?>) c).getTooltip()).filter(java.util.Objects::nonNull).findFirst().orElse(null));
        assertEquals("Основание: test: сверено с договором", fx(() -> {
            // The onShowing handler is called directly with a null event to fill the text without
            // displaying the popup; the expected text is "Основание: " followed by the inspector's
            // reason.
            tip.getOnShowing().handle(null);
            return tip.getText();
        }));
    }
}
