/*
 * Adapts the generic IdoHelper to the payment edit form. A map from system names to the form's
 * controls is checked before the base lookup, so the required state of the listed fields comes
 * from those controls. It also raises too-small item limits, empties the form's attribute and
 * category panes along with the base clear, and collects the values of fields flagged as
 * duplicates.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;

import org.slf4j.LoggerFactory;

import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IValidatableControl;
import ru.dorrara.fxpdoc.ido.IdoHelper;
import ru.dorrara.fxpdoc.ido.PVXido;

public class PlatIdoHelper extends IdoHelper {

    /**
     * Field initializers run after super(controller) returns, so map already exists when
     * fillIdoSysNameMap fills it from the controller's scroll controller.
     */
    public PlatIdoHelper(EditPlatController controller) {
        super(controller);
        fillIdoSysNameMap(controller.scrollController);
    }

    private final Map<String, IValidatableControl> map = new HashMap<String, IValidatableControl>();
    
    @Override
    public List<PVXido> getItems(Long top) {
        // A limit below 1 is raised to 1, so 0 or -5 becomes 1; null passes through unchanged to
        // the base method.
        if(top != null && top < 1)
            return super.getItems(1L);
        return super.getItems(top);
    }

    @Override
    public ObjectProperty<IValidatableControl.RequiredStateEnum> parseSysName(String sysName) {
        // Names found in the local map take priority over the base lookup. Matching is
        // case-sensitive: "cTRNaccd" resolves here, but "CTRNACCD" goes to the base method.
        if (map.containsKey(sysName)) {
            return map.get(sysName).requiredStateProperty();
        } else {
            return super.parseSysName(sysName);
        }
    }

    /**
     * Each key is a system name mapped to the control that holds that field; a repeated key would
     * replace the earlier control.
     */
    private void fillIdoSysNameMap(EditPlatScrollController ctrl) {
       map.put("cTRNaccd", ctrl.Debet.ACC);
       map.put("cTRNaccd_inno", ctrl.Debet.INN);
       map.put("cTRNaccd_kpp", ctrl.Debet.KPP);
       map.put("cTRNaccd_name", ctrl.Debet.OWN);
       
       map.put("cTRNaccc", ctrl.Credit.ACC);
       map.put("cTRNaccc_inno", ctrl.Credit.INN);
       map.put("cTRNaccc_kpp", ctrl.Credit.KPP);
       map.put("cTRNaccc_name", ctrl.Credit.OWN);
       map.put("cTRNcoracco", ctrl.CorAcc.ACC);
       
       map.put("Account", ctrl.OurCor.ACC);
       map.put("Account_inno", ctrl.OurCor.INN);
       map.put("Account_kpp", ctrl.OurCor.KPP);
       map.put("Account_name", ctrl.OurCor.OWN);
       
       map.put("iTRNsbcodea", ctrl.ExtCor.SBCODE);
       map.put("cTRNmfoa", ctrl.ExtCor.MFO);
       map.put("cTRNcoracca", ctrl.ExtCor.CORACC);
       map.put("cTRNbnamea", ctrl.ExtCor.BNAME);
       map.put("cTRNacca", ctrl.ExtCor.ACC);
       map.put("cTRNinna", ctrl.ExtCor.INN);
       map.put("cTRNkppa", ctrl.ExtCor.KPP);
       map.put("cTRNowna", ctrl.ExtCor.OWN);
       
       map.put("cCreatStatus", ctrl.DeptInfo.CCREATSTATUS);
       map.put("cBudCode", ctrl.DeptInfo.CBUDCODE);
       map.put("cOKATOCode", ctrl.DeptInfo.COKATOCODE);
       map.put("cNalPurp", ctrl.DeptInfo.CNALPURP);
       map.put("cNalPeriod", ctrl.DeptInfo.CNALPERIOD);
       map.put("cNalDocNum", ctrl.DeptInfo.CNALDOCNUM);
       map.put("cNalDocDate", ctrl.DeptInfo.CNALDOCDATE);
       map.put("cNalType", ctrl.DeptInfo.CNALTYPE);
       map.put("cDocIndex", ctrl.DeptInfo.CDOCINDEX);
       
       map.put("IWRITEOFF", ctrl.CardHistor.IWRITEOFF);
       map.put("CVO", ctrl.CardHistor.CSHIFRVO);
       map.put("IDOCNUM", ctrl.CardHistor.IDOCNUM);
       map.put("DDOC", ctrl.CardHistor.DDOC);
       map.put("MSUMM", ctrl.CardHistor.MSUMM);
       map.put("CCONTENT", ctrl.CardHistor.CCONTENT);

       map.put("iTRNannexdoc", ctrl.ITRNANNEXDOC);
       map.put("iTRNannexleaf", ctrl.ITRNANNEXLEAF);
    }

    @Override
    public void clear(Long top) {
        super.clear(top);
        // The cast requires abc to hold an EditPlatController; any other controller throws
        // ClassCastException.
        EditPlatController ctrl = (EditPlatController) abc;
        ctrl.scrollController.attrPane.clear();
        ctrl.scrollController.cgPane.clear();
    }

    /**
     * Очистка номера и суммы документа, панелей атрибутов и категорий
     */
    public void clearLight() {
        EditPlatController ctrl = (EditPlatController) abc;
        // Unlike clear, this does not call the base helper's clear, so other fields keep their
        // values.
        Controls.setValue(ctrl.ITRNDOCNUM, null);
        Controls.setValue(ctrl.scrollController.MTRNSUM, null);
        
        ctrl.scrollController.attrPane.clear();
        ctrl.scrollController.cgPane.clear();
    }
    
    /**
     * Получить поля дубля документа
     * @return поля дубля документа
     */
    public Map<String, Object> getDublDocFields() {
        Map<String, Object> fld = new HashMap<String, Object>();
        // Items are fetched for the current TYPE value, so the limit rule in getItems applies;
        // only items marked as duplicates are used.
        List<PVXido> iDoList = getItems(Controls.getValue(((EditPlatController) abc).TYPE));
        for (PVXido p : iDoList) {
            if(!p.is_DUBL())
                continue;
            
            ObjectProperty<IValidatableControl.RequiredStateEnum> prop = parseSysName(p.getCSYSNAME());
            // Names with no known control are logged and skipped instead of stopping the whole
            // collection.
            if(prop == null) {
                LoggerFactory.getLogger(getClass()).warn("Node {} not found in {}", p.getCSYSNAME(), abc.getClass());
                continue;
            }
            Object bean = prop.getBean();
            if(bean instanceof IValidatableControl) {
                // Null values are left out, so the map holds only filled fields.
                Object val = Controls.getValue(bean);
                if(val == null)
                    continue;
                // Keys are upper-cased, so cTRNaccd becomes CTRNACCD; two names that differ only
                // in case share one key, and the later value wins.
                fld.put(p.getCSYSNAME().toUpperCase(), val);
            }
            else {
                LoggerFactory.getLogger(getClass()).warn("Bean of property {} is not IValidatableControl", prop);                
            }
        }
        return fld;
    }
}
