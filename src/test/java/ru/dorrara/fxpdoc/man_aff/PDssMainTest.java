/*
 * Tests the manual matching form of DSS payments for one correspondent account, ACC. open starts
 * the form, answers the account chooser and waits for the four seeded payments. run marks a given
 * set of payments and presses a toolbar button found by tooltip, returning the dialog it opens.
 * done confirms the count message and waits for the list to shrink. Each test then compares
 * DOC_CTRL_JOURNAL rows for 97001–97004 with the expected actions. rows seeds XMCA,
 * V_TRN_PART_CURRENT and DSS for ACC, and clear removes them together with preference values and a
 * second account.
 */
package ru.dorrara.fxpdoc.man_aff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.settleca.PCorAcc;

/**
 * Manual matching: the payments of the chosen correspondent account are listed; the marked ones
 * are affirmed, their sending cancelled, or they go back to the input stage, each recorded in the
 * control journal; a date after the current day is refused.
 */
@SuppressWarnings("unchecked")
class PDssMainTest extends FxTest {

    /**
     * The test's correspondent account, used as CMCAACC in XMCA, CTRNCORACCO in V_TRN_PART_CURRENT
     * and every seeded DSS payment.
     */
    static final String ACC = "30102810900000000977";

    /**
     * Calling clear first removes rows with the same keys left by an interrupted earlier run.
     */
    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO XMCA (IDSMR, CMCAACC, CMCACUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: корсчет в РКЦ', 'О')", ACC);
        update("INSERT INTO V_TRN_PART_CURRENT (IDSMR, CTRNCORACCO, CTRNDNVPROC) VALUES ('1', ?, 'A')", ACC);
        // Four payments, 97001 to 97004, with MTRNSUM 10 * i: 10, 20, 30 and 40.
        for (int i = 1; i <= 4; i++)
            update("INSERT INTO DSS (ITRNNUM, ITRNANUM, CTRNCORACCO, CTRNCUR, MTRNSUM, CPAY_ACC, IDSMR) VALUES (?, 0, ?, 'RUR', ?, '40702810900000000001', '1')",
                    97000 + i, ACC, 10 * i);
    }

    @AfterEach void clear() throws Exception {
        // Preference values under these name prefixes are deleted, so none carries from one test
        // into the next.
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'ROUTING.DO_MANUAL.%'");
        // This account is inserted only by reRoutesTheMarkedPayment, which does no cleanup of its
        // own, so it is removed here.
        update("DELETE FROM MCA WHERE CMCAACC = '30102810400000000978'");
        update("DELETE FROM XACC WHERE CACCACC = '30102810400000000978'");
        update("DELETE FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 97001 AND 97004");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'MAN_AFF.%'");
        update("DELETE FROM DSS WHERE ITRNNUM BETWEEN 97001 AND 97004");
        update("DELETE FROM V_TRN_PART_CURRENT WHERE CTRNCORACCO = ?", ACC);
        update("DELETE FROM XMCA WHERE CMCAACC = ?", ACC);
    }

    static JInvTable<PDss> dss(Window w) {
        return (JInvTable<PDss>) node(w, "DSS");
    }

    /** Opens the form, picks the test's account in the list that opens first, waits for its payments. */
    static Window open() throws Exception {
        // showMainWindow is overridden so the app opens the DSS view directly with an empty
        // parameter map.
        BaseApp app = new PDssMain() {
            @Override protected void showMainWindow() {
                PDssMain.showViewDss(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        // The start runs inside later; its checked exception is wrapped in IllegalStateException
        // because the lambda cannot throw it.
        later(() -> {
            try {
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window("Квитовка исходящих платежей (ручная)");
        // The chooser is taken as the first showing window whose DialogPane holds a TableView; the
        // supplier yields null until such a window exists.
        TableView<PCorAcc> list = await("choice list", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot() instanceof DialogPane
                        && ((DialogPane) x.getScene().getRoot()).getContent() instanceof TableView)
                .map(x -> (TableView<PCorAcc>) ((DialogPane) x.getScene().getRoot()).getContent()).findFirst().orElse(null));
        // The account may load after the dialog appears, so its presence is awaited before it is
        // selected and the chooser is confirmed with OK.
        await("the test's account", () -> list.getItems().stream().anyMatch(r -> ACC.equals(r.getCMCAACC())));
        fx(() -> { list.getSelectionModel().select(list.getItems().stream().filter(r -> ACC.equals(r.getCMCAACC())).findFirst().orElseThrow()); return null; });
        press((DialogPane) list.getScene().getRoot(), ButtonType.OK);
        // Exactly four rows means only the seeded payments for ACC were listed.
        await("payments listed", () -> dss(w).getItems().size() == 4);
        return w;
    }

    /** Marks the payments, presses the toolbar button of the tooltip, returns the dialog that opens. */
    static Window run(Window w, String tooltip, String title, long... nums) throws Exception {
        fx(() -> {
            // Every row is set explicitly, marked when its ITRNNUM is in nums and unmarked
            // otherwise, so marks left from an earlier step never carry over; with nums = {97003},
            // only 97003 ends up marked.
            for (PDss r : dss(w).getItems())
                mark(dss(w), r, java.util.Arrays.stream(nums).anyMatch(n -> n == r.getITRNNUM()));
            return null;
        });
        // The toolbar button is found by tooltip text; orElseThrow fails the test when no button
        // has it.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        return window(title);
    }

    /**
     * Confirms the processed-count message, then waits until the reread list holds left rows, for
     * example 2 after two of four are affirmed.
     */
    static void done(Window w, int left) throws Exception {
        press(dialog("Обработано документов"), ButtonType.OK);
        await("list read again", () -> dss(w).getItems().size() == left);
    }

    static List<List<Object>> journal() throws Exception {
        return query("SELECT ITRNNUM, CACTION, CARG FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 97001 AND 97004 ORDER BY ITRNNUM");
    }

    @Test void affirmsCancelsAndRollsBackTheMarkedPayments() throws Exception {
        Window w = open();
        // The database's current day as DD.MM.YYYY, the form in which an affirm records its date
        // in CARG.
        String today = query("SELECT TO_CHAR (UTIL.\"Current_Date\" (), 'DD.MM.YYYY') FROM DUAL").get(0).get(0).toString();
        // Each step shrinks the list: 4 to 2 after affirming two, to 1 after cancelling one, to 0
        // after returning the last.
        pressDialog(run(w, "Сквитовать отмеченные", "Квитовка отмеченных платежей", 97001, 97002), true);
        done(w, 2);
        pressDialog(run(w, "Отменить отправку", "Отмена отправки", 97003), true);
        done(w, 1);
        Window back = run(w, "Вернуть на предыдущий этап", "Возврат на этап", 97004);
        // The reason typed into DESCRIPTION is expected as the CARG of the RETURN_TO_STAGE_D
        // entry.
        fx(() -> { ((javafx.scene.control.TextInputControl) node(back, "DESCRIPTION")).setText("test: ошибка в реквизитах"); return null; });
        pressDialog(back, true);
        done(w, 0);
        assertEquals(List.of(List.of(97001L, "AFFIRM", today), List.of(97002L, "AFFIRM", today), List.of(97003L, "CANCEL_SEND", today),
                List.of(97004L, "RETURN_TO_STAGE_D", "test: ошибка в реквизитах")), journal().stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1), r.get(2))).toList());
    }

    @Test void movesOneMarkedPaymentToTheProcessingAndDeletesAnother() throws Exception {
        Window w = open();
        Window f = run(w, "Перенести в ДПУ", "Перенос документов в ДПУ", 97001);
        fx(() -> { ((javafx.scene.control.TextInputControl) node(f, "MOVE_ARG")).setText("test: в ДПУ"); return null; });
        pressDialog(f, true);
        // The message counts the moved payments, 1 here, before the list drops from 4 to 3.
        press(dialog("Перенесено в ДПУ документов: 1"), ButtonType.OK);
        await("list read again", () -> dss(w).getItems().size() == 3);
        Window d = run(w, "Удаление электронного документа", "Техническое удаление отмеченных документов", 97002);
        fx(() -> { ((javafx.scene.control.TextInputControl) node(d, "MOVE_ARG")).setText("test: дубль"); return null; });
        pressDialog(d, true);
        // After the delete, 2 of the 4 payments remain.
        press(dialog("Удалено документов: 1"), ButtonType.OK);
        await("list read again", () -> dss(w).getItems().size() == 2);
        assertEquals(List.of(List.of(97001L, "MOVE_TO_DP", "test: в ДПУ"), List.of(97002L, "DELETE", "test: дубль")), journal().stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1), r.get(2))).toList());
    }

    @Test void refusesAnAffirmDateAfterTheCurrentDay() throws Exception {
        Window w = open();
        Window f = run(w, "Сквитовать отмеченные", "Квитовка отмеченных платежей", 97001);
        // Tomorrow is the database's current day plus one, parsed from dd.MM.yyyy; plusDays also
        // rolls over month and year ends.
        LocalDate tomorrow = LocalDate.parse(query("SELECT TO_CHAR (UTIL.\"Current_Date\" (), 'DD.MM.YYYY') FROM DUAL").get(0).get(0).toString(),
                DateTimeFormatter.ofPattern("dd.MM.yyyy")).plusDays(1);
        fx(() -> {
            ((RadioButton) node(f, "DATE_TYPE$EXPLICITLY")).setSelected(true);
            ((DatePicker) node(f, "DATE_EXPLICITLY")).setValue(tomorrow);
            return null;
        });
        pressDialog(f, true);
        // The refusal dialog is matched by that fragment of its text; the checks below show
        // nothing was journalled and all four payments remain.
        press(dialog("вне открытого периода"), ButtonType.OK);
        assertEquals(List.of(), journal());
        assertEquals(4, fx(() -> dss(w).getItems().size()));
    }

    /** The marked payment is routed again, through another correspondent account of the bank. */
    @Test void reRoutesTheMarkedPayment() throws Exception {
        // A second bank correspondent account is registered in XACC and MCA, so the routing form
        // can accept it; clear removes both rows.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', '30102810400000000978', 'RUR', 'test: корсчет в ГУ', 'О')");
        update("INSERT INTO MCA (IDSMR, CMCAACC, CMCACUR) VALUES ('1', '30102810400000000978', 'RUR')");
        Window w = open();
        Window f = run(w, "Изменить маршрутизацию", "Маршрутизация", 97001);
        fx(() -> { ((javafx.scene.control.TextInputControl) node(f, "CORACC")).setText("30102810400000000978"); return null; });
        pressDialog(f, true);
        press(dialog("Маршрутизация изменена, документов: 1"), ButtonType.OK);
        await("list read again", () -> dss(w).getItems().size() == 3);
        // Only number and action are compared, because the routing's CARG content is not checked
        // here.
        assertEquals(List.of(List.of(97001L, "ROUTE_0")), journal().stream().map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1))).toList());
    }

    /** The marked payments' list goes to the print forms (207001) with the marker that holds them. */
    @Test void printsTheListOfTheMarkedPayments(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        // Reports of this test land in the JUnit-provided temporary directory.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        Window w = open();
        fx(() -> {
            for (PDss r : dss(w).getItems())
                mark(dss(w), r, r.getITRNNUM() <= 97002L);
            return null;
        });
        // the print menu's alternative "list" item: the print forms' one (the other is the report's)
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(n -> (javafx.scene.control.MenuButton) n).flatMap(m -> m.getItems().stream())
                .filter(i -> "Альтернативная печать списка документов".equals(i.getText())).findFirst().orElseThrow().fire());
        // The directory starts empty, so a single file means the list report was handed over.
        await("the list handed over", () -> dir.toFile().list().length == 1);
        List<String> lines = java.nio.file.Files.readAllLines(dir.toFile().listFiles()[0].toPath());
        // The list report carries its name 207001 and, as P2_1, the marker ID of the table's data
        // set.
        assertEquals(List.of(true, true), List.of(lines.contains("NAME=207001"), lines.contains("P2_1=" + fx(() -> dss(w).getDataSetAdapter().getDataSet().getMarkerID()))));
    }
}
