/*
 * Copies a payment form's fields into a PTampl template when saving, and writes a template back
 * into the same form when loading. Both directions branch on the document type read through
 * main.top: interbank types use the Debet and Credit panes, and other types use OurCor and ExtCor.
 * For OurCor and ExtCor, the payer and recipient account fields swap according to isOutGoingDeb.
 * Tax department details pass only for types where isDeptInfo holds. preSave refuses to run in the
 * CONTROL stage, and load stops early when the loaded TYPE fails validation.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.math.BigDecimal;

import javafx.scene.control.TitledPane;

import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fxpdoc.action.PTamplSave;
import ru.dorrara.fxpdoc.control.IDeptInfo;
import ru.dorrara.fxpdoc.control.PDeptInfo;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;

public class TamplHelper {
    public static void preSave(EditPlatController main, PTamplSave p) {
        // The stage check runs before anything is built, so in CONTROL stage the action is stopped
        // with a localized message and p is left untouched.
        if ( ((PPlatDataObject) main.getDataObject()).getStage() == RegisterStageEnum.CONTROL )
            throw new StopExecuteActionBiCompException(main.getBundleString("MESSAGE.INACCESSIBLE_ON_CONTROL"));

        // Template fields not assigned in the branches below keep whatever a new PTampl holds.
        PTampl tmp = new PTampl();

        // The CTRNPURP text is stored twice, as the description here and as the purpose further
        // down.
        tmp.setCTAMPLDESCRIP(main.scrollController.CTRNPURP.getText());

        // main.top reads the TYPE control only after TopProperty has been calculated; before that
        // this stores null.
        tmp.setITAMPLTYPE(main.top.getValue());

        // These casts throw ClassCastException if a control holds a value of another type.
        tmp.setITAMPLSYBTYPE((Long)main.ITRNSOP.getValue());
        tmp.setITAMPLBATNUM((Long)main.ITRNBATNUM.getValue());
        tmp.setITAMPLPRIORITY((Long)main.ITRNPRIORITY.getValue());
        tmp.setCTAMPLNALFLAG((String)main.CNALFLAG.getValue());
        tmp.setCTAMPLVO(main.scrollController.CTRNVO.getText());

        //Условие оплаты
        if(main.top.isClaim())
            tmp.setCTAMPLCONDPAY(main.scrollController.CTRNTEXT3.getText());

        if(main.top.isInterBank()) {
            tmp.setCTAMPLPAYACC((String)main.scrollController.Debet.ACC.getValue());
            tmp.setCTAMPLPAYINN(main.scrollController.Debet.INN.getText());
            tmp.setCTAMPLPAYNAME(main.scrollController.Debet.OWN.getText());
            if ( main.top.isKpp() )
                tmp.setCTAMPLPAYKPP((String)main.scrollController.Debet.KPP.getValue());

            // Type 24 is in the interbank list but has no credit side, so the recipient account,
            // INN, name and KPP stay unset.
            if (!main.top.isCardReserv()) {
                tmp.setCTAMPLRECACC((String)main.scrollController.Credit.ACC.getValue());
                tmp.setCTAMPLRECINN(main.scrollController.Credit.INN.getText());
                tmp.setCTAMPLRECNAME(main.scrollController.Credit.OWN.getText());

                if ( main.top.isKpp() )
                    tmp.setCTAMPLRECKPP((String)main.scrollController.Credit.KPP.getValue());
            }
        } else {
            // Example: type 4 is an outgoing debit and not interbank, so OurCor.ACC becomes the
            // payer account and ExtCor.ACC the recipient account. For type 5 the two are swapped.
            if (main.top.isOutGoingDeb())
                tmp.setCTAMPLPAYACC((String)main.scrollController.OurCor.ACC.getValue());
            else
                tmp.setCTAMPLRECACC((String)main.scrollController.OurCor.ACC.getValue());
            // Unlike the account, OurCor's INN, name and KPP always go to the payer fields,
            // whatever the direction.
            tmp.setCTAMPLPAYINN(main.scrollController.OurCor.INN.getText());
            tmp.setCTAMPLPAYNAME(main.scrollController.OurCor.OWN.getText());

            if ( main.top.isKpp() )
                tmp.setCTAMPLPAYKPP((String)main.scrollController.OurCor.KPP.getValue());

            String sb = main.scrollController.ExtCor.SBCODE.getText();

            // A null or empty field is skipped; parseLong still throws NumberFormatException on
            // any other non-numeric text.
            if(sb != null && !sb.isEmpty())
                tmp.setITAMPLSBCODE(Long.parseLong(sb));
            tmp.setCTAMPLRECMFO(main.scrollController.ExtCor.MFO.getText());
            tmp.setCTAMPLRECCORR((String)main.scrollController.ExtCor.CORACC.getValue());
            tmp.setCTAMPLRECBANK(main.scrollController.ExtCor.BNAME.getText());
            if(main.top.isOutGoingDeb())
                tmp.setCTAMPLRECACC((String)main.scrollController.ExtCor.ACC.getValue());
            else
                tmp.setCTAMPLPAYACC((String)main.scrollController.ExtCor.ACC.getValue());
            tmp.setCTAMPLRECINN(main.scrollController.ExtCor.INN.getText());
            tmp.setCTAMPLRECNAME(main.scrollController.ExtCor.OWN.getText());

            // ExtCor.KPP is read as text, while OurCor.KPP is read through getValue.
            if ( main.top.isKpp() )
                tmp.setCTAMPLRECKPP(main.scrollController.ExtCor.KPP.getText());

        }

        // This is true for every type except -7, 1 and 24.
        if ( main.top.isDeptInfo() ) {
            IDeptInfo di = (IDeptInfo) main.scrollController.DeptInfo.getValue();
            // With no department info, the control is reset to null and the template's tax fields
            // stay unset.
            if (di != null) {
                tmp.setCTAMPLCREATSTATUS(di.getCCREATSTATUS());
                tmp.setCTAMPLBUDCODE(di.getCBUDCODE());
                tmp.setCTAMPLOKATOCODE(di.getCOKATOCODE());
                tmp.setCTAMPLNALPURP(di.getCNALPURP());
                tmp.setCTAMPLNALPERIOD(di.getCNALPERIOD());
                tmp.setCTAMPLNALDOCNUM(di.getCNALDOCNUM());
                tmp.setCTAMPLNALDOCDATE(di.getCNALDOCDATE());
                tmp.setCTAMPLNALTYPE(di.getCNALTYPE());
            }
            else
                main.scrollController.DeptInfo.setValue(null);
        }

        tmp.setMTAMPLSUM((BigDecimal)main.scrollController.MTRNSUM.getValue());
        tmp.setCTAMPLCUR(main.scrollController.MTRNSUM_CUR.getText());
        tmp.setCTAMPLPURP(main.scrollController.CTRNPURP.getText());
        tmp.setTrnAttr(main.scrollController.attrPane.getListItem());
        tmp.setCatGrp(main.scrollController.cgPane.getListItem());

        // The template is handed to the action only at the end, so an exception above (stage
        // check, parseLong, a cast) leaves p without data from this call.
        p.setTamplData(tmp);
    }

    /**
     * Fills the form from template p. The type is set and validated first, because every later
     * branch reads it back through main.top.
     */
    public static void load(EditPlatController main, PTampl p) {

        main.TYPE.setValue(p.getITAMPLTYPE());
        main.getValidMan().validateControl(main.TYPE);

        // An invalid type leaves the rest of the form unchanged, since the branches below would be
        // chosen from it.
        if(!Controls.isControlValidated(main.TYPE))
            return;

        Controls.setValue(main.ITRNSOP,p.getITAMPLSYBTYPE());
        Controls.setValue(main.ITRNBATNUM, p.getITAMPLBATNUM());
        Controls.setValue(main.ITRNPRIORITY, p.getITAMPLPRIORITY());
        Controls.setValue(main.CNALFLAG, p.getCTAMPLNALFLAG());
        Controls.setValue(main.scrollController.CTRNVO, p.getCTAMPLVO());


        //Условие оплаты
        Controls.setValue(main.scrollController.CTRNTEXT3, p.getCTAMPLCONDPAY());

        if(main.top.isInterBank()) {
            Controls.setValue(main.scrollController.Debet.ACC, p.getCTAMPLPAYACC());
            // Each account is validated right after it is set, before the related INN, KPP and
            // name are filled in.
            main.getValidMan().validateControl(main.scrollController.Debet.ACC);
            Controls.setValue(main.scrollController.Debet.INN, p.getCTAMPLPAYINN());
            // KPP is loaded whether or not isKpp holds for the type; preSave stores it only when
            // it does.
            Controls.setValue(main.scrollController.Debet.KPP, p.getCTAMPLPAYKPP());
            Controls.setValue(main.scrollController.Debet.OWN, p.getCTAMPLPAYNAME());


            if (!main.top.isCardReserv()) {
                Controls.setValue(main.scrollController.Credit.ACC, p.getCTAMPLRECACC());
                main.getValidMan().validateControl(main.scrollController.Credit.ACC);
                Controls.setValue(main.scrollController.Credit.INN, p.getCTAMPLRECINN());
                Controls.setValue(main.scrollController.Credit.KPP, p.getCTAMPLRECKPP());
                Controls.setValue(main.scrollController.Credit.OWN, p.getCTAMPLRECNAME());
            }
        } else {
            // Mirrors preSave: for an outgoing debit, OurCor gets the payer account and ExtCor the
            // recipient account, and otherwise the reverse.
            if (main.top.isOutGoingDeb())
                Controls.setValue(main.scrollController.OurCor.ACC, p.getCTAMPLPAYACC());
            else
                Controls.setValue(main.scrollController.OurCor.ACC, p.getCTAMPLRECACC());

            main.getValidMan().validateControl(main.scrollController.OurCor.ACC);
            Controls.setValue(main.scrollController.OurCor.INN, p.getCTAMPLPAYINN());
            Controls.setValue(main.scrollController.OurCor.KPP, p.getCTAMPLPAYKPP());
            Controls.setValue(main.scrollController.OurCor.OWN, p.getCTAMPLPAYNAME());


            Controls.setValue(main.scrollController.ExtCor.SBCODE, p.getITAMPLSBCODE());
            Controls.setValue(main.scrollController.ExtCor.MFO, p.getCTAMPLRECMFO());
            main.getValidMan().validateControl(main.scrollController.ExtCor.MFO);
            Controls.setValue(main.scrollController.ExtCor.CORACC, p.getCTAMPLRECCORR());
            Controls.setValue(main.scrollController.ExtCor.BNAME, p.getCTAMPLRECBANK());

            if(main.top.isOutGoingDeb())
                Controls.setValue(main.scrollController.ExtCor.ACC, p.getCTAMPLRECACC());
            else
                Controls.setValue(main.scrollController.ExtCor.ACC, p.getCTAMPLPAYACC());

            main.getValidMan().validateControl(main.scrollController.ExtCor.ACC);
            Controls.setValue(main.scrollController.ExtCor.INN, p.getCTAMPLRECINN());
            main.getValidMan().validateControl(main.scrollController.ExtCor.INN);
            Controls.setValue(main.scrollController.ExtCor.KPP, p.getCTAMPLRECKPP());
            Controls.setValue(main.scrollController.ExtCor.OWN, p.getCTAMPLRECNAME());
        }

        if ( main.top.isDeptInfo() ) {
            // The tax fields are gathered into a PDeptInfo so that emptiness can be tested as a
            // whole.
            PDeptInfo di = new PDeptInfo();
            di.setCCREATSTATUS(p.getCTAMPLCREATSTATUS());
            di.setCBUDCODE(p.getCTAMPLBUDCODE());
            di.setCOKATOCODE(p.getCTAMPLOKATOCODE());
            di.setCNALPURP(p.getCTAMPLNALPURP());
            di.setCNALPERIOD(p.getCTAMPLNALPERIOD());
            di.setCNALDOCNUM(p.getCTAMPLNALDOCNUM());
            di.setCNALDOCDATE(p.getCTAMPLNALDOCDATE());
            di.setCNALTYPE(p.getCTAMPLNALTYPE());
            // Empty department info leaves the control and its expanded state as they were.
            if ( !di.isDeptInfoEmpty() ) {
                main.scrollController.DeptInfo.setExpanded(true);
                Controls.setValue(main.scrollController.DeptInfo,di);
            }
        }

        // When the sum is null, the currency is cleared as well, even if the template carries one.
        if(p.getMTAMPLSUM() != null) {
            Controls.setValue(main.scrollController.MTRNSUM,p.getMTAMPLSUM());
            Controls.setValue(main.scrollController.MTRNSUM_CUR, p.getCTAMPLCUR());
        } else {
            Controls.setValue(main.scrollController.MTRNSUM,null);
            Controls.setValue(main.scrollController.MTRNSUM_CUR, null);
        }
        Controls.setValue(main.scrollController.CTRNPURP, p.getCTAMPLPURP());
        // The attribute and category lists are set through the form entity by property name. Each
        // enclosing TitledPane is expanded only when its list has entries.
        main.getFXEntity().setValue("TrnAttr",p.getTrnAttr());
        if ( p.getTrnAttr() != null && !p.getTrnAttr().isEmpty() )
            ((TitledPane)ParentUtil.getParent(main.scrollController.attrPane,TitledPane.class)).setExpanded(true);

        main.getFXEntity().setValue("CatGrp",p.getCatGrp());
        if ( p.getCatGrp() != null && !p.getCatGrp().isEmpty() )
            ((TitledPane)ParentUtil.getParent(main.scrollController.cgPane,TitledPane.class)).setExpanded(true);
    }
}
