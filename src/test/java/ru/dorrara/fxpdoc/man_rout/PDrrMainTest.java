/*
 * Tests the routing form of DRR payments in national currency and the actions started from it:
 * re-routing, register creation, return to the register, moving to DP, printing, audit and account
 * information. rows seeds two DRR payments, 91001 and 91002, to two different CTRNMFOA bank codes,
 * and a bank correspondent account, COR, in XACC and MCA. open starts the form on the DRR list,
 * and reRout and tool drive its toolbar. Results are checked in DOC_CTRL_JOURNAL, TRR_DETAIL with
 * V_XTRR, or report files. clear deletes everything in the 91001–91099 range together with the
 * kind, registers and preference values.
 */
package ru.dorrara.fxpdoc.man_rout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/**
 * The routing list shows the payments waiting in DRR; the marked ones are routed through a
 * correspondent account of the bank, and an account that is none is refused.
 */
class PDrrMainTest extends FxTest {

    /**
     * The bank correspondent account the tests route through; it is present in both XACC and MCA.
     */
    static final String COR = "30102810400000000225";

    @BeforeEach void rows() throws Exception {
        clear();
        // Two payments with different CTRNMFOA values and the same CTRNACCD; automatic register
        // creation is expected to give one register per bank code.
        update("INSERT INTO DRR (ITRNNUM, ITRNANUM, ITRNTYPE, CTRNMFOA, CTRNACCA, MTRNSUM, CTRNCUR, CTRNACCD, DTRNDOC, IDSMR)"
                + " VALUES (91001, 0, 1, '044525225', '40702810900000000001', 150.00, 'RUR', '40702810500000009001', DATE '2020-01-01', '1'),"
                + " (91002, 0, 1, '044525593', '40702810900000000002', 75.25, 'RUR', '40702810500000009001', DATE '2020-01-01', '1')");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: корсчет в ГУ', 'О')", COR);
        update("INSERT INTO MCA (IDSMR, CMCAACC, CMCACUR) VALUES ('1', ?, 'RUR')", COR);
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'MANUAL_ROUTING.%'");
        // Rows that individual tests insert into V_XPDOC and TRR_TYPE are also removed here.
        update("DELETE FROM V_XPDOC WHERE ITRNNUM BETWEEN 91001 AND 91099");
        update("DELETE FROM TRR_TYPE WHERE ID = 91901");
        // Registers are deleted before TRR_DETAIL, because the subquery finds them through
        // TRR_DETAIL's ID_TRR; deleting the details first would leave those registers unmatched.
        update("DELETE FROM V_XTRR WHERE ID IN (SELECT ID_TRR FROM TRR_DETAIL WHERE ITRRNUM BETWEEN 91001 AND 91099)");
        update("DELETE FROM TRR_DETAIL WHERE ITRRNUM BETWEEN 91001 AND 91099");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'ROUTING.PACK_PARAM.EXEC_TRR'");
        update("DELETE FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 91001 AND 91099");
        update("DELETE FROM DRR WHERE ITRNNUM BETWEEN 91001 AND 91099");
        update("DELETE FROM MCA WHERE CMCAACC = ?", COR);
        update("DELETE FROM XACC WHERE CACCACC = ?", COR);
    }

    @SuppressWarnings("unchecked")
    static TableView<PDrr> open() throws Exception {
        // showMainWindow is overridden so the app opens the DRR view directly with an empty
        // parameter map.
        BaseApp app = new PDrrMain() {
            @Override protected void showMainWindow() {
                PDrrMain.showViewDrr(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        // The checked exception from start is wrapped in IllegalStateException because the lambda
        // cannot throw it.
        later(() -> {
            try {
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window("Маршрутизация платежей в нац. валюте");
        TableView<PDrr> t = (TableView<PDrr>) node(w, "DRR");
        // The wait is for at least two rows, not exactly two, because the list may hold other DRR
        // rows; tests filter by the 91001–91099 range.
        await("payments listed", () -> t.getItems().size() >= 2);
        return t;
    }

    @Test void listsThePaymentsWaitingForRouting() throws Exception {
        TableView<PDrr> t = open();
        // Filtering to the test range and sorting by number make the comparison independent of
        // other rows and of the list's order.
        List<List<Object>> rows = fx(() -> t.getItems().stream().filter(r -> r.getITRNNUM() >= 91001L && r.getITRNNUM() <= 91099L)
                .map(r -> List.<Object>of(r.getITRNNUM(), r.getCTRNMFOA(), r.getMTRNSUM())).sorted((a, b) -> ((Long) a.get(0)).compareTo((Long) b.get(0))).toList());
        // BigDecimal.equals also compares scale, so "150.00" only matches a sum read back with two
        // decimals, not 150.0 or 150.
        assertEquals(List.of(List.of(91001L, "044525225", new BigDecimal("150.00")), List.of(91002L, "044525593", new BigDecimal("75.25"))), rows);
    }

    /** Marks 91001, opens the re-routing form and types the account; the form is returned. */
    @SuppressWarnings("unchecked")
    static Window reRout(TableView<PDrr> t, String acc) throws Exception {
        // Marks 91001 only, through the predicate form of mark.
        mark(t, r -> r.getITRNNUM() == 91001L);
        tool(t, "Изменить маршрутизацию");
        Window f = window("Маршрутизация");
        fx(() -> { ((TextInputControl) node(f, "CORACC")).setText(acc); return null; });
        // The form is confirmed and returned, so a caller can check whether it stayed open after a
        // refusal.
        pressDialog(f, true);
        return f;
    }

    /** By a user of two branches too: the accounts offered are the session's branch's (SMR, one row). */
    @Test void routesTheMarkedPaymentThroughACorrespondentAccount() throws Exception {
        secondBranch();
        TableView<PDrr> t = open();
        reRout(t, COR);
        // The message reports one routed document.
        press(dialog("Документы направлены по маршруту: 1"), ButtonType.OK);
        // The payment leaving the list shows the routing took effect before the journal is read.
        await("list read again", () -> t.getItems().stream().noneMatch(r -> r.getITRNNUM() == 91001L));
        // The CARG of ROUTE_0 is the account, " - ", and the database's current day as DD.MM.YYYY.
        assertEquals(List.of(List.of(91001L, "ROUTE_0", COR + " - " + query("SELECT TO_CHAR (UTIL.\"Current_Date\" (), 'DD.MM.YYYY') FROM DUAL").get(0).get(0))),
                query("SELECT ITRNNUM, CACTION, CARG FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 91001 AND 91099").stream()
                        .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1), r.get(2))).toList());
    }

    @Test void refusesAnAccountThatIsNoCorrespondentAccount() throws Exception {
        // The typed account is 91001's CTRNACCA, which is not in MCA, so the form reports it not
        // found.
        Window f = reRout(open(), "40702810900000000001");
        press(dialog("не найдено в списке"), ButtonType.OK);
        // After the refusal the form is still showing and no journal entry exists in the test
        // range.
        assertEquals(true, fx(f::isShowing));
        assertEquals(List.of(), query("SELECT ITRNNUM FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 91001 AND 91099"));
    }

    /** The two marked payments (to two banks) are gathered into two registers on the current day, shown in the register list. */
    @SuppressWarnings("unchecked")
    @Test void createsRegistersOfTheMarkedPaymentsAutomatically() throws Exception {
        TableView<PDrr> t = open();
        // Both seeded payments, 91001 and 91002, are marked.
        mark(t, r -> r.getITRNNUM() <= 91002L);
        later(() -> t.getScene().getRoot().lookupAll(".menu-button").stream().map(n -> (javafx.scene.control.MenuButton) n).flatMap(m -> m.getItems().stream())
                .filter(i -> "Сформировать реестры автоматически".equals(i.getText())).findFirst().orElseThrow().fire());
        // The register parameters are confirmed as they open.
        pressDialog(window("Параметры формирования реестров"), true);
        // The register list counts as shown once a window's V_XTRR table holds exactly two rows.
        TableView<?> regs = await("the registers", () -> Window.getWindows().stream().filter(x -> x.getScene() != null && x.getScene().getRoot().lookup("#V_XTRR") != null)
                .map(x -> (TableView<?>) x.getScene().getRoot().lookup("#V_XTRR")).filter(r -> r.getItems().size() == 2).findFirst().orElse(null));
        // Each payment is expected in its own register carrying its CTRNMFOA and dated today;
        // DTRRREG comes back as a Timestamp and is cut to a LocalDate to compare with today().
        assertEquals(List.of(List.of(91001L, "044525225", today()), List.of(91002L, "044525593", today())),
                query("SELECT d.ITRRNUM, x.CTRRMFOA, x.DTRRREG FROM TRR_DETAIL d JOIN V_XTRR x ON x.ID = d.ID_TRR WHERE d.ITRRNUM BETWEEN 91001 AND 91099 ORDER BY 1").stream()
                        .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1), ((java.sql.Timestamp) r.get(2)).toLocalDateTime().toLocalDate())).toList());
        await("the payments left the list", () -> t.getItems().stream().noneMatch(r -> r.getITRNNUM() <= 91002L));
    }

    /** A register of a kind: of the register's documents waiting for one, the payer's that the kind names is chosen and registered; the register is shown. */
    @SuppressWarnings("unchecked")
    @Test void createsARegisterOfAKind() throws Exception {
        // The kind names CPAYACC equal to the CTRNACCD of both documents inserted below.
        update("INSERT INTO TRR_TYPE (ID, CUNIQCODE, CDESCR, CPAYACC, CPAYCUR) VALUES (91901, 'TEST91', 'test: реестр', '40702810500000009001', 'RUR')");
        // The two documents differ in number, CTRNACCC, sum and CTRNDNVPROC ('R' and 'N'); the
        // test expects only one of them to be offered.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, MTRNSUM, DTRNTRAN_T, CTRNDNVPROC) VALUES"
                + " (91011, 0, '1', 1, 11, '40702810500000009001', 'RUR', '40702810900000000011', 40, NOW (), 'R'), (91012, 0, '1', 1, 12, '40702810500000009001', 'RUR', '40702810900000000012', 50, NOW (), 'N')");
        TableView<PDrr> t = open();
        later(() -> t.getScene().getRoot().lookupAll(".menu-button").stream().map(n -> (javafx.scene.control.MenuButton) n).flatMap(m -> m.getItems().stream())
                .filter(i -> "Сформировать реестры по типу".equals(i.getText())).findFirst().orElseThrow().fire());
        TableView<PTrrType> types = await("the kinds", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null
                && x.getScene().getRoot() instanceof javafx.scene.control.DialogPane && ((javafx.scene.control.DialogPane) x.getScene().getRoot()).getContent() instanceof TableView)
                .map(x -> (TableView<PTrrType>) ((javafx.scene.control.DialogPane) x.getScene().getRoot()).getContent()).findFirst().orElse(null));
        // The kind may load after the dialog appears, so 91901 is awaited before it is selected
        // and confirmed with OK.
        await("the kind", () -> types.getItems().stream().anyMatch(r -> r.getID() == 91901L));
        fx(() -> { types.getSelectionModel().select(types.getItems().stream().filter(r -> r.getID() == 91901L).findFirst().orElseThrow()); return null; });
        press((javafx.scene.control.DialogPane) types.getScene().getRoot(), ButtonType.OK);
        // The documents window is found by a title built from the kind's ID, code and description.
        JInvTable<ru.dorrara.fxpdoc.operlist.PTable> ol = node(window("Документы для реестра 91901 (TEST91): test: реестр"), "TABLE");
        await("the documents offered", () -> ol.getItems().size() == 1);
        // The single offered document is marked, then the window holding the list is confirmed.
        fx(() -> { mark(ol, ol.getItems().get(0), true); return null; });
        pressDialog(ol.getScene().getWindow(), true);
        // Answering YES opens the register list, which is then awaited with one row.
        press(alert("Показать сформированные реестры?"), ButtonType.YES);
        TableView<?> regs = await("the register", () -> Window.getWindows().stream().filter(x -> x.getScene() != null && x.getScene().getRoot().lookup("#V_XTRR") != null)
                .map(x -> (TableView<?>) x.getScene().getRoot().lookup("#V_XTRR")).filter(r -> r.getItems().size() == 1).findFirst().orElse(null));
        // Only 91011 ends up in a register, and that register's CTRRACCD is the kind's account.
        assertEquals(List.of(List.of(91011L, "40702810500000009001")), query("SELECT d.ITRRNUM, x.CTRRACCD FROM TRR_DETAIL d JOIN V_XTRR x ON x.ID = d.ID_TRR WHERE d.ITRRNUM BETWEEN 91001 AND 91099").stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1))).toList());
    }

    /** The marked payment goes back to the register (its count confirmed, the reason recorded). */
    @SuppressWarnings("unchecked")
    @Test void returnsTheMarkedPaymentToTheRegister() throws Exception {
        TableView<PDrr> t = open();
        mark(t, r -> r.getITRNNUM() == 91002L);
        tool(t, "Возврат документа в реестр");
        Window f = window("Возврат документов в реестр");
        // The count typed into MOVE_CNT matches the one marked payment; the reason in MOVE_ARG is
        // expected as the journal's CARG.
        fx(() -> { ((TextInputControl) node(f, "MOVE_CNT")).setText("1"); ((TextInputControl) node(f, "MOVE_ARG")).setText("test: не тот банк"); return null; });
        pressDialog(f, true);
        press(dialog("Возвращено в реестр документов: 1"), ButtonType.OK);
        await("list read again", () -> t.getItems().stream().noneMatch(r -> r.getITRNNUM() == 91002L));
        assertEquals(List.of(List.of(91002L, "test: не тот банк")), query("SELECT ITRNNUM, CARG FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 91001 AND 91099").stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1))).toList());
    }

    /** The marked payment is moved to the processing (DP) with the reason given; it leaves the list. */
    @SuppressWarnings("unchecked")
    @Test void movesTheMarkedPaymentToTheProcessing() throws Exception {
        TableView<PDrr> t = open();
        mark(t, r -> r.getITRNNUM() == 91001L);
        tool(t, "Перенести в ДПУ");
        Window f = window("Перенос документов в ДПУ");
        fx(() -> { ((TextInputControl) node(f, "MOVE_ARG")).setText("test: в ДПУ"); return null; });
        pressDialog(f, true);
        press(dialog("Перенесено в ДПУ документов: 1"), ButtonType.OK);
        await("list read again", () -> t.getItems().stream().noneMatch(r -> r.getITRNNUM() == 91001L));
        // The move is recorded with CBUNCH MANUAL_ROUTING as well as the action and reason.
        assertEquals(List.of(List.of(91001L, "MOVE_TO_DP", "test: в ДПУ", "MANUAL_ROUTING")), query("SELECT ITRNNUM, CACTION, CARG, CBUNCH FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 91001 AND 91099").stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1), r.get(2), r.get(3))).toList());
    }

    /** The marked payments' list goes to the print forms (206001) with the marker that holds them. */
    @SuppressWarnings("unchecked")
    @Test void printsTheListOfTheMarkedPayments(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        TableView<PDrr> t = open();
        mark(t, r -> r.getITRNNUM() <= 91002L);
        // the print menu's alternative "list" item: the print forms' one (the other is the report's)
        later(() -> t.getScene().getRoot().lookupAll(".menu-button").stream().map(n -> (javafx.scene.control.MenuButton) n).flatMap(m -> m.getItems().stream())
                .filter(i -> "Альтернативная печать списка документов".equals(i.getText())).findFirst().orElseThrow().fire());
        java.util.Map<String, String> r = report(dir, java.util.Set.of());
        // The list report is expected under name 206001 with P2_1 equal to the marker ID of the
        // table's data set.
        assertEquals(List.of("206001", String.valueOf(fx(() -> ((JInvTable<PDrr>) t).getDataSetAdapter().getDataSet().getMarkerID()))), List.of(r.get("NAME"), r.get("P2_1")));
    }

    /** The context menu on the current payment: its print (by the document's numbers), its audit (its actions only), its payer's account information. */
    @Test void printsAndAuditsTheCurrentPaymentFromTheContextMenu(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        // One audit row per payment; the check below expects only 991001 to show, since the audit
        // is opened for 91001.
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM, ID_ANUM) VALUES"
                + " (991001, SYSDATE, 'U', 'XXI', 'trn', '91001', '0'), (991002, SYSDATE, 'U', 'XXI', 'trn', '91002', '0')");
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, MTRNSUM, DTRNTRAN_T) VALUES"
                + " (91001, 0, '1', 1, 1, '40702810500000009001', 'RUR', '40702810900000000001', 150, NOW ())");
        // A print report for kind TRN and type 1, matching the payments' ITRNTYPE, which the
        // document print is expected to use.
        update("INSERT INTO PRINT_REPORT (CKIND, ITYPE, CREPORT) VALUES ('TRN', 1, 'test_pp')");
        // The payer account, 91001's CTRNACCD, is registered, so the account information has
        // something to show.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', '40702810500000009001', 'RUR', 'test: плательщик', 'О')");
        // The finally block removes the audit, print report and payer-account rows, which clear
        // does not cover, even when an assertion fails.
        try {
            TableView<PDrr> t = open();
            // 91001 is only selected, not marked, because the context menu works on the current
            // row.
            fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getITRNNUM() == 91001L).findFirst().orElseThrow()); return null; });
            later(() -> t.getContextMenu().getItems().stream().filter(i -> i instanceof javafx.scene.control.Menu && "Печать".equals(i.getText()))
                    .flatMap(m -> ((javafx.scene.control.Menu) m).getItems().stream()).filter(i -> "Печать документа".equals(i.getText())).findFirst().orElseThrow().fire());
            java.util.Map<String, String> r = report(dir, java.util.Set.of());
            // r.toString() is the failure message, so a mismatch shows every parameter received.
            assertEquals(List.of("ORACLE_REPORT", "test_pp", "91001", "0"), java.util.Arrays.asList(r.get("KIND"), r.get("NAME"), r.get("P_TRNnum"), r.get("P_TRNanum")), r.toString());
            later(() -> t.getContextMenu().getItems().stream().filter(i -> "Аудит документа".equals(i.getText())).findFirst().orElseThrow().fire());
            TableView<ru.dorrara.fxpdoc.auview.PAuAction> a = (TableView<ru.dorrara.fxpdoc.auview.PAuAction>) node(window("Аудит"), "AU_ACTION");
            await("its audit", () -> a.getItems().size() == 1);
            assertEquals(991001L, fx(() -> a.getItems().get(0).getIACTION_ID()));
            // The account-information item is nested in a submenu with the same text as the item.
            later(() -> t.getContextMenu().getItems().stream().filter(i -> i instanceof javafx.scene.control.Menu && "Информация о счете".equals(i.getText()))
                    .flatMap(m -> ((javafx.scene.control.Menu) m).getItems().stream()).filter(i -> "Информация о счете".equals(i.getText())).findFirst().orElseThrow().fire());
            Window i = window("Информация о счете");
            // The payer's account and currency are expected in the ACC_CUR and ACC_CUR_CUR fields.
            assertEquals(List.of("40702810500000009001", "RUR"), fx(() -> List.of(((TextInputControl) node(i, "ACC_CUR")).getText(), ((TextInputControl) node(i, "ACC_CUR_CUR")).getText())));
        } finally {
            update("DELETE FROM V_AU_ACTION WHERE IACTION_ID IN (991001, 991002)");
            update("DELETE FROM PRINT_REPORT WHERE CREPORT = 'test_pp'");
            update("DELETE FROM XACC WHERE CACCACC = '40702810500000009001'");
        }
    }

    /** Presses the toolbar button with the tooltip. */
    static void tool(TableView<PDrr> t, String tip) {
        // The first button in the scene whose tooltip matches is fired; orElseThrow fails when
        // none matches.
        later(() -> t.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && tip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
    }
}
