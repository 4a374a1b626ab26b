package ru.dorrara.bicomp.forms_ac;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;

/**
 * A step of a form's chain of checks: the items of the form named by a check are checked
 * against the rules the bank keeps for that check (table {@code FORMS_AC_CHECK}: per check and
 * item, whether a value is required and a regular expression its text must match, and the
 * message when not). The caller maps the rules' item names ({@code "EDIT.dTrnCreate"}) to its
 * controls (or to properties holding values). The first item that fails stops the chain: its
 * message is shown and its control gets the focus; with all items valid the chain goes on.
 */
public class CheckInValid<T extends JInvFXFormController<?>> extends RelayRunner<T> {

    /**
     * Rows come by NORD, then CITEM, so the same data always gives the same first failing item and
     * message.
     */
    private static final String SQL = "SELECT CITEM, CREQUIRED, CPATTERN, CMESSAGE FROM FORMS_AC_CHECK WHERE CCHECK = ? ORDER BY NORD, CITEM";

    private final String checkName;
    private final Map<String, Object> controls;

    public CheckInValid(String checkName, Map<String, Object> controls) {
        this.checkName = checkName;
        this.controls = controls;
    }

    @Override
    public void run() {
        try (PreparedStatement ps = getController().getTaskContext().getConnection().prepareStatement(SQL)) {
            ps.setString(1, checkName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Rule items with no entry in the map are skipped, not failed.
                    Object control = controls.get(rs.getString("CITEM"));
                    // Only CREQUIRED "Y" makes an item required; any other value, or null, does
                    // not.
                    if (control != null && !isValid(valueOf(control), "Y".equals(rs.getString("CREQUIRED")), rs.getString("CPATTERN"))) {
                        Alerts.error(getController(), rs.getString("CMESSAGE"));
                        if (control instanceof Node)
                            ((Node) control).requestFocus();
                        // Returning here stops the chain, because runNext is not called.
                        return;
                    }
                }
            }
        } catch (SQLException ex) {
            // A database error also stops the chain, after it is shown.
            getController().handleException(ex);
            return;
        }
        runNext();
    }

    private static Object valueOf(Object control) {
        // An ObservableValue is read directly; anything else goes through Controls.getValue.
        return control instanceof ObservableValue ? ((ObservableValue<?>) control).getValue() : Controls.getValue(control);
    }

    /** An empty value is valid unless required; a value is valid when its text matches the pattern (if any). */
    private static boolean isValid(Object value, boolean required, String pattern) {
        String text = value == null ? "" : Controls.format(value);
        if (text.isEmpty())
            return !required;
        // matches needs the whole text to fit the pattern, so "\d+" fails "12a".
        return pattern == null || text.matches(pattern);
    }
}
