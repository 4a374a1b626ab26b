/*
 * An edit form for a PNplParam entity; init only runs the inherited entity-form setup.
 */
package ru.dorrara.fxpdoc.npl;

import ru.dorrara.fx.form.JInvFXEntityController;

/**
 * Изменение параметра назначения платежа
 */
public class EditNplParamController extends JInvFXEntityController<PNplParam> {

    @Override
    protected void init() throws Exception {
        super.init();
    }

}
