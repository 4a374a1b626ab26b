/*
 * Lets the user choose the session's branch, or several branches, in a modal list dialog, and
 * writes the choice to the database session. It loads every branch row through a data set and
 * reads the current id or id list. It preselects the matching rows and waits for OK or Cancel.
 * Only a confirmed, non-empty choice is sent to the set procedure, and the choice is returned.
 * Every database error becomes a StopExecuteActionBiCompException, so the calling action stops and
 * reports it.
 */
package ru.dorrara.bicomp.action;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.stage.Window;

import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * The choice of the branch (or branches) the session works in: the branches ({@link PVSmr}) in a
 * list, the current ones selected; the one chosen is made current by {@code XXI_CONTEXT.Set_IDSmr}
 * (several: {@code XXI_CONTEXT.Set_IDSmrList}, their ids comma-separated).
 */
final class SmrChoice {

    private SmrChoice() {
    }

    /** Lets the user choose; empty when cancelled. The choice is made current in the session. */
    static Optional<List<PVSmr>> choose(TaskContext tc, ViewContext vc, String title, boolean multiple) {
        List<PVSmr> rows;
        try {
            // Every row of PVSmr is loaded; a failed load stops the action before the dialog
            // opens.
            SQLDataSet<PVSmr> ds = new SQLDataSet<>(tc, PVSmr.class);
            ds.executeQuery();
            rows = new ArrayList<>(ds.getRows());
        } catch (DataSetException ex) {
            throw new StopExecuteActionBiCompException(ex);
        }
        // The current ids are matched as whole strings: "12,15" gives ["12","15"]. No value or no
        // row gives "null", which preselects nothing, and ids written with spaces after the commas
        // would not match.
        List<String> current = Arrays.asList(String.valueOf(query(tc, multiple ? "SELECT XXI_CONTEXT.Get_IDSmrList() FROM DUAL" : "SELECT XXI_CONTEXT.Get_IDSmr() FROM DUAL")).split(","));

        ListView<PVSmr> list = new ListView<>();
        list.getItems().setAll(rows);
        list.getSelectionModel().setSelectionMode(multiple ? SelectionMode.MULTIPLE : SelectionMode.SINGLE);
        list.setCellFactory(v -> new ListCell<>() {
            @Override
            protected void updateItem(PVSmr item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item.getIDSMR() + "  " + item.getCSMRNAME());
            }
        });
        // In single mode each select replaces the one before, so only the last matching row stays
        // selected.
        rows.stream().filter(r -> current.contains(r.getIDSMR())).forEach(r -> list.getSelectionModel().select(r));

        Dialog<List<PVSmr>> dlg = new Dialog<>();
        Window owner = Alerts.windowOf(vc);
        if (owner != null)
            dlg.initOwner(owner);
        dlg.setTitle(title);
        dlg.getDialogPane().setContent(list);
        dlg.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
        // Cancel, or OK with nothing selected, gives null, so showAndWait returns an empty
        // Optional. The selection is copied because the model's list changes with the selection.
        dlg.setResultConverter(bt -> bt == ButtonType.OK && !list.getSelectionModel().isEmpty()
                ? new ArrayList<>(list.getSelectionModel().getSelectedItems()) : null);
        // showAndWait blocks until the dialog closes, so this must run on the FX thread.
        Optional<List<PVSmr>> res = dlg.showAndWait();
        // For the rows 12 and 15 chosen in multiple mode, the list procedure gets "12,15"; in
        // single mode only the first selected id is sent.
        res.ifPresent(sel -> {
            if (multiple)
                call(tc, "{call XXI_CONTEXT.Set_IDSmrList(?)}", sel.stream().map(PVSmr::getIDSMR).collect(Collectors.joining(",")));
            else
                call(tc, "{call XXI_CONTEXT.Set_IDSmr(?)}", sel.get(0).getIDSMR());
        });
        return res;
    }

    /**
     * Returns the first column of the first row, or null when the query returns no row.
     */
    private static Object query(TaskContext tc, String sql) {
        try (PreparedStatement ps = tc.getConnection().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getObject(1) : null;
        } catch (SQLException ex) {
            throw new StopExecuteActionBiCompException(ex);
        }
    }

    /**
     * Sends a single string parameter to a stored procedure; any SQL error stops the action with
     * that error as its cause.
     */
    private static void call(TaskContext tc, String sql, String value) {
        try (CallableStatement cs = tc.getConnection().prepareCall(sql)) {
            cs.setString(1, value);
            cs.execute();
        } catch (SQLException ex) {
            throw new StopExecuteActionBiCompException(ex);
        }
    }
}
