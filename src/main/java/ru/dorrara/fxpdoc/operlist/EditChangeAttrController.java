/*
 * Sends a change of document attributes to the procedure ChangeDocAttr. init binds an attribute
 * lookup to the name and value fields, makes ERASE_MARKS a two-state box and adds a validator
 * requiring a batch number or an attribute name. onOK commits the entity and starts the call with
 * execParallel; it returns false so the form stays open until the callback shows the result and
 * closes it with RET_OK.
 */
package ru.dorrara.fxpdoc.operlist;

import java.util.stream.Stream;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.fxattributes.AttributeDaoImpl;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.valid.Validator;

/**
 * <p>Форма замены атрибутов</p>
 *
 */
public class EditChangeAttrController extends JInvFXEntityController<PChangeAttr> {

    @FXML
    private JInvCheckBoxString ERASE_MARKS;
    @FXML
    private JInvTextField ATTR_NAME;
    @FXML
    private JInvTextField ATTR_VALUE;
    @FXML
    private JInvLongField BATNUM;

    private AttributeDaoImpl attr;

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));

        attr = new AttributeDaoImpl(ATTR_NAME, ATTR_VALUE);

        // Two states only, so the box is always checked or unchecked.
        ERASE_MARKS.setAllowIndeterminate(false);

        getValidMan().addFormValidator(new FormValidator());
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();
        new ParamMap()
                .putPojo(getDataObject())
                .execParallel(this, "ChangeDocAttr", pm -> {
                    // A negative Ok shows ErrorMsg as an error; zero or above shows the same
                    // ErrorMsg field as information, and the form closes with RET_OK either way.
                    if (pm.getIntValue("Ok") < 0) {
                        Alerts.error(this, pm.getString("ErrorMsg"));
                    } else {
                        Alerts.info(this, pm.getString("ErrorMsg"));
                    }
                    closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
                });
        return false;
    }

    // Контроль формы
    class FormValidator implements Validator<Object> {
        @Override
        public Result validate(Object value) {
            // Если все пусто, то выдаем ошибку
            boolean empty = Stream.of(BATNUM, ATTR_NAME).allMatch(c -> Controls.getValue(c) == null);
            return empty ? new Result(null, getBundleString("MESSAGE.EMPTY_FORM")) : null;
        }
    }
}
