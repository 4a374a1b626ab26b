/*
 * Acts on a PPlatEntity when it is committed, clearing every field that its TYPE code does not
 * use. onCommit reads TYPE once and asks TopProperty, field group by field group, whether the type
 * needs that group. It then nulls the fields on the entity or on its correspondent objects;
 * changeMap is never read. Each clear is guarded by a null check, so fields that are already empty
 * are not set again. For MO types it also forces the priority to 5.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.util.Map;

import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fxpdoc.control.PAbstractCorrespondent;
import ru.dorrara.fxpdoc.control.PDeptInfo;
import ru.dorrara.utils.Pair;
import ru.dorrara.utils.S;

public class PlatEntityGarbageCollector implements IFXEntity.IFXEntityListener<PPlatEntity> {

    @Override
    public void onCommit(IFXEntity<PPlatEntity> fxEntity, Map<String, Pair<Object, Object>> changeMap) {
        PPlatEntity entityObject = fxEntity.getBaseEntity();
        Long top = entityObject.getTYPE();

        // Очистка корсчетов и признака обслуж кр/с
        if (TopProperty.isInterBank(top)) {
            if (entityObject.getOurCor() != null) {
                entityObject.setOurCor(null);
            }
            if (entityObject.getExtCor() != null) {
                entityObject.setExtCor(null);
            }
            // Interbank card-reserve types lose Credit as well; other interbank types keep it.
            if (TopProperty.isCardReserv(top) && entityObject.getCredit() != null) {
                entityObject.setCredit(null);
            }
        } else {
            if (entityObject.getDebet() != null) {
                entityObject.setDebet(null);
            }

            if (entityObject.getCredit() != null) {
                entityObject.setCredit(null);
            }
        }


        // Очистка полей КПП
        if (!TopProperty.isKpp(top)) {
            // For non-interbank types Debet and Credit were nulled just above, and for interbank
            // types the two Cor objects were; clearKpp skips those nulls and so only reaches the
            // correspondents still in place.
            clearKpp(entityObject.getDebet());
            clearKpp(entityObject.getCredit());
            clearKpp(entityObject.getOurCor());
            clearKpp(entityObject.getExtCor());
        }

        // Очистка полей бюджетной платежки
        if (!TopProperty.isDeptInfo(top) && entityObject.getDeptInfo() != null) {
            entityObject.setDeptInfo(null);
        }

        // Очистка всех полей бюджетной платежки КРОМЕ CDOCINDEX
        if (!TopProperty.isKpp(top) && TopProperty.isDeptInfo(top) && entityObject.getDeptInfo() != null) {
            PDeptInfo di = entityObject.getDeptInfo();

            if (S.isNullOrEmpty((String) di.getDeptInfoColumn("CDOCINDEX"))) {
                entityObject.setDeptInfo(null);
            } else {
                for (String fld : PDeptInfo.DEPTINFO_FIELDS) {
                    if (!fld.equals("CDOCINDEX") && di.getDeptInfoColumn(fld) != null) {
                        di.setDeptInfoColumn(fld, null);
                    }
                }
            }
        }

        if (!TopProperty.isMo(top)) {

            if (entityObject.getITRNANNEXDOC() != null) {
                entityObject.setITRNANNEXDOC(null);
            }

            if (entityObject.getITRNANNEXLEAF() != null) {
                entityObject.setITRNANNEXLEAF(null);
            }
        }

        if (TopProperty.isInterBank(top) && entityObject.getCTRNCORACCO() != null) {
            entityObject.setCTRNCORACCO(null);
        }

        // Вид акцепта
        if (!TopProperty.isAcptTerm(top) && entityObject.getIACPTTERM() != null) {
            entityObject.setIACPTTERM(null);
        }

        // ЭС.Основание
        if (!TopProperty.isClaim(top) && entityObject.getCTRNTEXT3() != null) {
            entityObject.setCTRNTEXT3(null);
        }

        // Вид формируемого платежного документа
        if (!TopProperty.isPaytOrd(top) && entityObject.getCardHistor() != null) {
            entityObject.setCardHistor(null);
        }

        // Очередность платежа
        if (TopProperty.isMo(top) && (entityObject.getITRNPRIORITY() == null || entityObject.getITRNPRIORITY() != 5L)) {
            entityObject.setITRNPRIORITY(5L);
        }
    }

    /**
     * Skips a missing correspondent or a KPP that is already null.
     */
    private void clearKpp(PAbstractCorrespondent corr) {
        if (corr != null && corr.getKpp() != null) {
            corr.setKpp(null);
        }
    }
}
