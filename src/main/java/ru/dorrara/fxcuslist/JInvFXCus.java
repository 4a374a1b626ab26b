package ru.dorrara.fxcuslist;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxcus.cusugrp.ViewCusUGrpController;
import ru.dorrara.tc.TaskContext;

/**
 * The list of customers of the program: the customer list form over the customers that meet the
 * condition {@code p_where}.
 */
public final class JInvFXCus {

    /** The condition on the customers (VCUS) listed. */
    public static final String P_WHERE = "p_where";

    /**
     * Not to be instantiated. Only the static method is meant for use.
     */
    private JInvFXCus() {
    }

    /** Shows the customers that meet {@code pm}'s {@code p_where} (all when not given); {@code onClose} gets how the list was closed. */
    public static void cusList(ViewContext vc, TaskContext tc, Map<String, Object> pm, Consumer<AbstractBaseController.FormReturnEnum> onClose) {
        Map<String, Object> p = new HashMap<>();
        // Only p_where is passed on, renamed to the form's PWHERE key. Other entries of pm are
        // ignored.
        if (pm.get(P_WHERE) != null)
            p.put(ViewCusUGrpController.PWHERE, pm.get(P_WHERE));
        new FXFormLauncher<>(tc, vc, ViewCusUGrpController.class)
                .initProperties(p)
                .callback((ret, ctrl) -> {
                    // onClose is optional. It gets only how the list was closed, not the chosen
                    // customer.
                    if (onClose != null)
                        onClose.accept(ret);
                })
                .modal(true)
                .show();
    }
}
