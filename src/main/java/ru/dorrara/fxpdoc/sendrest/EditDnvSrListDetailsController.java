/*
 * Edits one PDnvSrListDetails row through a PDnvSrListDetailsEntity working copy. In that copy
 * EXTBANK_DOC chooses between an external correspondent, which carries bank code and delivery way,
 * and an internal recipient. The form shows the matching editor in paneRecip, and toggling the
 * EXTBANK_DOC checkbox swaps the editor. On commit, FXEntityListener copies the working copy back
 * into the row, and onOK then inserts, updates or deletes the row through the entity DAO before
 * committing the task context. The sending-account lookup accepts null values and account masks
 * without asking the lookup's own check.
 */
package ru.dorrara.fxpdoc.sendrest;

import java.util.Map;
import java.util.function.BiPredicate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBox;
import ru.dorrara.fx.form.controls.JInvTextFieldCUR;
import ru.dorrara.fxpdoc.control.EditDeptInfo;
import ru.dorrara.fxpdoc.control.ExternCorrespondent;
import ru.dorrara.fxpdoc.control.InternCorrespondent;
import ru.dorrara.fxpdoc.control.PAbstractCorrespondent;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.meta.IEntityDao;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.utils.Pair;

public class EditDnvSrListDetailsController extends JInvFXFormController<PDnvSrListDetails>
{
    @FXML
    private JInvTextFieldAccountNum CSENDACC;
    @FXML
    private JInvTextFieldCUR        CSENDCUR;
    @FXML
    private JInvCheckBox            EXTBANK_DOC;
    @FXML
    private Pane                    paneDeptInfo;
    @FXML
    private Pane                    paneRecip;

    /**
     * At most one of corr and recip is built in init; the other is built on the first checkbox
     * toggle. Both are then kept, so switching back reuses the existing editor and the values
     * typed into it.
     */
    private ExternCorrespondent corr;
    private InternCorrespondent recip;

    /**
     * Derives EXTBANK_DOC from the row: it is true when CRECMFO8 holds a bank code. For example,
     * CRECMFO8 null gives isInterBank true and EXTBANK_DOC false, so only Recip is created and
     * Corr stays null.
     */
    protected IFXEntity<PDnvSrListDetailsEntity> createFXEntity() throws Exception
    {
        PDnvSrListDetailsEntity pe = new PDnvSrListDetailsEntity();
        // Copies the sending-side and other matching properties from the row into the working
        // copy.
        PojoUtil.copyTo(getDataObject(), pe, (String[]) null);
        pe.setEXTBANK_DOC(!getDataObject().isInterBank());

        PAbstractCorrespondent pac;
        if (pe.isEXTBANK_DOC())
        {
            pe.setCorr(new PExternCorrespondent());
            pe.getCorr().setMfo(getDataObject().getCRECMFO8());
            pe.getCorr().setDWay(getDataObject().getCDWAY());
            pac = pe.getCorr();
        } else
        {
            pe.setRecip(new PInternCorrespondent());
            pac = pe.getRecip();
        }
        // The four shared recipient fields go into whichever correspondent was chosen above.
        pac.setAcc(getDataObject().getCRECACC());
        pac.setOwn(getDataObject().getCRECNAME());
        pac.setInn(getDataObject().getCRECINN());
        pac.setKpp(getDataObject().getCRECKPP());

        FXEntity<PDnvSrListDetailsEntity> ent = new FXEntity<>(pe);
        // The listener writes the working copy back into the row when the entity is committed.
        ent.addListener(new FXEntityListener());
        return ent;
    }

    @Override
    protected void init() throws Exception
    {
//Control-CSENDACC               
        GetAccLov lov = new GetAccLov(GetAccLov.VIEW_ACCESS, CSENDACC, CSENDCUR);
        // Wraps the lookup's existing check so masks and empty values skip it.
        lov.setCheck(new SendAccountCheck(lov.getCheck()));
        CSENDACC.setLOV(lov);
//Control-Recip/Corr        
        if (getDataObject().isInterBank())
            initRecip();
        else
            initCorr();
//Control-DeptInfo               
        EditDeptInfo di = ControllerUtil.load(EditDeptInfo.class, paneDeptInfo);
        // The department info editor is initialised against this controller.
        di.init(this, false);
        // Collapsed only when an existing record has no department data; in insert mode it stays
        // open.
        if (getFormMode() != AbstractBaseController.FormModeEnum.VM_INS && getDataObject().isDeptInfoEmpty())
            di.setExpanded(false);

    }

    /**
     * Builds the external correspondent editor in paneRecip, bound to the "Corr" property of the
     * working copy.
     */
    private void initCorr() throws Exception
    {
        corr = ExternCorrespondent.create(ExternCorrespondent.class, paneRecip);
        corr.init(this, "Corr");
    }

    private void initRecip() throws Exception
    {
        recip = InternCorrespondent.create(InternCorrespondent.class, paneRecip);
        recip.init(this, "Recip");
        // The recipient is the credit side of the document and may take a full account number.
        recip.setOper(InternCorrespondent.DebitCreditEnum.CREDIT);
        recip.setAllowFullAcc(true);
    }

    @Override
    protected void afterInit()
    {
        // Registered after init, so only later toggles rebuild the pane, not the initial one
        // chosen in init.
        EXTBANK_DOC.selectedProperty().addListener(new ExtBankDocChangeListener());
    }

    @Override
    protected boolean onOK()
    {
        // The commit must come first: it runs FXEntityListener.onCommit, which fills the row that
        // the DAO writes below.
        getFXEntity().commit();

        try
        {
            boolean commit = true;
            IEntityMetaData<PDnvSrListDetails> emd = PojoUtil.getEntityMetaData(PDnvSrListDetails.class);
            IEntityDao<PDnvSrListDetails, ?>   dao = emd.getEntityDao(getTaskContext());

            switch (getFormMode())
            {
                case VM_INS:  dao.insert(getDataObject()); break;
                case VM_DEL:  dao.delete(getDataObject()); break;
                case VM_EDIT: dao.update(getDataObject()); break;
                // In any other mode nothing is written and the task context is not committed, but
                // the method still returns true.
                default: commit = false;     
            }
            if (commit) 
                getTaskContext().commit();
            return true;
        }
        catch (Exception ex)
        {
            // On a failed write or commit the error is reported and false is returned.
            handleException(ex);
            return false;
        }
    }

    private class SendAccountCheck implements BiPredicate<String, Boolean>
    {
        private final BiPredicate<String, Boolean> check;

        public SendAccountCheck(BiPredicate<String, Boolean> check)
        {
            this.check = check;
        }

        @Override
        public boolean test(String val, Boolean set)
        {
            // A null value passes. A value with '%' or '_', such as "40702%", passes without
            // calling the wrapped check. A plain account number is passed on to the wrapped check
            // with the same arguments.
            return val == null ? true : PDnvSrListDetails.isAccountMask(val) ? true : check.test(val, set);
        }
    }

    private class FXEntityListener implements IFXEntity.IFXEntityListener<PDnvSrListDetailsEntity>
    {
        public void onCommit(IFXEntity<PDnvSrListDetailsEntity> ent, Map<String, Pair<Object, Object>> changeMap)
        {
            // Copies the sending-side and other matching properties from the working copy back
            // into the row.
            PojoUtil.copyTo(ent.getBaseEntity(), getDataObject(), (String[]) null);

            PAbstractCorrespondent pac;
            if (ent.getBaseEntity().isEXTBANK_DOC())
            {
                pac = ent.getBaseEntity().getCorr();
                // Only the external correspondent carries a bank code and delivery way.
                getDataObject().setCRECMFO8(ent.getBaseEntity().getCorr().getMfo());
                getDataObject().setCDWAY(ent.getBaseEntity().getCorr().getDWay());
            } else
            {
                pac = ent.getBaseEntity().getRecip();
                // Clearing the bank code makes isInterBank true for this row when it is next
                // opened.
                getDataObject().setCRECMFO8(null);
                getDataObject().setCDWAY(null);
            }
            if (pac == null) pac = new PInternCorrespondent(); // an empty recipient pane gives none: no recipient
            getDataObject().setCRECACC(pac.getAcc());
            getDataObject().setCRECNAME(pac.getOwn());
            getDataObject().setCRECINN(pac.getInn());
            getDataObject().setCRECKPP(pac.getKpp());
        }
    };

    private class ExtBankDocChangeListener implements ChangeListener<Boolean>
    {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
        {
            // The pane is cleared first so only the editor for the new state is shown.
            paneRecip.getChildren().clear();

            if (newValue)
            {
                // On the first selection initCorr builds the editor into paneRecip; on later
                // selections its existing root is added back.
                if (corr == null)
                    try
                {
                    initCorr();
                } catch (Exception ex)
                {
                    handleException(ex);
                } 
                else
                    paneRecip.getChildren().add(corr.getRoot());
            } else
            if (recip == null)
                try
            {
                initRecip();
            } catch (Exception ex)
            {
                    handleException(ex);
            } 
            else
                paneRecip.getChildren().add(recip.getRoot());
        }
    }
}
