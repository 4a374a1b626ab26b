/*
 * Saves a template through a form. init requires a data object and its PTamplBase template, then
 * copies the template's description into the form. onOK copies the edited description and the
 * current user name back and clears sum properties unless SAVE_SUM is true. A parallel action then
 * inserts the template, calls "SaveChildren", commits, and closes the form with a message.
 */
package ru.dorrara.fxpdoc.action.internal;

import java.util.Objects;

import javafx.application.Platform;

import ru.dorrara.bicomp.pojo.ts.ICatNum;
import ru.dorrara.bicomp.pojo.ts.ITrnAttr;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fxpdoc.action.PTamplBase;
import ru.dorrara.fxpdoc.action.PTamplSave;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.tc.TaskContext;

public class EditTamplSaveController extends JInvFXFormController<PTamplSave> {

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));
        // Each check throws NullPointerException with its message before the description copy
        // below can dereference a missing object.
        Objects.requireNonNull(getDataObject(), "DataObject is not set");
        Objects.requireNonNull(getDataObject().getTamplData(), "TamplData is not set");

        getDataObject().setCTAMPLDESCRIP(getDataObject().getTamplData().getCTAMPLDESCRIP());
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();

        PTamplBase data = getDataObject().getTamplData();

        data.setCTAMPLDESCRIP(getDataObject().getCTAMPLDESCRIP());
        data.setCTAMPLOWNER(getTaskContext().getUserName());

        IEntityMetaData<PTamplBase> md = PojoUtil.getEntityMetaData(getDataObject().getTamplData().getClass());

        // Unless sums are to be saved, clear every *SUM* property of the template
        if (!Boolean.TRUE.equals(getDataObject().isSAVE_SUM())) {
            // Boolean.TRUE.equals counts a null SAVE_SUM as false, so sums are cleared unless it
            // is exactly true; the name match is case-sensitive.
            md.getPropertiesMap().forEach((n, p) -> {
                if (n.contains("SUM")) {
                    p.invokeSetter(data, null);
                }
            });
        }

        // Uses the application's common task context, not the form's, and this action commits it
        // itself.
        TaskContext tc = BaseApp.APP().getCommonTaskContext();

        new JInvParallelAction((ev) -> {
            md.getEntityDao(tc).insert(data);

            ParamMap pm = new ParamMap();
            // The parameters are the template ID plus its trn attributes and cat group turned into
            // table form, read after the insert.
            pm.add("ID", data.getID());
            pm.add("TabTrnAttr", ITrnAttr.toTabTrnAttr(data.getTrnAttr()));
            pm.add("TabCatNum", ICatNum.toTabCatNum(data.getCatGrp()));
            try {

                pm.exec(tc, ParamMap.getPlsqlUrl(getClass()), "SaveChildren");

            } catch (SQLExpressionException ex) {
                // An SQLExpressionException is passed to handleException, and the lambda then goes
                // on to commit and close.
                handleException(ex);
            }

            tc.commit();

            // Alert and close are posted with Platform.runLater so they run on the JavaFX
            // application thread.
            Platform.runLater(() -> {
                Alerts.info(this.getViewContext(), null, getBundleString("MESSAGE.OK"), data.getCTAMPLDESCRIP());
                closeNow();
            });
        }, this).handle();

        // Returns false; the form is closed by closeNow inside the action.
        return false;
    }

}
