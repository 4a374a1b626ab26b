/*
 * Edit form for a PBnk record that splits its flat fields into a client part, a correspondent part
 * and an optional department-info entity, then writes them back on OK. createFXEntity copies the
 * fields into a PEditBnkEntity, and FXEntityListener copies them back into the data object when
 * the form commits. onOK then updates the PBnk row and, if present, the department-info row in one
 * task-context transaction. Load and save choose the department-info class by the same CBNKDC
 * test.
 */
package ru.dorrara.fxpdoc.settleca;

import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.GridPaneUtil;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.control.EditDeptInfo;
import ru.dorrara.fxpdoc.control.ExternCorrespondent;
import ru.dorrara.fxpdoc.control.IDeptInfo;
import ru.dorrara.fxpdoc.control.InternCorrespondent;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.meta.IEntityDao;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.utils.Pair;
import ru.dorrara.utils.U;

public class EditBnkController extends JInvFXFormController<PBnk>{

    @FXML
    private Pane paneCorr;
    @FXML
    private Pane paneClient;
    @FXML
    private Pane paneDeptInfo;

    private EditDeptInfo DeptInfo;
    private InternCorrespondent client;
    private ExternCorrespondent corr;

    /**
     * Set in createFXEntity and read again by initDeptInfo and onOK, so both see the same edit
     * entity.
     */
    private PEditBnkEntity eo;

    @Override
    protected PBnk configureDataObject() throws Exception{
        // Returns a new instance of the same class with fields copied from the current data
        // object, so edits go to that instance.
        PBnk dobj = getDataObject();
        return (PBnk) PojoUtil.copyTo(dobj, PojoUtil.newInstance(dobj.getClass()));
    }

    protected IFXEntity<PEditBnkEntity> createFXEntity() throws Exception {
        eo = new PEditBnkEntity();
        PInternCorrespondent ic = new PInternCorrespondent();
        ic.setAcc(getDataObject().getCBNKACCO());
        ic.setOwn(getDataObject().getCBNKNAMEO());
        ic.setInn(getDataObject().getIBNKINNO());
        ic.setKpp(getDataObject().getCBNKKPPO());
        eo.setClient(ic);

        PExternCorrespondent ec = new PExternCorrespondent();
        ec.setSbCode(getDataObject().getIBNKSBCODEA());
        ec.setMfo(getDataObject().getCBNKMFOA());
        ec.setCorAcc(getDataObject().getCBNKCORACCA());
        ec.setDWay(getDataObject().getCBNKDWAY());
        ec.setAcc(getDataObject().getCBNKACCA());
        ec.setOwn(getDataObject().getCBNKNAMEA());
        ec.setInn(getDataObject().getIBNKINNA());
        ec.setKpp(getDataObject().getCBNKKPPA());
        eo.setCorr(ec);
        Class<? extends IDeptInfo> cl;
        // LORO or NOSTRO in CBNKDC selects PBnkTrnDeptInfo, and any other value selects
        // PBnkDeptInfo; onOK repeats this test so the same class is saved.
        if (U.in(getDataObject().getCBNKDC(), new String[] {PartEnum.LORO.getDatabaseValue(), PartEnum.NOSTRO.getDatabaseValue()})) {
            cl = PBnkTrnDeptInfo.class;
        } else {
            cl = PBnkDeptInfo.class;
        }
        IEntityMetaData<IDeptInfo> emd = PojoUtil.getEntityMetaData(cl);
        // Loaded by the record id; a null result hides the department section in initDeptInfo and
        // skips its save in onOK.
        eo.setDeptInfo(emd.getEntityDao(getTaskContext()).getById(getDataObject().getIBNKID()));
        eo.setCBNKORIGINALACCO(getDataObject().getCBNKORIGINALACCO());
        eo.setCBNKPURP(getDataObject().getCBNKPURP());
        FXEntity<PEditBnkEntity> ent = new FXEntity<>(eo);
        // The listener maps the nested client and correspondent back into the flat record on
        // commit.
        ent.addListener(new FXEntityListener());
        return ent;
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));
        // initDeptInfo dereferences eo, so createFXEntity must have run before init.
        initClient();
        initCorr();
        initDeptInfo();
    }

    private void initClient () throws Exception{
        client = (InternCorrespondent)  InternCorrespondent.create(InternCorrespondent.class, paneClient);
        client.init(this, "Client");
        client.setTitle(getBundleString("CLIENT.TITLE"));
        client.setAccCalculatorAccessible(false);
        // Only an exact match on this literal in CBNKDC makes the client side DEBIT; any other
        // value, null included, gives CREDIT.
        client.setOper("Д".equals(getDataObject().getCBNKDC())? InternCorrespondent.DebitCreditEnum.DEBIT :
                InternCorrespondent.DebitCreditEnum.CREDIT );
        // A blank row is inserted at the top of the client grid, and the label and field from
        // EditOriginalAccController are then put first among its children.
        GridPaneUtil.insertRow(client.getContainer(), 0);

        EditOriginalAccController oa = ControllerUtil.load(EditOriginalAccController.class);
        client.getContainer().getChildren().add(0, oa.LABEL);
        client.getContainer().getChildren().add(1, oa.ACC);
    }

    private void initCorr() throws Exception{
        corr = (ExternCorrespondent)  ExternCorrespondent.create(ExternCorrespondent.class, paneCorr);
        corr.init(this, "Corr");
        corr.setTitle(getBundleString("CORR.TITLE"));
    }

    private void initDeptInfo () throws Exception{
        // With no department info the pane is removed from its parent, which must be a VBox, and
        // DeptInfo stays null.
        if (eo.getDeptInfo() == null) {
            VBox parent = (VBox)paneDeptInfo.getParent();
            parent.getChildren().remove(paneDeptInfo);
            return;
        }
        DeptInfo = ControllerUtil.load(EditDeptInfo.class, paneDeptInfo);
        DeptInfo.init(this, "DeptInfo");
    }

    @Override
    protected boolean onOK() {
        // Commit first so the listener pushes the edited values into the data object before it is
        // saved.
        getFXEntity().commit();
        try {
            IEntityMetaData<PBnk> emd = PojoUtil.getEntityMetaData(getDataObject().getClass());
            IEntityDao<PBnk,?> dao = emd.getEntityDao(getTaskContext());
            dao.update(getDataObject());

            if (eo.getDeptInfo() != null) {
                IDeptInfo di;
                if (U.in(getDataObject().getCBNKDC(), new String[] {PartEnum.LORO.getDatabaseValue(), PartEnum.NOSTRO.getDatabaseValue()}))
                    di = new PBnkTrnDeptInfo(getDataObject().getIBNKID());
                else
                    di = new PBnkDeptInfo(getDataObject().getIBNKID());

                // A fresh instance keyed by the record id receives every field of the edited
                // department info, then is updated through its own DAO.
                PojoUtil.copyTo(eo.getDeptInfo(), di, (String[]) null);
                IEntityMetaData<IDeptInfo> emd_di = PojoUtil.getEntityMetaData(di.getClass());
                emd_di.getEntityDao(getTaskContext()).update(di);

            }


            // Both updates are committed together; any exception rolls back both and returns
            // false, so the form stays open.
            getTaskContext().commit();
            return true;
        } catch (Exception ex) {
            getTaskContext().rollback();
            handleException(ex);
            return false;
        }
    }

    private class FXEntityListener implements IFXEntity.IFXEntityListener<PEditBnkEntity> {
        public void onCommit(IFXEntity<PEditBnkEntity> ent, Map<String, Pair<Object, Object>> change) {
            PBnk bnk = getDataObject();
            // Like-named properties are copied first, then the nested correspondent (fields ending
            // in A) and client (fields ending in O) are mapped by hand, since their getter names
            // do not match the record's.
            PojoUtil.copyTo(ent.getBaseEntity(), bnk, (String[]) null);
            PExternCorrespondent corr = ent.getBaseEntity().getCorr();
            bnk.setIBNKSBCODEA(corr.getSbCode());
            bnk.setCBNKMFOA(corr.getMfo());
            bnk.setCBNKCORACCA(corr.getCorAcc());
            bnk.setCBNKDWAY(corr.getDWay());
            bnk.setCBNKACCA(corr.getAcc());
            bnk.setCBNKNAMEA(corr.getOwn());
            bnk.setIBNKINNA(corr.getInn());
            bnk.setCBNKKPPA(corr.getKpp());

            PInternCorrespondent client = ent.getBaseEntity().getClient();
            bnk.setCBNKACCO(client.getAcc());
            bnk.setCBNKNAMEO(client.getOwn());
            bnk.setIBNKINNO(client.getInn());
            bnk.setCBNKKPPO(client.getKpp());

        }
    }

}
