/*
 * Edits the local payment options (PPlatOptions) in a dialog. init sets the title, attaches
 * bundle-based text converters to the two combo boxes, and disables the two checkboxes so their
 * values are shown but not changed here. onOK commits the controls into the data object and saves
 * it through PreferencesWorker with the task context.
 */
package ru.dorrara.fxpdoc.int_r_i;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBox;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * Контроллер диалога ввода параметров форматного локального доплнения
 */
public class EditPlatOptionsController extends JInvFXFormController<PPlatOptions> {
    
    /** Автоматическое присвоение номера платежу 
     * при создании нового платежа */
    @FXML
    private JInvCheckBox USE_AUTO_NUM;
    
    /** Разрешить корректировать ид статистики при удалении платежа */
    @FXML
    private JInvCheckBox ALLOW_CHANGE_IDSMR;
    
    /** Сохранение реквизитов получателя */
    @FXML
    private JInvComboBoxSimple<String> SAVE_RECIPIENT;
    
    /** Редактирование сообщений */
    @FXML
    private JInvComboBoxSimple<String> EDIT_COMMS;
    
    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("TITLE"));
        
        // Each converter takes the display text for the combo values from this class's bundle
        // under the given key prefix.
        BundleStringConverter.setupFor(this.getClass(), "SaveRecipient", SAVE_RECIPIENT);        
        BundleStringConverter.setupFor(this.getClass(), "EditComms", EDIT_COMMS);
        
        USE_AUTO_NUM.setDisable(true);
        ALLOW_CHANGE_IDSMR.setDisable(true);

    }
    
    @Override
    protected boolean onOK(){
        getFXEntity().commit();
        try {
            PreferencesWorker.save(getTaskContext(), getDataObject());
        } catch (SQLExpressionException ex) {
            // A save failure is passed to handleException and onOK still returns true.
            handleException(ex);
        }
        
        return true;
    }
    
}
