/*
 * Tests the form of typical document bases over three rows of types 1 and 2 whose text starts with
 * "test:". It checks filtering by type and the create, view, update, delete and refresh actions.
 * It also checks that an empty base and an update to a row deleted meanwhile are refused, and that
 * the choice list offers only one type. The rows are rebuilt before each test. shown reads the
 * table on the FX thread and stored reads BSE, so each step is checked both in the window and in
 * the database.
 */
package ru.dorrara.fxpdoc.bases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.FxTest;

class PBseMainTest extends FxTest {

    private static final String TITLE = "Типовые основания документов";

    @BeforeEach void rows() throws Exception {
        // Earlier test rows are deleted first, so the seeded set is exactly two rows of type 1 and
        // one of type 2.
        update("DELETE FROM BSE WHERE CBSEBASE LIKE 'test:%'");
        update("INSERT INTO BSE (CBSETYPE, CBSEBASE) VALUES ('1', 'test: платёж А'), ('1', 'test: платёж Б'), ('2', 'test: списание')");
    }

    private Window main() throws Exception {
        start(new PBseMain());
        return window(TITLE);
    }

    @SuppressWarnings("unchecked")
    private static List<String> shown(Window w) throws Exception {
        // Returns only the test rows, sorted, so other bases in BSE do not disturb the
        // comparisons.
        return fx(() -> ((TableView<PBse>) node(w, "tbBSE")).getItems().stream()
                .map(PBse::getCBSEBASE).filter(s -> s.startsWith("test:")).sorted().collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    private static void choose(Window w, String type) throws Exception {
        // Setting the combo's value switches the type the table lists.
        fx(() -> {
            ((JInvComboBoxSimple<String>) node(w, "LIST")).setValue(type);
            return null;
        });
    }

    private static void toolbar(Window w, String action) {
        // Fires the toolbar button whose node id is the action name, such as CREATE or REFRESH.
        later(() -> ((Button) node(w, action)).fire());
    }

    @Test void listsTheBasesOfTheChosenType() throws Exception {
        Window w = main();
        choose(w, "1");
        assertEquals(List.of("test: платёж А", "test: платёж Б"), shown(w));
        choose(w, "2");
        assertEquals(List.of("test: списание"), shown(w));
    }

    private static Window edit(Window main, String action) throws Exception {
        toolbar(main, action);
        // The form is found as any window whose root holds a CBSEBASE text input, not by its
        // title.
        return await("edit form", () -> Window.getWindows().stream()
                .filter(x -> x.getScene() != null && x.getScene().getRoot().lookup("#CBSEBASE") instanceof TextInputControl).findFirst().orElse(null));
    }

    private static void type(Window form, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) node(form, "CBSEBASE")).setText(text);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static void select(Window w, String text) throws Exception {
        fx(() -> {
            TableView<PBse> t = (TableView<PBse>) node(w, "tbBSE");
            t.getItems().stream().filter(r -> r.getCBSEBASE().equals(text)).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
    }

    private static List<List<Object>> stored(String text) throws Exception {
        // Returns the type of each row with exactly this base text; an empty list means there is
        // no such row.
        return query("SELECT CBSETYPE FROM BSE WHERE CBSEBASE = ?", text);
    }

    @Test void createsViewsEditsDeletesAndRefreshes() throws Exception {
        Window w = main();
        // Type 2 is chosen first, and the new form must start with that type.
        choose(w, "2");

        Window f = edit(w, "CREATE");
        assertEquals("2", fx(() -> ((TextInputControl) node(f, "CBSETYPE")).getText()));
        type(f, "test: новое");
        pressDialog(f, true);
        // shown throws checked exceptions, so each wait wraps them in IllegalStateException.
        await("new row shown", () -> {
            try { return shown(w).contains("test: новое"); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        assertEquals(List.of(List.of("2")), stored("test: новое"));

        Window v = edit(w, "VIEW");
        assertEquals("test: новое", fx(() -> ((TextInputControl) node(v, "CBSEBASE")).getText()));
        // The view form shows the base read-only and is closed with the confirm press.
        assertFalse(fx(() -> ((TextInputControl) node(v, "CBSEBASE")).isEditable()));
        pressDialog(v, true);

        // Update works on the current row, which here is the one just created.
        Window u = edit(w, "UPDATE");
        type(u, "test: исправленное");
        pressDialog(u, true);
        await("edited row shown", () -> {
            // Renaming must replace the row, not add one: the new text is shown and the old one is
            // gone, both in the window and in BSE.
            try { return shown(w).contains("test: исправленное") && !shown(w).contains("test: новое"); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        assertEquals(List.of(List.of("2")), stored("test: исправленное"));
        assertTrue(stored("test: новое").isEmpty());

        // The row is selected by text before the delete form opens, and pressing confirm on that
        // form deletes it.
        select(w, "test: исправленное");
        pressDialog(edit(w, "DELETE"), true);
        await("deleted row gone", () -> {
            try { return !shown(w).contains("test: исправленное"); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        assertTrue(stored("test: исправленное").isEmpty());

        // A row added directly in the database appears only after REFRESH.
        update("INSERT INTO BSE (CBSETYPE, CBSEBASE) VALUES ('2', 'test: из другого места')");
        toolbar(w, "REFRESH");
        await("refreshed", () -> {
            try { return shown(w).contains("test: из другого места"); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
    }

    @Test void anEmptyBaseIsRefusedAndTheUserToldWhy() throws Exception {
        Window w = main();
        choose(w, "1");
        Window f = edit(w, "CREATE");
        // An empty base brings an alert that mentions CBSEBASE. The form stays open and the count
        // of type 1 test rows stays at 2.
        type(f, "");
        pressDialog(f, true);
        DialogPane alert = dialog("CBSEBASE");
        press(alert, ButtonType.OK);
        assertTrue(fx(f::isShowing), "the form stays open");
        assertEquals(List.of(List.of(2L)), query("SELECT COUNT(*) FROM BSE WHERE CBSETYPE = '1' AND CBSEBASE LIKE 'test:%'"));
        assertEquals(List.of("test: платёж А", "test: платёж Б"), shown(w));
    }

    @Test void aBaseDeletedMeanwhileIsNotSavedAndTheUserToldWhy() throws Exception {
        Window w = main();
        choose(w, "2");
        Window f = edit(w, "UPDATE");
        // The row is deleted behind the open form, so the save finds nothing and is refused with a
        // message.
        update("DELETE FROM BSE WHERE CBSEBASE = 'test: списание'");
        type(f, "test: списание исправленное");
        pressDialog(f, true);
        press(dialog("Запись не найдена"), ButtonType.OK);
        assertTrue(fx(f::isShowing), "the form stays open");
        assertTrue(stored("test: списание исправленное").isEmpty());
    }

    @Test void theChoiceListOffersOneTypeUnderItsDescription() throws Exception {
        start(new PBseMain());
        PBseLov lov = new PBseLov();
        // The parameter source returns "1" for any argument, so only the two type 1 bases are
        // offered.
        lov.setParameters(i -> "1");
        CompletableFuture<String> chosen = new CompletableFuture<>();
        // The choice list starts from the text 'test: платёж', and the callback completes the
        // future with the chosen value, or with null when not confirmed.
        later(() -> lov.showChoiceList(new ViewContext(null), "test: платёж", (ok, l) -> chosen.complete(ok ? l.getValue() : null)));
        DialogPane d = dialog("Основания платежа");
        @SuppressWarnings("unchecked")
        TableView<PBse> t = (TableView<PBse>) d.getContent();
        assertEquals(List.of("test: платёж А", "test: платёж Б"),
                fx(() -> t.getItems().stream().map(PBse::getCBSEBASE).sorted().collect(Collectors.toList())));
        fx(() -> {
            t.getItems().stream().filter(r -> r.getCBSEBASE().equals("test: платёж Б")).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
        press(d, ButtonType.OK);
        // Waits up to ten seconds for the callback's value.
        assertEquals("test: платёж Б", chosen.get(10, TimeUnit.SECONDS));
        // The choice list must run in the application's common task context.
        assertEquals(BaseApp.APP().getCommonTaskContext(), lov.getTaskContext());
    }
}
