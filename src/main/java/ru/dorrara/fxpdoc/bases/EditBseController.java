/*
 * Edit form controller for PBse; init adds nothing beyond the inherited setup.
 */
package ru.dorrara.fxpdoc.bases;

import ru.dorrara.fx.form.JInvFXEntityController;

public class EditBseController extends JInvFXEntityController<PBse> {

    @Override protected void init() throws Exception {	
        super.init();
    }
}
