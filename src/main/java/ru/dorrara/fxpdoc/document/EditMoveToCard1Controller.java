/*
 * Commits the PMoveToCard1 data and sends it as parameters to the server procedure MoveToCard1 in
 * a parallel call. onOK returns false, so the form stays open until onExec runs. onExec closes the
 * form with RET_OK only when ok is 0, and otherwise shows the returned error text.
 */
package ru.dorrara.fxpdoc.document;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;

public class EditMoveToCard1Controller extends JInvFXFormController<PMoveToCard1> {
    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("TITLE.MOVE_TO_CARD1"));
    }
    
    @Override
    protected boolean onOK() {
        getFXEntity().commit();

        new ParamMap().putPojo(getDataObject())
            .execParallel(this, ParamMap.getPlsqlUrl(getClass()), "MoveToCard1", this::onExec);

        return false;
    }
  
    private void onExec(ParamMap pm) {
        if (pm.getLong("ok") == 0) {
            Alerts.info(this, pm.getString("error"));
            closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
        }
        else {
            Alerts.error(this, pm.getString("error"));
        }
    }
}
