package ru.dorrara.bicomp.control.fxcglistpane;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.lov.PObgObcLov;
import ru.dorrara.bicomp.pojo.PObc;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.JInvEntityLov;

/**
 * The dialog of a category and group pair: the category is chosen from {@code OBC}, the group from
 * the groups of that category ({@code OBG}); the names are shown as the numbers change. OK takes
 * the pair only when the group exists. The data object (a new pair where none is given) gets the
 * pair and its names.
 */
public class CGChoicePaneController extends JInvFXFormController<Pcg> {

    @FXML private JInvLongField IOBGCAT;
    @FXML private JInvTextField COBCNAME;
    @FXML private JInvLongField IOBGNUM;
    @FXML private JInvTextField COBGNAME;

    @Override
    protected void init() throws Exception {
        // A new pair, so the dialog also works without a data object.
        if (getDataObject() == null)
            setDataObject(new Pcg());
        setTitle("Категория и группа");
        JInvEntityLov<PObc, Long> lovObc = new JInvEntityLov<>(PObc.class, "IOBCNUM");
        lovObc.setTitle("Категории");
        lovObc.setChoiceOrderBy("IOBCNUM");
        IOBGCAT.setLOV(lovObc);
        PObgObcLov lovObg = new PObgObcLov();
        // Groups are limited to the category in the field at the time the list opens.
        lovObg.setChoiceFilter("IOBGCAT = ?", true);
        lovObg.setParameters(i -> IOBGCAT.getValue());
        IOBGNUM.setLOV(lovObg);
        COBCNAME.setReadOnly(true);
        COBGNAME.setReadOnly(true);
        IOBGCAT.valueProperty().addListener((o, was, now) -> {
            // A group number means something only within its category, so a new category clears
            // it.
            IOBGNUM.setValue(null);
            showNames();
        });
        IOBGNUM.valueProperty().addListener((o, was, now) -> showNames());
        // The category must be set before the group, because the category's listener clears the
        // group.
        IOBGCAT.setValue(getDataObject().getIOBGCAT());
        IOBGNUM.setValue(getDataObject().getIOBGNUM());
    }

    private void showNames() {
        COBCNAME.setValue(name("SELECT COBCNAME FROM OBC WHERE IOBCNUM = ?", IOBGCAT.getValue()));
        COBGNAME.setValue(name("SELECT COBGNAME FROM OBG WHERE IOBGCAT = ? AND IOBGNUM = ?", IOBGCAT.getValue(), IOBGNUM.getValue()));
    }

    /** The name the query gives for the numbers; none where a number is missing or no row has them. */
    private String name(String sql, Long... keys) {
        // A missing number gives no name, and no query runs.
        for (Long k : keys)
            if (k == null)
                return null;
        try (PreparedStatement st = getTaskContext().getConnection().prepareStatement(sql)) {
            for (int i = 0; i < keys.length; i++)
                st.setLong(i + 1, keys[i]);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException ex) {
            handleException(ex);
            return null;
        }
    }

    @Override
    protected boolean onOK() {
        // A null group name means no OBG row has this pair, so a pair that does not exist is
        // refused.
        if (IOBGCAT.getValue() == null || IOBGNUM.getValue() == null || COBGNAME.getValue() == null) {
            Alerts.error(this, "Укажите существующие категорию и группу");
            return false;
        }
        Pcg p = getDataObject();
        p.setIOBGCAT(IOBGCAT.getValue());
        p.setIOBGNUM(IOBGNUM.getValue());
        // The names are taken from the fields as shown.
        p.setCOBCNAME(COBCNAME.getValue());
        p.setCOBGNAME(COBGNAME.getValue());
        return true;
    }
}
