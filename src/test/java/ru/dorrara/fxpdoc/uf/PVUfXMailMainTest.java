/*
 * Tests the UFEBS correspondence list: rows() binds ED type ED999 to folder 'I', seeds five
 * messages 99501–99505 in UF_MAIL and adds an ODB_ACTION_USER row for XXI. list() opens
 * PVUfXMailMain, fires F5 on the table and waits for 99501. The tests then print, view, answer an
 * ED243 and delete, checking the database, report files written to a temporary directory, or the
 * windows that open. clear() runs before the seeding and after each test; it also removes the
 * ED243 request and the ED244 reply made by answersAnIncomingEd243WithAnEd244Draft and the
 * action-user row added in rows().
 */
package ru.dorrara.fxpdoc.uf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** The UFEBS mail: the incoming folder shows the day's mail of the folder's ED types; deleting mail. */
class PVUfXMailMainTest extends FxTest {

    @BeforeEach void rows() throws Exception {
        clear();
        // Only ED999 is bound to the incoming folder; ED243 is bound later by one test alone.
        update("INSERT INTO UF_FOLDER_EDTYPE (CFOLDER, CEDTYPE) VALUES ('I', 'ED999')");
        // 99501 and 99505 came in today; 99502 came in the day before, 99503 went out today, 99504 is of a type of no folder
        update("INSERT INTO UF_MAIL (ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE) VALUES"
                + " (99501, '1', 'ED999', 'I', 1, UTIL.\"Current_Date\" ()), (99502, '1', 'ED999', 'I', 2, UTIL.\"Current_Date\" () - INTERVAL 1 DAY),"
                + " (99503, '1', 'ED999', 'O', 3, UTIL.\"Current_Date\" ()), (99504, '1', 'ED998', 'I', 4, UTIL.\"Current_Date\" ()), (99505, '1', 'ED999', 'I', 5, UTIL.\"Current_Date\" ())");
        // clear() deletes exactly this XXI and 3713 pair.
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES ('XXI', 3713)");
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM UF_MAIL WHERE ID BETWEEN 99501 AND 99505");
        update("DELETE FROM UF_MAIL_DEL_LOG WHERE ID BETWEEN 99501 AND 99505");
        update("DELETE FROM UF_FOLDER_EDTYPE WHERE CEDTYPE IN ('ED999', 'ED243')");
        // The ED244 reply is found by REF_EDNO, because its own id is not known in advance.
        update("DELETE FROM UF_MAIL WHERE ID = 99506 OR (CEDTYPE = 'ED244' AND REF_EDNO = 99506)");
        update("DELETE FROM ODB_ACTION_USER WHERE CUSER = 'XXI' AND IACTNUM = 3713");
        // Removes the list's saved preferences, so each test starts from the same settings.
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'UF_MAIL#%'");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PVUfXMail> table(Window w) {
        return (TableView<PVUfXMail>) node(w, "V_UF_XMAIL");
    }

    private static Window list() throws Exception {
        start(new PVUfXMailMain());
        Window w = window("УФЭБС переписка");
        // An F5 key press is fired at the table before waiting for the day's mail.
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the day's mail", () -> table(w).getItems().stream().anyMatch(m -> m.getID() == 99501L));
        return w;
    }

    private static List<Long> shown(Window w) throws Exception {
        // Only the seeded ids 99501–99505 are kept and sorted, so other mail and the display order
        // do not affect the result.
        return fx(() -> column(table(w), PVUfXMail::getID).stream().filter(n -> n > 99500 && n < 99506).sorted().collect(Collectors.toList()));
    }

    @Test void theIncomingFolderListsTheDaysMail() throws Exception {
        // Only 99501 gets an original ED number and author, so only its row has values to read in
        // those columns.
        update("UPDATE UF_MAIL SET ORIG_EDNO = 77, ORIG_EDAUTHOR = '4525000000' WHERE ID = 99501");
        Window w = list();
        // Of the five seeded messages, only 99501 and 99505 pass the date, direction and
        // folder-type conditions together.
        assertEquals(List.of(99501L, 99505L), shown(w));
        // the number and the author of the mail's original ED, in their columns
        assertEquals(List.of(77L, "4525000000"), fx(() -> {
            PVUfXMail m = table(w).getItems().stream().filter(r -> r.getID() == 99501L).findFirst().orElseThrow();
            // The columns whose id starts with OORIGINALEDREFID$ are read in table order, so the
            // expected list lists the number first and the author second.
            return table(w).getColumns().stream().filter(c -> String.valueOf(c.getId()).startsWith("OORIGINALEDREFID$")).map(c -> c.getCellData(m)).toList();
        }));
    }

    @Test void printsTheCurrentMailByTheReportOfItsEdType(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        // Points the report stub at this test's temporary directory, so the directory is empty
        // before the print.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        Window w = list();
        fx(() -> { table(w).getItems().stream().filter(m -> m.getID() == 99505L).findFirst().ifPresent(table(w).getSelectionModel()::select); return null; });
        // The print menu is taken as the first menu button with more than one item; item 0 prints
        // the current mail here and item 1 prints the marked mail in the next test.
        MenuButton mb = fx(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(b -> (MenuButton) b).filter(b -> b.getItems().size() > 1).findFirst().orElseThrow());
        later(() -> { mb.show(); mb.getItems().get(0).fire(); mb.hide(); });
        // Exactly one file is expected, since the temporary directory starts empty.
        await("report", () -> reports.toFile().list().length == 1);
        String r = java.nio.file.Files.readString(reports.toFile().listFiles()[0].toPath());
        // The report text is passed as the failure message, so a mismatch shows what was written.
        assertEquals(true, r.contains("NAME=121999") && r.contains("P2_1=99505"), r);
    }

    @Test void printsTheMarkedMailAsAList(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        Window w = list();
        JInvTable<PVUfXMail> t = mark(w);
        MenuButton mb = fx(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(b -> (MenuButton) b).filter(b -> b.getItems().size() > 1).findFirst().orElseThrow());
        later(() -> { mb.show(); mb.getItems().get(1).fire(); mb.hide(); });
        // The dialog carrying the report name is confirmed before the marker is read.
        press(dialog("221001"), ButtonType.OK);
        // The data set's marker id is what the report must receive as P2_1.
        Long marker = fx(() -> t.getDataSetAdapter().getDataSet().getMarkerID());
        // report() gives the written parameters as a map, from which NAME and P2_1 are compared.
        java.util.Map<String, String> r = report(reports, java.util.Set.of());
        assertEquals(List.of("221001", String.valueOf(marker)), List.of(r.get("NAME"), r.get("P2_1")));
    }

    /** The mail of the current row: its ED text, its XML, the mail itself, each from UF_MAIL.XMLBODY. */
    @Test void showsTheCurrentMailItsEdTextAndXml() throws Exception {
        // The body carries the text "test: письмо", which each of the three views below must show.
        update("UPDATE UF_MAIL SET XMLBODY = '<ED999 EDNo=\"5\"><Note>test: письмо</Note></ED999>' WHERE ID = 99505");
        Window w = list();
        fx(() -> { table(w).getItems().stream().filter(m -> m.getID() == 99505L).findFirst().ifPresent(table(w).getSelectionModel()::select); return null; });
        // Each triple holds the tooltip prefix of a button, the title of the window it opens and
        // the id of the text control to read.
        for (String[] b : new String[][] {{"Показать текст ЭД", "Текст ЭД ED999", "TEXT"}, {"Показать XML письма", "XML ED999 письма 99505", "TEXT"}, {"Просмотр", "Письмо 99505", "XMLBODY"}}) {
            later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                    .filter(n -> n.getTooltip() != null && n.getTooltip().getText().startsWith(b[0])).findFirst().orElseThrow().fire());
            Window v = window(b[1]);
            assertEquals(true, fx(() -> ((TextInputControl) node(v, b[2])).getText()).contains("test: письмо"), b[1]);
            // Each window is closed before the next button is fired.
            later(() -> ((javafx.stage.Stage) v).close());
        }
    }

    @Test void answersAnIncomingEd243WithAnEd244Draft() throws Exception {
        // Binding ED243 to the incoming folder lets request 99506 appear in the list.
        update("INSERT INTO UF_FOLDER_EDTYPE (CFOLDER, CEDTYPE) VALUES ('I', 'ED243')");
        update("INSERT INTO UF_MAIL (ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR) VALUES (99506, '1', 'ED243', 'I', 99506, UTIL.\"Current_Date\" (), 4525000000)");
        // EDAuthor is inserted only when no such parameter exists, so an existing value stays;
        // clear() does not remove it.
        update("INSERT INTO UF_PARAM (CPARAM, CVALUE) SELECT 'EDAuthor', '4525990000' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM UF_PARAM WHERE CPARAM = 'EDAuthor')");
        Window w = list();
        PVUfXMail m = await("the request", () -> table(w).getItems().stream().filter(x -> x.getID() == 99506L).findFirst().orElse(null));
        later(() -> {
            table(w).getSelectionModel().select(m);
            // The context menu is requested, then hidden, and its item is fired directly rather
            // than clicked.
            table(w).fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 0, 0, 0, 0, true, null));
            table(w).getContextMenu().hide();
            table(w).getContextMenu().getItems().stream().filter(i -> "Ответить ED244".equals(i.getText())).findFirst().orElseThrow().fire();
        });
        Window a = window("Ответ на запрос об уточнении реквизитов (ED244)");
        fx(() -> { ((TextInputControl) node(a, "CCODE")).setText("1"); ((TextInputControl) node(a, "CTEXT")).setText("test: реквизиты верны"); return null; });
        pressDialog(a, true);
        // query() throws a checked exception, so it is wrapped inside the lambda; the condition
        // returns null until a reply to 99506 exists.
        await("the answer", () -> { try { return query("SELECT 1 FROM UF_MAIL WHERE CEDTYPE = 'ED244' AND REF_EDNO = 99506").isEmpty() ? null : 1; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // The reply is stored as outgoing mail, 'O', with draft flag '1'.
        assertEquals(List.of(List.of("O", "1")), query("SELECT CMAILTYPE, CMAILDRAFT FROM UF_MAIL WHERE CEDTYPE = 'ED244' AND REF_EDNO = 99506"));
    }

    @Test void deletesTheCurrentMailWithItsReason() throws Exception {
        Window w = list();
        fx(() -> { table(w).getItems().stream().filter(m -> m.getID() == 99501L).findFirst().ifPresent(table(w).getSelectionModel()::select); return null; });
        later(() -> ((Button) node(w, "DELETE")).fire());
        Window d = window("Удалить документ(ы)");
        fx(() -> { ((TextInputControl) node(d, "DEL_ARG")).setText("test: дубль"); return null; });
        pressDialog(d, true);
        await("deleted", () -> { try { return query("SELECT 1 FROM UF_MAIL WHERE ID = 99501").isEmpty(); } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // The typed reason is expected in UF_MAIL_DEL_LOG for the deleted id.
        assertEquals(List.of(List.of("test: дубль", "DELETE")), query("SELECT CDELARG, 'DELETE' FROM UF_MAIL_DEL_LOG WHERE ID = 99501"));
    }

    @Test void refusesAWrongCountOfMarkedMail() throws Exception {
        Window w = list();
        mark(w);
        later(() -> ((Button) node(w, "DELETE")).fire());
        Window d = window("Удалить документ(ы)");
        // Three is entered while two rows are marked, so the count check refuses the delete.
        fx(() -> { ((TextInputControl) node(d, "DELCNT")).setText("3"); return null; });
        pressDialog(d, true);
        press(dialog("не совпадает с количеством"), ButtonType.OK);
        // Both marked messages remain after the refusal.
        assertEquals(List.of(List.of(2L)), query("SELECT COUNT(*) FROM UF_MAIL WHERE ID IN (99501, 99505)"));
    }

    /** Marks 99501 and 99505. */
    @SuppressWarnings("unchecked")
    private static JInvTable<PVUfXMail> mark(Window w) throws Exception {
        JInvTable<PVUfXMail> t = (JInvTable<PVUfXMail>) table(w);
        // Marking starts only once both rows are loaded, otherwise one of them could be missed.
        await("both", () -> t.getItems().stream().filter(m -> m.getID() == 99501L || m.getID() == 99505L).count() == 2);
        fx(() -> {
            // The loop runs over a copy of the items, so it is not disturbed if marking changes
            // the table's list.
            for (PVUfXMail m : List.copyOf(t.getItems()))
                if (m.getID() == 99501L || m.getID() == 99505L)
                    mark(t, m, true);
            return null;
        });
        return t;
    }
}
