/*
 * Lists the database sessions that hold a named lock and shows them to the user in one info alert.
 * The handler reads the lock handle and an optional heading from the parameter object, which a
 * pre-callback can fill anew on each run. It runs one query over the task context's connection,
 * writes one text row per holder, and then hands the same parameter object to the post-callback.
 */
package ru.dorrara.bicomp.action;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.oradev.oper_ul.PShowLockers;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Shows who holds a lock of the database (the sessions holding the named lock of
 * {@link PShowLockers#getLockHandle()}: their id, user, host and how long they have been at it).
 */
public class ActionShowLockers extends ActionBiComp<PShowLockers, PShowLockers> {

    /**
     * IS_USED_LOCK gives the id of the connection holding the lock, or NULL when the lock is free;
     * since NULL equals no ID, a free lock yields no rows.
     */
    private static final String SQL = "SELECT p.ID, p.USER, p.HOST, p.TIME FROM information_schema.PROCESSLIST p WHERE p.ID = IS_USED_LOCK(?)";

    public ActionShowLockers() {
        super(new IconDescriptorBuilder(FontAwesome.fa_key, "oper_ul").build(), ActionBundle.getString("SHOW_LOCKERS"), new PShowLockers());
        setDefaultHandler(this::show);
    }

    public ActionShowLockers(Consumer<PShowLockers> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }

    private void show(Event event) {
        StringBuilder text = new StringBuilder();
        if (actObj.getTitle() != null)
            text.append(actObj.getTitle()).append('\n');
        // Only the statement and the result set are closed here; the connection stays with the
        // task context.
        Connection con = tc.getConnection();
        try (PreparedStatement ps = con.prepareStatement(SQL)) {
            ps.setString(1, actObj.getLockHandle());
            try (ResultSet rs = ps.executeQuery()) {
                boolean any = false;
                while (rs.next()) {
                    any = true;
                    text.append(ActionBundle.getString("LOCKERS_ROW", Long.toString(rs.getLong(1)), rs.getString(2), rs.getString(3), Long.toString(rs.getLong(4)))).append('\n');
                }
                // With no holder the alert still says something: the LOCKERS_NONE text with the
                // handle.
                if (!any)
                    text.append(ActionBundle.getString("LOCKERS_NONE", actObj.getLockHandle()));
            }
        } catch (SQLException ex) {
            // The stop carries the SQL error as its cause, so showStop sends it to the error
            // service; no alert is shown and the post-callback is not called.
            throw new StopExecuteActionBiCompException(ex);
        }
        // The trim drops the newline left after the last row or after a heading with no rows.
        Alerts.info(vc, text.toString().trim());
        if (clbPost != null)
            clbPost.accept(actObj);
    }
}
