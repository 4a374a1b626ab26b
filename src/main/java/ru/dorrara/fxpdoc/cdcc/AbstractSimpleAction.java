/*
 * Base for menu actions: getTitle looks up the title in a resource bundle keyed by the concrete
 * subclass's simple name, and isEnabled always reports true.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.util.ResourceBundle;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.IAction;

abstract class AbstractSimpleAction implements IAction {

    public String getTitle() {
        ResourceBundle rb = AbstractBaseController.getResourceBundle(AbstractSimpleAction.class);
        // The key is the runtime subclass name, so each subclass needs its own entry in the bundle
        // loaded for this base class.
        return rb.getString(this.getClass().getSimpleName());
    }

    public void setEnabled(boolean val) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public void handle() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
