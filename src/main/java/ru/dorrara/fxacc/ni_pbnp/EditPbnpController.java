/*
 * Enters every document marked under one marker into NI_PBNP in a single INSERT ... SELECT. init
 * counts the marked rows to show the count, and onOK, reached through the OK button, checks the
 * send date, inserts one row per marked document with that date, the comment and the connection's
 * user, then commits. On an SQL error it rolls back, so either every marked row is entered or none
 * is.
 */
package ru.dorrara.fxacc.ni_pbnp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;

import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;

import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTextArea;

/**
 * Sends the marked documents of the card file (marker {@code id_marker2}: rows of MRK_ID2) to NI
 * PBNP: on OK each marked document is entered in NI_PBNP with the date and comment given and the
 * session's user, and the session is committed.
 */
public class EditPbnpController extends JInvFXFormController<Object> {

    @FXML private Label COUNT;
    @FXML private DatePicker DSEND;
    @FXML private JInvTextArea CCOMMENT;

    private Object markerId;

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));
        // The marker id is kept for both the count here and the insert in onOK, so both work on
        // the same marked set.
        markerId = getInitParameter("id_marker2");
        DSEND.setValue(LocalDate.now());
        try (PreparedStatement st = getTaskContext().getConnection().prepareStatement("SELECT COUNT(*) FROM MRK_ID2 WHERE IDMarker = ?")) {
            st.setObject(1, markerId);
            try (ResultSet rs = st.executeQuery()) {
                // COUNT(*) always returns one row, so next() is not checked.
                rs.next();
                COUNT.setText(String.format(getBundleString("COUNT"), rs.getLong(1)));
            }
        }
    }

    @FXML
    private void onButtonOK() {
        doOK();
    }

    @FXML
    private void onButtonCancel() {
        doCancel();
    }

    @Override
    protected boolean onOK() {
        // The date is required; a cleared picker stops OK and keeps the form open.
        if (DSEND.getValue() == null) {
            handleException(new IllegalArgumentException(getBundleString("ERROR.DSEND")));
            return false;
        }
        Connection c = getTaskContext().getConnection();
        try (PreparedStatement st = c.prepareStatement(
                "INSERT INTO NI_PBNP (ITRCNUM, ITRCANUM, DSEND, CCOMMENT, CUSER) SELECT IDRow, IDARow, ?, ?, ? FROM MRK_ID2 WHERE IDMarker = ?")) {
            st.setObject(1, java.sql.Date.valueOf(DSEND.getValue()));
            // An empty comment is stored as NULL, not as an empty string.
            st.setString(2, CCOMMENT.getText() == null || CCOMMENT.getText().isEmpty() ? null : CCOMMENT.getText());
            // The user is the one the database connection is logged in as, not a value from the
            // form.
            st.setString(3, c.getMetaData().getUserName());
            st.setObject(4, markerId);
            st.executeUpdate();
            // The commit covers the whole task context, so any other pending work on that
            // connection is committed too.
            getTaskContext().commit();
            return true;
        } catch (SQLException ex) {
            getTaskContext().rollback();
            handleException(ex);
            return false;
        }
    }
}
