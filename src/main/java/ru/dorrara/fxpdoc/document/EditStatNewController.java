/*
 * Sets a new state through a form. The state combo shows bundle-translated state codes, and a
 * calculator uses the chosen state to decide which of two card checkboxes can be edited. onOK
 * commits and starts a long-running server call, CARD.Set_NewStat2, leaving the form open. onExec
 * reports the returned ok count, can open an operation list limited to the rows in
 * TRC_LASTDOC_TMP, and then closes the form.
 */
package ru.dorrara.fxpdoc.document;

import java.util.function.BiConsumer;

import javafx.fxml.FXML;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;

public class EditStatNewController extends JInvFXFormController<PStatNew> {

    @FXML
    private JInvComboBoxSimple<String>  CSTATENC;
    @FXML
    private JInvCheckBoxString TO_CARD1;
    @FXML private JInvCheckBoxString TO_CARD2;

    /**
     * Passing true makes the checkbox read-only, and false makes it editable.
     */
    BiConsumer<JInvCheckBoxString, Boolean> access = (c, ok) -> c.setReadOnly(ok);

    public enum Parameters {
        /**
         * Исходное состояние
         */
        STATE
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));
        new BundleStringConverter(getClass(), "TrcStat$StateNC").apply(CSTATENC);
        getValidMan().bindControls2Calculator(new WhenStateNcChanged(), CSTATENC);
        TO_CARD1.setAllowIndeterminate(false);
        TO_CARD2.setAllowIndeterminate(false);
        // TO_CARD2 starts read-only; only the calculator can unlock it.
        access.accept(TO_CARD2, true);
    }

    class WhenStateNcChanged implements Calculator<String> {
        @Override
        public void calculate(String value, Control control) {
            // State "2" unlocks TO_CARD1 and clears and locks TO_CARD2. Any other state clears and
            // locks TO_CARD1, and unlocks TO_CARD2 only when the form was opened with STATE set to
            // CARD1.
            if ("2".equals(value)) {
                access.accept(TO_CARD1, false);
                TO_CARD2.setValue(null);
                access.accept(TO_CARD2, true);
            }
            else {
                TO_CARD1.setValue(null);
                access.accept(TO_CARD1, true);
                if (getInitParameter(Parameters.STATE, PShowFileBase.StateEnum.class) == PShowFileBase.StateEnum.CARD1) {
                    access.accept(TO_CARD2, false);
                }
            }
        }
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();

        new ParamMap().putPojo(getDataObject())
            .execLongOps(this, ParamMap.getPlsqlUrl(getClass()), "CARD.Set_NewStat2", this::onExec);

        return false;
    }
  
    private void onExec(ParamMap pm) {
        // The question is asked only when ok is nonzero and at least one card flag came back
        // non-null; otherwise a plain info message shows the ok value.
        if (pm.getLong("ok").equals(0L) || (pm.get("TO_CARD1") == null && pm.get("TO_CARD2") == null)) {
            Alerts.info(this, getBundleString("MESSAGE.INFO", pm.getLong("ok")));
        } else {
            if (Alerts.yesNo(this, null, getBundleString("MESSAGE.QUEST"), 
                getBundleString("MESSAGE.INFO", pm.getLong("ok")))) {
                new ActionShowOperlist(p -> {
                    p.setWhereTitle(getBundleString("MESSAGE.TITLE"));
                    // Restricts the list to the document pairs found in TRC_LASTDOC_TMP.
                    p.setWhere("(iTrnNum, iTrnANum) IN (SELECT L.iTrnNum, L.iTrnANum FROM TRC_LASTDOC_TMP L)");
                    p.setRestrictWhere(true);
                }).setActionContext(getParentController()).handle();
            }
        }
        // Reached on every path, so the form closes whether or not the list was opened.
        closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
    }
}
