/*
 * Seeds one final statement, 93001, on correspondent account ACC with two lines, together with its
 * portion and the bank's rests and operations. The statement viewer (PVBnkVMain) is driven through
 * open, which starts the app, picks the statement in the choice dialog and returns once both lines
 * are loaded. The tests open a line's source document from the context menu, the portion's audit
 * and the account information, compare the totals with the books, and print through a report host
 * pointed at a temporary directory. Every seeded row has a fixed id or account, and clear deletes
 * by these both before seeding and after each test.
 */
package ru.dorrara.fxpdoc.settlbnk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.stub.report.ReportHost;

/**
 * A statement of the settlement centre is picked from the list that opens first; its lines are
 * shown and its totals compared with the bank's books, a total that differs marked as an error;
 * the statement is printed at its current line.
 */
@SuppressWarnings("unchecked")
class PVBnkVMainTest extends FxTest {

    /**
     * Correspondent account of the seeded statement, its portion, its rests and both operations.
     */
    static final String ACC = "30102810000000000933";

    @BeforeEach void rows() throws Exception {
        // Runs first so that rows left behind by a failed run don't block inserting the fixed ids
        // again.
        clear();
        // statements are offered from the last closed day on
        update("INSERT INTO ODB_DAY (DODBDAY, CODBSTATE) VALUES (DATE '2020-03-01', 'C')");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME) VALUES ('1', ?, 'RUR', 'О', 'test: корсчет')", ACC);
        // Portion 93001 on ACC, which the statement references through IDPOT; the audit test
        // filters its rows on this id.
        update("INSERT INTO POT (IPOTID, IDSMR, CPOTCORACC, CPOTCUR, DPOTDEBARKAT, IPOTPORTION, CPOTPORTION_TYPE) VALUES (93001, '1', ?, 'RUR', DATE '2020-03-02', 1, 'V')", ACC);
        // a final statement (kind 0): in 1000, debit 300, credit 500, out 1200 (the bank's books: out 1250)
        update("INSERT INTO BNK_VH (ID, IDPOT, CACC, CABSTRACTKIND, DABSTRACTDATE, IDAYNO, MENTERBAL, MDEBITSUM, MCREDITSUM, MOUTBAL)"
                + " VALUES (93001, 93001, ?, '0', DATE '2020-03-02', 7, 1000, 300, 500, 1200)", ACC);
        update("INSERT INTO V_BNK_V (ID, IDHEAD, IACCDOCNO, MDEBIT, MCREDIT) VALUES (93011, 93001, 11, 300, NULL), (93012, 93001, 12, NULL, 500)");
        // The first rest equals the statement's incoming 1000; the second, 1250, differs from its
        // outgoing 1200, so only the outgoing balance should be flagged.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', DATE '2020-03-01', 1000), (?, 'RUR', '1', DATE '2020-03-02', 1250)", ACC, ACC);
        // The books' side of the lines: operation 93021 for document 11 has ACC as its credit
        // account with 300, and operation 93022 for document 12 has ACC as its debit account with
        // 500.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, DTRNTRAN_T, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM)"
                + " VALUES (93021, 0, '1', 1, 11, DATE '2020-03-02', '40702810900000000001', 'RUR', ?, 'RUR', 300), (93022, 0, '1', 1, 12, DATE '2020-03-02', ?, 'RUR', '40702810900000000002', 'RUR', 500)", ACC, ACC);
    }

    @AfterEach void clear() throws Exception {
        // Also deletes rows that only some tests insert: the audit rows, the second account, the
        // D2P and DVR links, the loaded-document rows and the second portion 93091.
        update("DELETE FROM V_AU_ACTION WHERE IACTION_ID IN (993001, 993002)");
        update("DELETE FROM XACC WHERE CACCACC IN (?, '40702810900000000934')", ACC);
        update("DELETE FROM V_XPDOC WHERE ITRNNUM IN (93021, 93022)");
        update("DELETE FROM D2P WHERE ID2PTRNNUM = 93021");
        update("DELETE FROM DVR WHERE IDVRBNKID = 93031");
        update("DELETE FROM BNK_T WHERE IBNKID = 93031");
        update("DELETE FROM XBNK WHERE IBNKID = 93031");
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", ACC);
        update("DELETE FROM V_BNK_V WHERE IDHEAD = 93001");
        update("DELETE FROM BNK_VH WHERE ID = 93001");
        update("DELETE FROM POT WHERE IPOTID IN (93001, 93091)");
        update("DELETE FROM ODB_DAY WHERE DODBDAY = DATE '2020-03-01'");
    }

    /** A line's menu item "Показать документ" opens the operation affirmed with its message (debit) or made from its loaded document (credit); none found is refused. */
    @Test void opensALinesSourceDocument() throws Exception {
        // Gives every line a document date, author and number equal to its own document number;
        // the credit line's resulting unique number is the one in the BNK row below.
        update("UPDATE V_BNK_V SET DED_DATE = DATE '2020-03-02', IED_AUTHOR = 4525000, IED_NO = IACCDOCNO WHERE IDHEAD = 93001");
        // A credit loaded document in portion 93001, linked by DVR to operation 93022, which is
        // the credit line's route to its operation.
        update("INSERT INTO BNK (IBNKID, IBNKPORTIONID, CBNKDC, CBNKUNIQUENUM) VALUES (93031, 93001, 'C', '202003020004525000000000012')");
        update("INSERT INTO DVR (IDVRBNKID, IDVRTRNNUM, IDVRTRNANUM) VALUES (93031, 93022, 0)");
        Window w = open();
        TableView<PVBnkV> t = (TableView<PVBnkV>) node(w, "V_BNK_V");
        // a debit line whose message nothing matches is refused with the message's number
        fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 93011L).findFirst().orElseThrow()); return null; });
        later(() -> t.getContextMenu().getItems().stream().filter(i -> "Показать документ".equals(i.getText())).findFirst().orElseThrow().fire());
        press(dialog("Дебетовый документ 202003020004525000000000011 не найден"), ButtonType.OK);
        // Linking operation 93021 to the debit line's number lets the same menu item find it now.
        update("INSERT INTO D2P (ID2PTRNNUM, ID2PTRNANUM, CD2PUNIQUENUM) VALUES (93021, 0, '202003020004525000000000011')");
        // Each pair is a line id and the only operation number the opened window may list: the
        // debit line is reached through D2P and the credit line through DVR.
        for (long[] c : new long[][] {{93011, 93021}, {93012, 93022}}) {
            fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == c[0]).findFirst().orElseThrow()); return null; });
            later(() -> t.getContextMenu().getItems().stream().filter(i -> "Показать документ".equals(i.getText())).findFirst().orElseThrow().fire());
            Window o = window(c[0] == 93011 ? "Документ, сквитованный со строкой выписки" : "Документ, созданный по строке выписки");
            TableView<ru.dorrara.fxpdoc.operlist.PTable> ops = (TableView<ru.dorrara.fxpdoc.operlist.PTable>) node(o, "TABLE");
            await("the document", () -> !ops.getItems().isEmpty());
            assertEquals(List.of(c[1]), fx(() -> column(ops, ru.dorrara.fxpdoc.operlist.PTable::getITRNNUM)));
            fx(() -> { ((javafx.stage.Stage) o).close(); return null; });
        }
    }

    /** The audit of the statement's portion: its actions only. */
    @Test void showsTheAuditOfTheStatementsPortion() throws Exception {
        // One audit row for portion 93001 and one for 93002; only the first may show.
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM) VALUES"
                + " (993001, SYSDATE, 'I', 'XXI', 'pot', '93001'), (993002, SYSDATE, 'I', 'XXI', 'pot', '93002')");
        Window w = open();
        // The audit button is found by its action class, ActionAuDataView, not by its text.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(b -> b instanceof ru.dorrara.bicomp.action.JInvButtonBiCompAction
                && ((ru.dorrara.bicomp.action.JInvButtonBiCompAction<?>) b).getActionBiComp() instanceof ru.dorrara.fxpdoc.action.ActionAuDataView)
                .map(b -> (javafx.scene.control.Button) b).findFirst().orElseThrow().fire());
        TableView<ru.dorrara.fxpdoc.auview.PAuAction> t = (TableView<ru.dorrara.fxpdoc.auview.PAuAction>) node(window("Аудит"), "AU_ACTION");
        await("the portion's audit", () -> t.getItems().size() == 1);
        assertEquals(993001L, fx(() -> t.getItems().get(0).getIACTION_ID()));
    }

    /** The account information: of the statement's correspondent account, and with the lines focused of the current credit line's payee. */
    @Test void showsTheInformationOfTheStatementsAndALinesAccount() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME) VALUES ('1', '40702810900000000934', 'RUR', 'О', 'test: ООО Альфа')");
        // Makes the second XACC account the credit line's payee.
        update("UPDATE V_BNK_V SET CPAYEEPERSONALACC = '40702810900000000934' WHERE ID = 93012");
        Window w = open();
        TableView<PVBnkV> t = (TableView<PVBnkV>) node(w, "V_BNK_V");
        for (String acc : List.of(ACC, "40702810900000000934")) {
            later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (javafx.scene.control.Button) n)
                    .filter(b -> b.getTooltip() != null && "Информация о счете".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
            Window i = window("Информация о счете");
            assertEquals(acc, fx(() -> ((javafx.scene.control.TextInputControl) node(i, "ACC_CUR")).getText()));
            fx(() -> {
                ((javafx.stage.Stage) i).close();
                t.requestFocus();
                t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 93012L).findFirst().orElseThrow());
                return null;
            });
        }
    }

    /** A credit line whose loaded document made no operation yet: the settlement form opens on that document. */
    @Test void opensTheLoadedDocumentOfACreditLine() throws Exception {
        update("UPDATE V_BNK_V SET DED_DATE = DATE '2020-03-02', IED_AUTHOR = 4525000, IED_NO = IACCDOCNO WHERE IDHEAD = 93001");
        // A second portion, 93091, on the same account holds a loaded document with a sum of 500
        // and an equal remainder; no DVR row links it to an operation.
        update("INSERT INTO POT (IPOTID, IDSMR, CPOTCORACC, CPOTCUR, DPOTDEBARKAT, IPOTPORTION, CPOTPORTION_TYPE) VALUES (93091, '1', ?, 'RUR', DATE '2020-03-02', 1, 'A')", ACC);
        update("INSERT INTO BNK (IBNKID, IBNKPORTIONID, CBNKDC, CBNKSTATE2, IBNKTYPE, CBNKUNIQUENUM) VALUES (93031, 93091, 'К', 'N', 1, '202003020004525000000000012')");
        update("INSERT INTO XBNK (IBNKID, IBNKPORTIONID, CBNKDC, IBNKDOCNUM, MBNKSUM, MBNKSUMREST, CBNKCUR) VALUES (93031, 93091, 'К', 12, 500, 500, 'RUR')");
        Window w = open();
        TableView<PVBnkV> t = (TableView<PVBnkV>) node(w, "V_BNK_V");
        fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 93012L).findFirst().orElseThrow()); return null; });
        later(() -> t.getContextMenu().getItems().stream().filter(i -> "Показать документ".equals(i.getText())).findFirst().orElseThrow().fire());
        TableView<ru.dorrara.fxpdoc.settleca.PBnk> b = (TableView<ru.dorrara.fxpdoc.settleca.PBnk>) node(window("Загруженный документ строки выписки"), "V_XBNK_NEW");
        await("the document", () -> b.getItems().size() == 1);
        assertEquals(93031L, fx(() -> b.getItems().get(0).getIBNKID()));
    }

    /**
     * Overrides showMainWindow so the app opens the statement view directly, and starts it on a
     * new Stage via later, rethrowing a checked failure unchecked. The choice list is found as a
     * showing dialog whose content is a TableView; the seeded statement is awaited, selected and
     * confirmed with OK. open returns only after both lines of 93001 have loaded.
     */
    static Window open() throws Exception {
        BaseApp app = new PVBnkVMain() {
            @Override protected void showMainWindow() {
                PVBnkVMain.showViewVBnkV(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        later(() -> {
            try {
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window("Выписки по корреспондентским счетам");
        TableView<PBnkVhLov> list = await("choice list", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot() instanceof DialogPane
                        && ((DialogPane) x.getScene().getRoot()).getContent() instanceof TableView)
                .map(x -> (TableView<PBnkVhLov>) ((DialogPane) x.getScene().getRoot()).getContent()).findFirst().orElse(null));
        await("the test's statement", () -> list.getItems().stream().anyMatch(r -> r.getID() == 93001L));
        fx(() -> { list.getSelectionModel().select(list.getItems().stream().filter(r -> r.getID() == 93001L).findFirst().orElseThrow()); return null; });
        press((DialogPane) list.getScene().getRoot(), ButtonType.OK);
        await("lines", () -> ((TableView<PVBnkV>) node(w, "V_BNK_V")).getItems().size() == 2);
        return w;
    }

    @Test void showsTheStatementAndFlagsATotalThatDiffersFromTheBooks() throws Exception {
        Window w = open();
        TableView<PVBnkV> t = (TableView<PVBnkV>) node(w, "V_BNK_V");
        // Lines come in the order 93012, then 93011.
        assertEquals(List.of(93012L, 93011L), fx(() -> column(t, PVBnkV::getID)));
        JInvMoneyField out = node(w, "MOUTBAL");
        // Only the outgoing balance turns red, since it is 1200 on the statement against 1250 in
        // the books; the other three fields must keep an empty style.
        await("totals compared", () -> out.getStyle().contains("red"));
        assertEquals(List.of("", "", ""), fx(() -> List.of(((JInvMoneyField) node(w, "MENTERBAL")).getStyle(),
                ((JInvMoneyField) node(w, "MDEBITSUM")).getStyle(), ((JInvMoneyField) node(w, "MCREDITSUM")).getStyle())));
        // setScale(2) puts the shown value on two decimals, because BigDecimal.equals would
        // otherwise fail on scale alone.
        assertEquals(new BigDecimal("1200.00"), fx(() -> ((BigDecimal) out.getValue()).setScale(2)));
    }

    @Test void printsTheStatementAtItsCurrentLine(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = open();
        TableView<PVBnkV> t = (TableView<PVBnkV>) node(w, "V_BNK_V");
        fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 93011L).findFirst().orElseThrow()); return null; });
        // The Выписка item is looked up among the items of every menu button in the window.
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(n -> (MenuButton) n)
                .flatMap(m -> m.getItems().stream()).filter(i -> "Выписка".equals(i.getText())).findFirst().ifPresent(MenuItem::fire));
        Path f = handedOver(dir);
        List<String> lines = Files.readAllLines(f, StandardCharsets.UTF_8);
        assertEquals(List.of(true, true, true), List.of(lines.contains("NAME=217000"), lines.contains("P2_1=93001"), lines.contains("P2_2=93011")));
    }

    @Test void printsTheMarkedLines(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = open();
        TableView<PVBnkV> t = (TableView<PVBnkV>) node(w, "V_BNK_V");
        mark(t, r -> r.getID() == 93012L);
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(n -> (MenuButton) n)
                .flatMap(m -> m.getItems().stream()).filter(i -> "Альтернативная печать списка документов".equals(i.getText())).findFirst().orElseThrow().fire());
        // the list is printed for the marker (nothing marked is refused before the report starts)
        java.util.Map<String, String> r = report(dir, java.util.Set.of());
        assertEquals(List.of("217002", String.valueOf(fx(() -> ((ru.dorrara.fx.form.controls.JInvTable<PVBnkV>) t).getDataSetAdapter().getDataSet().getMarkerID()))),
                List.of(r.get("NAME"), r.get("P2_1")));
    }
}
