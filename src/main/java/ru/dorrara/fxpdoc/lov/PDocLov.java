/*
 * Static factories that return preconfigured JInvEntityLov instances for several lookup entities.
 * Most take an optional control reference and, when it is not null, bind it to a display field of
 * the chosen row, such as a name or description; a null argument gives the list without that
 * binding. forSop ties its list to a Long value supplied by a field, and forBse feeds one type
 * code to every query parameter.
 */
package ru.dorrara.fxpdoc.lov;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

import ru.dorrara.bicomp.pojo.PTop;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.ParametersByIndex;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fxpdoc.bases.PBse;
import ru.dorrara.fxpdoc.bases.PBseLov;

public class PDocLov {
    /**
     * The list is sorted by the entity's id order and skips the filter string; the binding casts
     * the chosen row to PTop to read its name.
     */
    public static JInvEntityLov<PXTop, Long> forTop(Object top_name) {
        JInvEntityLov<PXTop, Long> lov = new JInvEntityLov(PXTop.class);
        lov.setChoiceOrderBy(PojoUtil.getOrderById(lov.getEntityClass()));
        lov.setSkipFilterString(true);
        if (top_name != null) {
            lov.bindControl(top_name, given0 -> ((PTop)given0).getCTOPNAME());
        }

        return lov;
    }

    public static JInvEntityLov<PSop, Long> forSop(Node top, Object sop_name) {
        // Only a JInvLongField supplies the Long value property the other overload needs, so any
        // other node, including null, raises a RuntimeException.
        if (!(top instanceof JInvLongField)) {
            throw new RuntimeException("Required JInvLongField, actual: " + top);
        }

        return forSop(((JInvLongField)top).valueProperty(), sop_name);
    }

    public static JInvEntityLov<PSop, Long> forSop(ObservableValue<Long> top, Object sop_name) {
        PSopLov lov = new PSopLov(top);
        if (sop_name != null) {
            lov.bindControl(sop_name, given0 -> ((ru.dorrara.bicomp.pojo.PSop)given0).getCSOPNAME());
        }

        return lov;
    }

    public static JInvEntityLov<PDnvVo, String> forVo(Object vo_descr) {
        JInvEntityLov<PDnvVo, String> lov = new JInvEntityLov<>(PDnvVo.class);
        lov.setSkipFilterString(true);
        if (vo_descr != null) {
            lov.bindControl(vo_descr, PDnvVo::getCDESCRIPTION);
        }

        return lov;
    }

    public static JInvEntityLov<PPri, Long> forPriority(Object denom) {
        JInvEntityLov<PPri, Long> lov = new JInvEntityLov(PPri.class);
        lov.setSkipFilterString(true);
        if (denom != null) {
            lov.bindControl(denom, PPri::getCPRIDENOM);
        }

        return lov;
    }

    public static JInvEntityLov<PSkp, String> forSkp(Object name) {
        JInvEntityLov<PSkp, String> lov = new JInvEntityLov(PSkp.class);
        // Only rows with cSkpStat '1' are offered, sorted by the entity's id order.
        lov.setChoiceFilter("cSkpStat='1'", true);
        lov.setChoiceOrderBy(PojoUtil.getOrderById(lov.getEntityClass()));
        if (name != null) {
            lov.bindControl(name, PSkp::getCSKPNAME);
        }

        return lov;
    }

    public static JInvEntityLov<PBse, String> forBse(String bseType) {
        JInvEntityLov<PBse, String> lov = new PBseLov();
        // The parameter source returns bseType for every index, so each parameter of the PBseLov
        // query gets the same value.
        lov.setParameters((ParametersByIndex) i -> bseType);
        return lov;
    }
}
