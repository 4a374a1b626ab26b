/*
 * Signs a set of transactions chosen by SQL text from the caller. signTrnMarkedRecords opens the
 * form modally with the marker and the select text. init runs the select once and keeps the
 * transaction keys it returns, and onOK inserts one signature per key into SG_SIGN as a batch,
 * then commits. Each signature holds the connection's user, one shared timestamp and the digest of
 * the row as it is at that moment.
 */
package ru.dorrara.fxjarc.forms.sign_create_dlg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxjarc.forms.TrnDigest;
import ru.dorrara.tc.TaskContext;

/**
 * Подписание отмеченных проводок: the transactions that the select given by the caller returns
 * (columns ITRNNUM and ITRNANUM) are signed on OK by the session's user: each gets a signature
 * holding the digest of its row ({@link TrnDigest}), and the session is committed.
 */
public class View_SgSignCreate_Controller extends JInvFXFormController<Object> {

    @FXML private Label COUNT;

    /**
     * Keys are taken once in init, so rows the select would add later are not signed by this
     * dialog.
     */
    private final List<Long[]> keys = new ArrayList<>();

    /**
     * Signs the transactions of marker {@code marker} that {@code selectText} selects; {@code cb}
     * gets how the dialog was closed.
     */
    public static void signTrnMarkedRecords(TaskContext tc, ViewContext vc, String marker, String selectText,
            BiConsumer<AbstractBaseController.FormReturnEnum, View_SgSignCreate_Controller> cb) {
        Map<String, Object> p = new HashMap<>();
        p.put("MARKER", marker);
        p.put("SELECT_TEXT", selectText);
        new FXFormLauncher<>(tc, vc, View_SgSignCreate_Controller.class)
                .initProperties(p)
                .dialogMode(FormModeEnum.VM_INS)
                .callback((ret, ctrl) -> cb.accept(ret, (View_SgSignCreate_Controller) ctrl))
                .modal(true)
                .show();
    }

    @Override
    protected void init() throws Exception {
        // The marker is used only in the title; the select text alone decides which rows are
        // signed.
        setTitle(String.format(getBundleString("EDIT.TITLE"), (Object) getInitParameter("MARKER")));
        // The caller's text runs as is, with no parameters, and must return columns named ITRNNUM
        // and ITRNANUM.
        try (PreparedStatement st = getTaskContext().getConnection().prepareStatement((String) getInitParameter("SELECT_TEXT"));
             ResultSet rs = st.executeQuery()) {
            // getLong returns 0 for a NULL key, which then finds no row in TRN and is skipped on
            // OK.
            while (rs.next())
                keys.add(new Long[] {rs.getLong("ITRNNUM"), rs.getLong("ITRNANUM")});
        }
        // The count covers every row the select returned, including any that OK later skips.
        COUNT.setText(String.format(getBundleString("COUNT"), keys.size()));
    }

    @Override
    protected boolean onOK() {
        Connection c = getTaskContext().getConnection();
        try (PreparedStatement st = c.prepareStatement("INSERT INTO SG_SIGN (ITRNNUM, ITRNANUM, CUSER, DSIGN, CDIGEST) VALUES (?, ?, ?, ?, ?)")) {
            String user = c.getMetaData().getUserName();
            // One timestamp is taken before the loop, so every signature of this batch carries the
            // same time.
            Timestamp now = Timestamp.valueOf(LocalDateTime.now());
            for (Long[] k : keys) {
                String digest = TrnDigest.of(c, k[0], k[1]);
                // A transaction deleted since init has no digest and is left unsigned, without an
                // error.
                if (digest == null)
                    continue;
                st.setLong(1, k[0]);
                st.setLong(2, k[1]);
                st.setString(3, user);
                st.setTimestamp(4, now);
                st.setString(5, digest);
                st.addBatch();
            }
            // If every key was skipped the batch is empty and only the commit happens. On an SQL
            // error the rollback drops the whole batch.
            st.executeBatch();
            getTaskContext().commit();
            return true;
        } catch (SQLException ex) {
            getTaskContext().rollback();
            handleException(ex);
            return false;
        }
    }
}
