/*
 * Edits a PNoBalanceValue. init sets the required state of NAME and QUANT from init parameters,
 * defaulting each to MODEL. onOK only commits the edits into the entity.
 */
package ru.dorrara.fxpdoc.control;

import javafx.fxml.FXML;

import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.IValidatableControl;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;

/**
 * Контроллер для ввода данных по внебалансовой ценности
 *
 */
public class EditNoBalanceValueController extends JInvFXFormController<PNoBalanceValue> 
{
    /**
     * Keys callers pass as init parameters to override the required state of the NAME and QUANT
     * fields.
     */
    public enum ParametersEnum 
    {
        NAME_REQUIRED, QUANT_REQUIRED
    };

    @FXML private JInvTextField NAME;
    @FXML private JInvLongField QUANT;

    @Override
    protected void init() throws Exception
    {
        NAME.requiredStateProperty().setValue(getInitParameter(ParametersEnum.NAME_REQUIRED, IValidatableControl.RequiredStateEnum.MODEL, IValidatableControl.RequiredStateEnum.class));
        QUANT.requiredStateProperty().setValue(getInitParameter(ParametersEnum.QUANT_REQUIRED, IValidatableControl.RequiredStateEnum.MODEL, IValidatableControl.RequiredStateEnum.class));
    }  
    
    @Override
    protected boolean onOK() 
    {
        getFXEntity().commit();
        // Nothing is sent to a server here; returning true accepts the committed values.
        return true;
    }
}
