/*
 * Adds a correspondent-account field to an internal correspondent's grid and binds it to the
 * owning controller's form entity. init must run after FXML injection. It restricts the account
 * lookup to accounts returned by the named query on PCorAcc and links the account name field to
 * the chosen account. show and hide insert or remove the field row at the top of the grid, and
 * both check first whether the field is already present.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.GridPane;

import javax.persistence.NamedNativeQuery;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.GridPaneUtil;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.Binder;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fxpdoc.control.InternCorrespondent;
import ru.dorrara.fxpdoc.get_acc_lov.PXAcc;
import ru.dorrara.fxpdoc.get_acc_lov.PXAccLov;

public class EditCorAccController implements Initializable {

    @FXML
    protected GridPane root;

    @FXML
    protected JInvTextFieldAccountNum ACC;

    @FXML
    protected JInvLabel ACC_LABEL;

    @FXML
    protected JInvTextField ACC_NAME;

    private InternCorrespondent Corr;

    public void initialize(URL location, ResourceBundle resources) {
        // Localizes the texts of the grid this controller loads from FXML.
        ControllerUtil.localize(getClass(), root);
    }

    public void init(final InternCorrespondent Corr) throws Exception {
        this.Corr = Corr;
        PXAccLov lov = new PXAccLov();
        // Limits the lookup to (account, currency, IDSmr) tuples produced by PCorAcc's named
        // query, embedded as an IN subquery.
        lov.setWherePredicat(String.format("(cAccAcc, cAccCur, IDSmr) IN (%s)", PojoUtil.getNamedNativeQuery(PCorAcc.class)));
        lov.setTaskContext(this.Corr.getController().getTaskContext());
        lov.bindControl(ACC_NAME, PXAcc::getCACCNAME);
        ACC.setLOV(lov);
        ACC.setLabel(ACC_LABEL);
        show();
        // Binding runs after show, once the field is in the correspondent's container.
        Binder.bind(this.Corr.getController().getFXEntity(), Arrays.asList(ACC), this.Corr.getController());
    }

    public void show() {
        // The check keeps repeated calls from inserting the row twice.
        if (!Corr.getContainer().getChildren().contains(ACC)) {
            // A new row 0 is opened first, then the label, field and name are put at the front of
            // the children list.
            GridPaneUtil.insertRow(Corr.getContainer(), 0);
            Corr.getContainer().getChildren().add(0, ACC_LABEL);
            Corr.getContainer().getChildren().add(1, ACC);
            Corr.getContainer().getChildren().add(2, ACC_NAME);
        }
    }

    public void hide() {
        if (Corr.getContainer().getChildren().contains(ACC)) {
            // The value is cleared before the row goes, so a hidden field leaves no account in the
            // bound entity.
            if(Controls.getValue(ACC) != null)
                Controls.setValue(ACC, null);
            GridPaneUtil.deleteRow(Corr.getContainer(), 0);
        }
    }

    /**
     * The class body is empty; it only holds the named native query, which init reads through
     * PojoUtil.getNamedNativeQuery. The query selects account, currency and IDSmr from MCA joined
     * with SMR on matching IDSmr and currency.
     */
    @NamedNativeQuery(
            name = "RG_CORACCOS",
            query = "SELECT cMcaAcc, cMcaCur, m.IDSmr FROM MCA M JOIN SMR ON (m.IDSmr = smr.IDSmr AND m.cMcaCur=smr.cSmrCur)")
    public static class PCorAcc {
    }
}
