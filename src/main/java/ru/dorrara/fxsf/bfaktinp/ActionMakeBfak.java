/*
 * Inserts BFAK invoice rows with one INSERT ... SELECT over TRN, for the operations marked under
 * IMRKID that have no invoice yet. It then commits, shows the inserted count and passes the
 * parameters to the post callback. A failed statement is rolled back and rethrown unchecked.
 */
package ru.dorrara.fxsf.bfaktinp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.Event;
import javafx.scene.control.Alert;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие: сформировать счета-фактуры по отмеченным операциям. Each marked operation that has
 * none yet gets an invoice dated today for its debit account, currency, sum and purpose, numbered
 * in the order of the list; the session is committed and the user told how many were made.
 */
public class ActionMakeBfak extends ActionBiComp<PMakeBfak, PMakeBfak> {

    private static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(ActionMakeBfak.class);

    public ActionMakeBfak() {
        super(new IconDescriptorBuilder(FontAwesome.fa_file_o, "").build(), BUNDLE.getString("TITLE"), new PMakeBfak());
        super.setDefaultHandler(this::defaultHandler);
    }

    public ActionMakeBfak(Consumer<PMakeBfak> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }

    private void defaultHandler(Event event) {
        Connection c = tc.getConnection();
        // A null or blank ORDERBY falls back to the operation key. The value is concatenated into
        // the SQL, so it must be a valid ORDER BY list over TRN.
        String orderBy = actObj.getORDERBY() == null || actObj.getORDERBY().isBlank() ? "ITRNNUM, ITRNANUM" : actObj.getORDERBY();
        try (PreparedStatement st = c.prepareStatement(
                "INSERT INTO BFAK (ITRNNUM, ITRNANUM, DBFAK, CACC, CCUR, MSUM, CPURP)"
                + " SELECT ITRNNUM, ITRNANUM, ?, CTRNACCD, CTRNCUR, MTRNSUM, CTRNPURP FROM TRN"
                + " WHERE EXISTS (SELECT NULL FROM MRK_ID2 WHERE IDMarker = ? AND IDRow = ITRNNUM AND IDARow = ITRNANUM)"
                + " AND NOT EXISTS (SELECT NULL FROM BFAK b WHERE b.ITRNNUM = TRN.ITRNNUM AND b.ITRNANUM = TRN.ITRNANUM)"
                + " ORDER BY " + orderBy)) {
            // Parameter 1 is DBFAK, today's date on the client; parameter 2 is the marker id.
            st.setObject(1, java.sql.Date.valueOf(LocalDate.now()));
            st.setObject(2, actObj.getIMRKID());
            // executeUpdate returns the inserted row count, so COUNT is 0 when every marked
            // operation already has an invoice.
            actObj.setCOUNT(st.executeUpdate());
            tc.commit();
        } catch (SQLException ex) {
            // The session is rolled back before the rethrow, so the alert and the post callback
            // are skipped.
            tc.rollback();
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        Alert a = new Alert(Alert.AlertType.INFORMATION, String.format(BUNDLE.getString("DONE"), actObj.getCOUNT()));
        a.setHeaderText(BUNDLE.getString("TITLE"));
        a.showAndWait();
        if (clbPost != null)
            clbPost.accept(actObj);
    }
}
