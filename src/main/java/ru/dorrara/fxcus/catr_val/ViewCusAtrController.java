/*
 * Lists every customer attribute with this customer's value, where the LEFT JOIN leaves the value
 * null for attributes not set. In edit mode the value field is editable and Save replaces the
 * current attribute's stored value by deleting it and inserting the new one. After that it commits
 * and updates the row in place. In view mode the Save button is hidden.
 */
package ru.dorrara.fxcus.catr_val;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;

/**
 * The attributes of a customer ({@code pcus}) and their values. With {@code p_mode} "edit" the
 * value of the current attribute can be changed: saving stores it (an empty value removes it)
 * and commits.
 */
public class ViewCusAtrController extends JInvFXBrowserController {

    @FXML private JInvToolBar toolBar;
    @FXML private JInvTable<PCusAtr> CUS_ATR;
    @FXML private JInvTextField CVALUE;
    @FXML private Button SAVE;

    private final XXIDataSet<PCusAtr> dsCUS_ATR = new XXIDataSet<>();
    private Object cusNum;

    @Override
    protected void init() throws Exception {
        cusNum = getInitParameter("pcus");
        setTitle(String.format(getBundleString("VIEW.TITLE"), cusNum));
        // String.valueOf turns a missing mode into "null", so any mode other than "edit" in any
        // case opens the form read-only.
        boolean edit = "edit".equalsIgnoreCase(String.valueOf((Object) getInitParameter("p_mode")));

        dsCUS_ATR.setTaskContext(getTaskContext());
        dsCUS_ATR.setRowClass(PCusAtr.class);
        // The customer condition sits in the ON clause, not in WHERE, so attributes with no value
        // for this customer still appear.
        dsCUS_ATR.setSQL("SELECT a.IATR, a.CNAME, v.CVALUE FROM CUS_ATR a LEFT JOIN CUS_ATR_VAL v ON v.IATR = a.IATR AND v.ICUSNUM = ?");
        dsCUS_ATR.setParameter(0, cusNum);
        dsCUS_ATR.setOrderBy("IATR");

        DSFXAdapter<PCusAtr> dsfx = DSFXAdapter.bind(dsCUS_ATR, CUS_ATR);
        // The value field follows the current row, so it shows that attribute's value and is what
        // onSave reads.
        dsfx.bindControl(CVALUE);
        CVALUE.setEditable(edit);
        SAVE.setVisible(edit);
        // Save stays disabled until a row is current, which lets onSave read the current row
        // without a null check.
        SAVE.disableProperty().bind(dsCUS_ATR.currentRowProperty().isNull());
        toolBar.setStandartActions(ActionTypeEnum.REFRESH);
        CUS_ATR.setToolBar(toolBar);
        CUS_ATR.setAction(ActionTypeEnum.REFRESH, e -> CUS_ATR.executeQuery());
        CUS_ATR.executeQuery();
    }

    @FXML
    private void onSave() {
        PCusAtr p = dsCUS_ATR.getCurrentRow();
        String value = CVALUE.getText() == null || CVALUE.getText().isEmpty() ? null : CVALUE.getText();
        try {
            // Deleting first and then inserting makes Save work the same whether a value existed
            // or not, and leaves at most one value per customer and attribute.
            try (PreparedStatement del = getTaskContext().getConnection().prepareStatement("DELETE FROM CUS_ATR_VAL WHERE ICUSNUM = ? AND IATR = ?")) {
                del.setObject(1, cusNum);
                del.setObject(2, p.getIATR());
                del.executeUpdate();
            }
            // An empty field stops after the delete, which removes the value.
            if (value != null)
                try (PreparedStatement ins = getTaskContext().getConnection().prepareStatement("INSERT INTO CUS_ATR_VAL (ICUSNUM, IATR, CVALUE) VALUES (?, ?, ?)")) {
                    ins.setObject(1, cusNum);
                    ins.setObject(2, p.getIATR());
                    ins.setString(3, value);
                    ins.executeUpdate();
                }
            getTaskContext().commit();
            // The row changes only after the commit, so after a rollback the table still shows the
            // value stored in the database.
            p.setCVALUE(value);
            dsCUS_ATR.updateCurrentRow(p);
        } catch (SQLException ex) {
            getTaskContext().rollback();
            handleException(ex);
        }
    }
}
