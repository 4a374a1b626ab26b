/*
 * Edits a POptions entity in a dialog: init titles the window from the bundle key EDIT.TITLE and
 * binds a radio group to SHOW_OTHERS, and OK commits the entity's edits.
 */
package ru.dorrara.fxpdoc.card;

import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.JInvRadioGroup;

public class EditOptionsController extends JInvFXEntityController<POptions> {
    
    @Override
    protected void init() throws Exception {
        super.init(); 
         
        setTitle(getBundleString("EDIT.TITLE"));
  
        new JInvRadioGroup("SHOW_OTHERS", getContentPane());
    }

    
    @Override
    protected boolean onOK() {
        getFXEntity().commit();
        return true;
    }

}
