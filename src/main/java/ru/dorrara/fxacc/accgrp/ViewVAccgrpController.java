/*
 * The caller's condition is stored once in init and used in two places: branches() fills the
 * branch combo with the distinct IDSMR values it allows, and doRefresh rebuilds the dataset filter
 * on each refresh and each branch change. onOK writes every row the table holds into RCA as one
 * batch and commits. On failure it rolls back and returns false.
 */
package ru.dorrara.fxacc.accgrp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fxacc.acc_ack.PAck;

/**
 * Choice of a group of accounts: the accounts that meet the caller's condition
 * ({@code CLAUSE_WHERE}), narrowed to a branch unless {@code HIDE_CHANGE_FIL} is "Y" and by the
 * user's filter. On OK the accounts shown are the group: they are added to the work table RCA,
 * where the server's group operations read them, and the session is committed.
 */
public class ViewVAccgrpController extends JInvFXBrowserController {

    public static final String CLAUSE_WHERE = "CLAUSE_WHERE";
    public static final String AT_TITLE = "AT_TITLE";
    public static final String HIDE_CHANGE_FIL = "HIDE_CHANGE_FIL";

    @FXML private JInvToolBar toolBar;
    @FXML private Label TITLE;
    @FXML private ComboBox<String> IDSMR;
    @FXML private JInvTable<PAck> XACC;

    private final XXIDataSet<PAck> dsXACC = new XXIDataSet<>();
    private String clauseWhere;

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("VIEW.TITLE"));
        Object title = getInitParameter(AT_TITLE);
        TITLE.setText(title == null ? "" : title.toString());
        Object cw = getInitParameter(CLAUSE_WHERE);
        // A blank condition counts as none, so no empty parentheses or bare WHERE reach the SQL.
        clauseWhere = cw == null || cw.toString().isBlank() ? null : "(" + cw + ")";

        dsXACC.setTaskContext(getTaskContext());
        dsXACC.setRowClass(PAck.class);
        dsXACC.setOrderBy("IDSMR, CACCACC, CACCCUR");
        DSFXAdapter.bind(dsXACC, XACC).setEnableFilter(true);
        toolBar.setStandartActions(ActionTypeEnum.REFRESH);
        XACC.setToolBar(toolBar);
        XACC.setAction(ActionTypeEnum.REFRESH, e -> doRefresh());

        // Only the exact String "Y" hides the combo. setManaged(false) also frees its place in the
        // layout.
        boolean hideFil = "Y".equals(getInitParameter(HIDE_CHANGE_FIL));
        IDSMR.setVisible(!hideFil);
        IDSMR.setManaged(!hideFil);
        if (!hideFil) {
            IDSMR.getItems().setAll(branches());
            // Each branch the user picks refreshes the list. Until one is picked, the value is
            // null and no branch condition applies.
            IDSMR.valueProperty().addListener((o, was, is) -> doRefresh());
        }
        doRefresh();
    }

    /** The branches that hold accounts meeting the caller's condition. */
    private List<String> branches() throws SQLException {
        List<String> list = new ArrayList<>();
        // clauseWhere is put into the query text, not bound, so the branch list and the dataset
        // filter apply the same condition.
        try (PreparedStatement st = getTaskContext().getConnection().prepareStatement(
                "SELECT DISTINCT IDSMR FROM XACC" + (clauseWhere == null ? "" : " WHERE " + clauseWhere) + " ORDER BY IDSMR");
             ResultSet rs = st.executeQuery()) {
            while (rs.next())
                list.add(rs.getString(1));
        }
        return list;
    }

    private void doRefresh() {
        // The branch applies only while the combo is shown. With HIDE_CHANGE_FIL "Y", the list
        // covers every branch the condition allows.
        String fil = IDSMR.isVisible() ? IDSMR.getValue() : null;
        List<String> where = new ArrayList<>();
        if (clauseWhere != null)
            where.add(clauseWhere);
        // The caller's condition is plain text, so the branch is the only placeholder, at index 0.
        if (fil != null)
            where.add("IDSMR = ?");
        dsXACC.setFilter(where.isEmpty() ? null : String.join(" AND ", where), true, true);
        if (fil != null)
            dsXACC.setParameter(0, fil);
        XACC.executeQuery();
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
        // The rows the table holds at OK are the group; the list is copied before the insert. An
        // empty table inserts nothing but still commits.
        List<PAck> chosen = new ArrayList<>(XACC.getItems());
        Connection c = getTaskContext().getConnection();
        try (PreparedStatement st = c.prepareStatement("INSERT INTO RCA (CACCACC, CACCCUR, IDSMR) VALUES (?, ?, ?)")) {
            for (PAck p : chosen) {
                st.setString(1, p.getCACCACC());
                st.setString(2, p.getCACCCUR());
                st.setString(3, p.getIDSMR());
                st.addBatch();
            }
            st.executeBatch();
            getTaskContext().commit();
            return true;
        } catch (SQLException ex) {
            // The rollback runs before the error is shown, so a failed insert leaves nothing
            // committed by this method.
            getTaskContext().rollback();
            handleException(ex);
            return false;
        }
    }
}
