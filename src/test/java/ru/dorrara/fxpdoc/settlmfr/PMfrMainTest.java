/*
 * Tests the inter-branch settlements window against a test database. Each test first stores three
 * balance rows on two fixed accounts. It opens the window through `open`, sets the date picker and
 * waits for the table to be read again. It then checks the rows, the toolbar, the refusal of a
 * future date, and the windows opened from cell buttons, toolbar buttons and the print actions.
 * The helpers `cellButton` and `current` open the list at 2020-01-02 before a test acts on ACC1's
 * row, and `clear` runs before and after each test so that no rows from one test are left for the
 * next.
 */
package ru.dorrara.fxpdoc.settlmfr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fxpdoc.FxTest;

/**
 * The inter-branch settlements list shows the balances of the chosen date, ordered by branch and
 * account, and is read again when the date changes; a date after the current work day is refused.
 */
class PMfrMainTest extends FxTest {

    /**
     * These two accounts mark the test rows, so assertions can filter out any other balances the
     * table holds; ACC1 is stored under branch 902 and ACC2 under branch 901.
     */
    static final String ACC1 = "30305810900000000911", ACC2 = "30306810900000000912";

    @BeforeEach void rows() throws Exception {
        // Clearing first removes leftovers of a run that stopped before its `@AfterEach`, which
        // would otherwise duplicate the rows below.
        clear();
        // On 2020-01-02 there are two rows: branch 902 with ACC1 at 120 out both ways, and branch
        // 901 with ACC2 at 40 out in ROUR and 45 in RHIS. On 2020-01-03 there is one row: ACC2
        // with 30 out.
        update("INSERT INTO MFR_BAL (DMFR, IFILNUM, CACC, CCUR, IDSMR, ROUR_M_IN, ROUR_M_OUT, RHIS_M_IN, RHIS_M_OUT, IDSMR_FIL)"
                + " VALUES (DATE '2020-01-02', 902, ?, 'RUR', '1', 100, 120, 100, 120, '2'), (DATE '2020-01-02', 901, ?, 'RUR', '1', 50, 40, 50, 45, '3'),"
                + " (DATE '2020-01-03', 901, ?, 'RUR', '1', 40, 30, 40, 30, '3')", ACC1, ACC2, ACC2);
    }

    /**
     * Removes what any test here inserts: branch 92 with its user and balance, the rows keyed
     * 91191/91192, the portion 91191, and finally every balance on ACC1 and ACC2.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM MFR_BAL WHERE IDSMR = '92'");
        update("DELETE FROM USR_SMR WHERE IDSMR = '92'");
        update("DELETE FROM SMR_T WHERE IDSMR = '92'");
        update("DELETE FROM TRN WHERE ITRNNUM IN (91191, 91192)");
        update("DELETE FROM V_XPDOC WHERE ITRNNUM IN (91191, 91192)");
        update("DELETE FROM XBNK WHERE IBNKID IN (91191, 91192)");
        update("DELETE FROM POT WHERE IPOTID = 91191");
        update("DELETE FROM MFR_BAL WHERE CACC IN (?, ?)", ACC1, ACC2);
    }

    /**
     * The anonymous subclass replaces the main window with the settlements view, opened in the
     * primary view context with a null argument and an empty parameter map.
     */
    static Window open() throws Exception {
        BaseApp app = new PMfrMain() {
            @Override protected void showMainWindow() {
                PMfrMain.showViewMfr(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        // The start goes through `later` because a JavaFX `Stage` has to be created on the FX
        // application thread.
        later(() -> {
            try {
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                // The lambda cannot throw a checked exception, so the start failure is wrapped
                // unchecked.
                throw new IllegalStateException(ex);
            }
        });
        // The window is found by its title and returned for the tests to look nodes up in.
        return window("Межфилиальные расчеты (online)");
    }

    @SuppressWarnings("unchecked")
    @Test void listsTheBalancesForTheDate() throws Exception {
        Window w = open();
        TableView<PMfr> t = (TableView<PMfr>) node(w, "V_MFR");
        // a new date: the calculation date goes to SETTLE_MFR, then the list is read again
        fx(() -> { ((DatePicker) node(w, "DATE")).setValue(LocalDate.of(2020, 1, 2)); return null; });
        // The condition is at least two rows, not exactly two, because balances not inserted by
        // this test may also be listed for that date.
        await("balances listed", () -> t.getItems().size() >= 2);
        // Each test row is reduced to branch, account and the two outgoing sums as ints, so they
        // compare with the literal expected values.
        List<List<Object>> rows = fx(() -> t.getItems().stream().filter(r -> ACC1.equals(r.getCACC()) || ACC2.equals(r.getCACC()))
                .map(r -> List.<Object>of(r.getIFILNUM(), r.getCACC(), r.getROUR_M_OUT().intValue(), r.getRHIS_M_OUT().intValue())).toList());
        // ACC2's row comes first because its branch 901 is lower than ACC1's 902. This shows the
        // list is ordered by branch before account.
        assertEquals(List.of(List.of(901L, ACC2, 40, 45), List.of(902L, ACC1, 120, 120)), rows);
        // the next day: only that day's balance
        fx(() -> { ((DatePicker) node(w, "DATE")).setValue(LocalDate.of(2020, 1, 3)); return null; });
        // On 2020-01-03 only the ACC2 row was stored, so exactly one of the two accounts should
        // remain.
        await("the next day's balances", () -> t.getItems().stream().filter(r -> ACC1.equals(r.getCACC()) || ACC2.equals(r.getCACC())).count() == 1);
        assertEquals(30, fx(() -> t.getItems().stream().filter(r -> ACC2.equals(r.getCACC())).findFirst().orElseThrow().getROUR_M_OUT().intValue()));
    }

    /** The toolbar's first two glyphs (print, the account's rests) are Font Awesome's own characters in its font. */
    @Test void drawsTheToolbarGlyphsInFontAwesome() throws Exception {
        // Only the first two toolbar items are checked; each must be a `Labeled` whose graphic is
        // a `Label`.
        ToolBar bar = (ToolBar) node(open(), "toolBar");
        // Each glyph is compared as font family plus text, so a wrong font or a wrong character
        // fails the same assertion.
        assertEquals(List.of("FontAwesome \uf02f", "FontAwesome \uf05a"), fx(() -> bar.getItems().subList(0, 2).stream()
                .map(b -> (Label) ((Labeled) b).getGraphic()).map(l -> l.getFont().getFamily() + " " + l.getText()).toList()));
    }

    @Test void refusesADateAfterTheCurrentWorkDay() throws Exception {
        Window w = open();
        // The work day is read from the database function rather than the machine clock, so the
        // date sent is exactly one day past it.
        LocalDate today = ((java.sql.Timestamp) query("SELECT UTIL.\"Current_Date\" () FROM DUAL").get(0).get(0)).toLocalDateTime().toLocalDate();
        fx(() -> { ((DatePicker) node(w, "DATE")).setValue(today.plusDays(1)); return null; });
        // Every showing window whose root is a `DialogPane` is searched. Header and content are
        // joined because the refusal text may sit in either one.
        DialogPane d = await("refused", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot())
                .filter(p -> (p.getHeaderText() + " " + p.getContentText()).contains("позже текущего операционного дня")).findFirst().orElse(null));
        // The refusal is dismissed so that the test ends with no modal dialog left open.
        press(d, ButtonType.OK);
    }

    /** Opens the list at 2020-01-02 and clicks the button of the id in the cell of the column on the account's row. */
    @SuppressWarnings("unchecked")
    static Window cellButton(String column, String button) throws Exception {
        Window w = open();
        TableView<PMfr> t = (TableView<PMfr>) node(w, "V_MFR");
        fx(() -> { ((DatePicker) node(w, "DATE")).setValue(LocalDate.of(2020, 1, 2)); return null; });
        // `await` retries this search because cells are created only once the table renders the
        // reread rows. Only an enabled button with the given id, in a cell of the named column on
        // ACC1's row, is accepted.
        javafx.scene.control.Button b = await("the cell's button", () -> t.lookupAll(".table-cell").stream().map(n -> (javafx.scene.control.TableCell<PMfr, ?>) n)
                .filter(c -> c.getTableRow() != null && c.getTableRow().getItem() != null && ACC1.equals(c.getTableRow().getItem().getCACC())
                        && column.equals(c.getTableColumn().getId()) && c.getGraphic() != null)
                .map(c -> (javafx.scene.control.Button) c.getGraphic().lookup("#" + button)).filter(x -> x != null && !x.isDisabled()).findFirst().orElse(null));
        // clicked where the user sees it: a button covered or outside its column doesn't get the click
        click(b);
        // The main window is returned so that callers can tell it apart from the window the click
        // opens.
        return w;
    }

    /** The debit operations of our branch on the account that day (not those of the next day). */
    @SuppressWarnings("unchecked")
    @Test void showsOurOperationsOfASum() throws Exception {
        // Two debit transactions are stored on ACC1: 91191 for 120 on 2020-01-02 and 91192 for 30
        // on 2020-01-03. Only the first falls on the listed date.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, CTRNACCD, CTRNCUR, MTRNSUM, DTRNTRAN_T) VALUES"
                + " (91191, 0, '1', 1, ?, 'RUR', 120, DATE '2020-01-02'), (91192, 0, '1', 1, ?, 'RUR', 30, DATE '2020-01-03')", ACC1, ACC1);
        Window w = cellButton("ROUR_M_DEB", "ROUR");
        // The operations window is taken to be any other window holding a `#TABLE` that already
        // has rows.
        TableView<ru.dorrara.fxpdoc.operlist.PTable> ops = await("the operations", () -> Window.getWindows().stream().filter(x -> x != w && x.getScene() != null
                && x.getScene().getRoot().lookup("#TABLE") != null).map(x -> (TableView<ru.dorrara.fxpdoc.operlist.PTable>) x.getScene().getRoot().lookup("#TABLE"))
                .filter(x -> !x.getItems().isEmpty()).findFirst().orElse(null));
        // 91191 alone is expected; the next day's 91192 must be left out.
        assertEquals(List.of(91191L), fx(() -> ops.getItems().stream().map(ru.dorrara.fxpdoc.operlist.PTable::getITRNNUM).toList()));
    }

    /** The account's NOSTRO part button, last of the five, opens the settlement of its NOSTRO documents of the date. */
    @SuppressWarnings("unchecked")
    @Test void opensTheSettlementOfAnAccountsPart() throws Exception {
        // All five part flags are set on ACC1's balance rows, so that the part buttons in its
        // account cell can be enabled.
        update("UPDATE MFR_BAL SET CEXD = 'Y', CEXC = 'Y', CEXT = 'Y', CEXL = 'Y', CEXN = 'Y' WHERE CACC = ?", ACC1);
        // Portion 91191 is on ACC1 with the date 2020-01-02, matching the listed date.
        update("INSERT INTO POT (IPOTID, IDSMR, CPOTCORACC, CPOTCUR, DPOTDEBARKAT, IPOTPORTION, CPOTPORTION_TYPE) VALUES (91191, '1', ?, 'RUR', DATE '2020-01-02', 1, 'A')", ACC1);
        // Both documents belong to portion 91191 and differ in `CBNKDC`; the test expects only
        // 91191 to show as a NOSTRO document.
        update("INSERT INTO XBNK (IBNKID, IBNKPORTIONID, CBNKDC, IBNKDOCNUM, MBNKSUM, MBNKSUMREST, CBNKCUR) VALUES (91191, 91191, 'Н', 1, 20, 20, 'RUR'), (91192, 91191, 'К', 2, 30, 30, 'RUR')");
        cellButton("CACC", "NOSTRO");
        TableView<ru.dorrara.fxpdoc.settleca.PBnk> b = (TableView<ru.dorrara.fxpdoc.settleca.PBnk>) node(window("Разбор документов по корсчетам"), "V_XBNK_NEW");
        await("the NOSTRO documents", () -> b.getItems().size() == 1);
        assertEquals(91191L, fx(() -> b.getItems().get(0).getIBNKID()));
    }

    /** Opens the list at 2020-01-02 with the account's row current. */
    @SuppressWarnings("unchecked")
    static Window current() throws Exception {
        Window w = open();
        TableView<PMfr> t = (TableView<PMfr>) node(w, "V_MFR");
        fx(() -> { ((DatePicker) node(w, "DATE")).setValue(LocalDate.of(2020, 1, 2)); return null; });
        await("the account's row", () -> t.getItems().stream().anyMatch(r -> ACC1.equals(r.getCACC())));
        // Selecting the row makes ACC1 the current row that the toolbar and print actions work on.
        fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(r -> ACC1.equals(r.getCACC())).findFirst().orElseThrow()); return null; });
        return w;
    }

    /**
     * Fires the first button in the window whose tooltip text equals the given text exactly. A
     * missing button throws inside `later` instead of failing quietly.
     */
    static void tool(Window w, String tooltip) {
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (javafx.scene.control.Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
    }

    /** The list is printed with its condition and date, the current row with its account. */
    @Test void printsTheListAndARow(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        // The report stub writes each report it is handed into this temporary folder, so finished
        // reports can be counted as files.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        Window w = current();
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(b -> b instanceof ru.dorrara.bicomp.action.JInvButtonPrint)
                .map(b -> (javafx.scene.control.Button) b).findFirst().orElseThrow().fire());
        // One file means the list report from the toolbar print button was handed over.
        await("the list handed over", () -> dir.toFile().list().length == 1);
        // The table's context menu item labelled "Печать" prints the current row as a second
        // report.
        later(() -> ((TableView<?>) node(w, "V_MFR")).getContextMenu().getItems().stream().filter(i -> "Печать".equals(i.getText())).findFirst().orElseThrow().fire());
        await("the row handed over", () -> dir.toFile().list().length == 2);
        List<String> all = new java.util.ArrayList<>();
        for (java.io.File f : dir.toFile().listFiles())
            all.addAll(java.nio.file.Files.readAllLines(f.toPath()));
        // Each of the three facts is checked separately: both report names occur, and the row
        // report carries ACC1 as `P2_1`.
        assertEquals(List.of(true, true, true), List.of(all.contains("NAME=219001"), all.contains("NAME=219000"), all.contains("P2_1=" + ACC1)));
    }

    /** The current row's account: its information at the date, and its statement from that day (not an entry days later). */
    @SuppressWarnings("unchecked")
    @Test void showsTheAccountOfTheCurrentRow() throws Exception {
        // Two entries debit ACC1: 91191 on 2020-01-02 and 91192 three days later on 2020-01-05.
        update("INSERT INTO TRN (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM) VALUES"
                + " (91191, 0, '1', DATE '2020-01-02', 1, ?, 'RUR', '40702810900000000001', 'RUR', 120), (91192, 0, '1', DATE '2020-01-05', 2, ?, 'RUR', '40702810900000000001', 'RUR', 30)", ACC1, ACC1);
        Window w = current();
        tool(w, "Информация о счете");
        Window i = window("Информация о счете");
        // The information window must show the current row's account.
        assertEquals(ACC1, fx(() -> ((javafx.scene.control.TextInputControl) node(i, "ACC_CUR")).getText()));
        // The information window is closed before the statement is opened, so the window searches
        // that follow do not find it.
        fx(() -> { ((javafx.stage.Stage) i).close(); return null; });
        tool(w, "Выписка по счету");
        TableView<ru.dorrara.fxacc.gab.PGab> g = await("the statement", () -> Window.getWindows().stream().filter(x -> x != w && x.getScene() != null
                && x.getScene().getRoot().lookup("#TRN") != null).map(x -> (TableView<ru.dorrara.fxacc.gab.PGab>) x.getScene().getRoot().lookup("#TRN"))
                .filter(x -> !x.getItems().isEmpty()).findFirst().orElse(null));
        // Among the two test entries only 91191, the one on the list date, may appear in the
        // statement.
        assertEquals(List.of(91191L), fx(() -> g.getItems().stream().map(ru.dorrara.fxacc.gab.PGab::getITRNNUM).filter(n -> n >= 91191L && n <= 91192L).toList()));
    }

    /** Another branch chosen: its balances are listed, under its name. */
    @SuppressWarnings("unchecked")
    @Test void changesTheBranch() throws Exception {
        // Branch 92 gets a name, user XXI may work in it, and it holds one balance on its own
        // account.
        update("INSERT INTO SMR_T (IDSMR, CSMRNAME) VALUES ('92', 'test: филиал')");
        update("INSERT INTO USR_SMR (CUSER, IDSMR) VALUES ('XXI', '92')");
        update("INSERT INTO MFR_BAL (DMFR, IFILNUM, CACC, CCUR, IDSMR, ROUR_M_OUT, RHIS_M_OUT) VALUES (DATE '2020-01-02', 903, '30305810900000000913', 'RUR', '92', 10, 10)");
        Window w = current();
        changeBranch(w, "92");
        // After the change of branch, the window title ends with the chosen branch's name.
        TableView<PMfr> t = (TableView<PMfr>) node(window("Межфилиальные расчеты (online): test: филиал"), "V_MFR");
        await("the branch's balances", () -> t.getItems().size() == 1);
        assertEquals("30305810900000000913", fx(() -> t.getItems().get(0).getCACC()));
    }
}
