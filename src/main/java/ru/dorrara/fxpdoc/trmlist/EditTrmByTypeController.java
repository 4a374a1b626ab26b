/*
 * Form that registers documents by a chosen type. The data object comes from the "initTrmByType"
 * call. The type field's LOV fills the type name field. OK commits the entity and runs
 * "IDOC_SUM.RegisterByType" in parallel. Its result is handled in postRegisterByType, which closes
 * the form only on success.
 */
package ru.dorrara.fxpdoc.trmlist;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.JInvEntityLov;

public class EditTrmByTypeController extends JInvFXFormController<PTrmByType> {

    @FXML
    private JInvLongField ID_TYPE;
    @FXML
    private JInvTextField ID_TYPE_NAME;
    @FXML
    private JInvCalendar DCREATE;

    @Override
    protected PTrmByType configureDataObject() throws Exception {
        ParamMap pm = new ParamMap();
        pm.exec(this, "initTrmByType");
        return pm.getPojo(PTrmByType.class);
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));

        HighlightCloseDayDecorator.create(DCREATE);
    }

    @Override
    protected void afterInit() {
        JInvEntityLov<PTrmTypeLov, Long> lov = ID_TYPE.getLOV();
        lov.setSkipFilterString(true);
        // Choosing a type writes that entry's CDESCR into the name field.
        lov.bindControl(ID_TYPE_NAME, PTrmTypeLov::getCDESCR);

        // Checking a preset type makes the name field show its description when the form opens.
        if (getDataObject().getID_TYPE()!= null) {
            lov.checkValue(getDataObject().getID_TYPE());
        }
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();

        ParamMap pm = new ParamMap();
        pm.putPojo(getDataObject());
        pm.execParallel(this, "IDOC_SUM.RegisterByType", this::postRegisterByType);
        // Returning false keeps the form open; only the success branch of the callback closes it.
        return false;
    }

    private void postRegisterByType(final ParamMap pm) {
        long id = pm.getLong("ID_Trm");
        String msg = pm.getString("Error");
        // Zero means nothing was registered, a negative id means an error, and a positive id is
        // the new document's id. The "Error" text is shown in all three cases.
        if (id == 0) {
            Alerts.info(this, null, getBundleString("MESSAGE.ZERO_REGISTER"), msg);
        } else if (id < 0) {
            Alerts.info(this, null, getBundleString("MESSAGE.ERROR_REGISTER"), msg);
        } else {
            Alerts.info(this, msg);
            getDataObject().setID(id);
            closeNow(FormReturnEnum.RET_OK);
        }
    }

}
