/*
 * Fills a control with the next identifier for a table column. It calls "GetMaxID" with the table
 * and column names and writes the maximum plus one, or 1 when none comes back, into the control.
 * It always returns true.
 */
package ru.dorrara.fxpdoc.validator;

import java.util.Objects;
import java.util.function.Function;

import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.Controls;

public class MaxPlusReqValidator implements Function<Control, Boolean> {

    private final String table;
    private final String col;

    public MaxPlusReqValidator(String table, String col) {
        this.table = table;
        this.col = col;
    }

    @Override
    public Boolean apply(Control ctrl) {
        ParamMap pm = new ParamMap();
        pm.add("tab", table);
        pm.add("col", col);

        try {
            // A control with no controller fails here with a NullPointerException, which is
            // wrapped below.
            AbstractBaseController<?> controller = Objects.requireNonNull(Controls.getControllerFromControl(ctrl));
            pm.exec(controller, ParamMap.getPlsqlUrl(getClass()), "GetMaxID");
        } catch (Throwable ex) {
            // Any failure, checked or not, is rethrown unchecked, so the caller gets no false
            // result.
            throw new RuntimeException(ex);
        }

        Long id = pm.getLong("id");
        // A null id means the column has no values yet, so numbering starts at 1. An id of 41
        // gives 42.
        Controls.setValue(ctrl, id == null ? (long) 1 : id + 1);
        return true;
    }
}
