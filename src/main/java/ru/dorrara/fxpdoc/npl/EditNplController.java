/*
 * Edit form for a PNpl record; init adds nothing to the base entity controller's setup.
 */
package ru.dorrara.fxpdoc.npl;

import ru.dorrara.fx.form.JInvFXEntityController;

/**
 * Изменение назначения платежа
 */
public class EditNplController extends JInvFXEntityController<PNpl> {

    @Override
    protected void init() throws Exception {
        super.init();
    }

}
