/*
 * Handles the create action of the record list: it has the controller prepare a new PTrmEntity,
 * opens EditTrmController modally in insert mode on it, and on OK inserts the new row at the top
 * of the list, rereads it, and then asks whether to start the create action of the #V_TRM_LINK
 * table.
 */
package ru.dorrara.fxpdoc.trmlist;

import javafx.event.ActionEvent;
import javafx.scene.Node;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.controls.JInvTable;

class TableViewTrmCreateActionHandler
        extends TableViewTrmViewActionHandler {

    public TableViewTrmCreateActionHandler(DSFXAdapter<PTrm> dsfx) {
        super(dsfx);
    }

    @Override
    public void handle(ActionEvent event) {
        ParamMap pm = new ParamMap();
        // initTrmEntity runs on the controller through execParallel, and postInitTrmEntity
        // receives the filled ParamMap as its callback.
        pm.execParallel(getController(), "initTrmEntity", this::postInitTrmEntity);
    }
    
    private void postInitTrmEntity(ParamMap pm) {
        PTrmEntity p = (PTrmEntity) pm.getPojo(PTrmEntity.class);
        doCreate(p);
    }
    
    protected void doCreate(PTrmEntity p) {
        new FXFormLauncher(getController(), EditTrmController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
                .dataObject(p)
                .callback((ok, ctrl) -> {
                    if (ok == AbstractBaseController.FormReturnEnum.RET_OK) {
                        createRow((PTrmEntity) ctrl.getDataObject());
                        addTrnDocs();
                    }
                })
                .doModal();
    }
    
    /**
     * Only the ID is copied; the row is inserted first in the data set and then reread from the
     * database, which fills the other PTrm columns that addTrnDocs needs for its prompt.
     */
    private void createRow(PTrmEntity data) {
        PTrm p = new PTrm();
        p.setID(data.getID());
        
        dsfx.getDataSet().insertRow(p, IDataSet.InsertRowModeEnum.FIRST, true);
        dsfx.refreshCurrentRowFromDB(true);
    }

    /**
     * A no answer does nothing; yes fires the CREATE action of the #V_TRM_LINK table with a
     * FILTER-place event, and the cast to JInvTable throws if that node is another type.
     */
    private void addTrnDocs() {
        ViewTrmController ctrl = getController();
        if (Alerts.yesNo(ctrl, null, ctrl.getBundleString("MESSAGE.ADD_TRN_DOCS"), 
                ((PTrm) dsfx.getCurRow()).getSimpleDocInfo())) {
            Node tl = ctrl.lookupNode("#V_TRM_LINK");
            IAction action = ((JInvTable)tl).getAction(ActionFactory.ActionTypeEnum.CREATE);
            JInvEvent<Void> ev = new JInvEvent(tl, JInvEvent.PlaceType.FILTER, null);
            ev.setAction(action);
            action.handle(ev);
        }        
    }

}
