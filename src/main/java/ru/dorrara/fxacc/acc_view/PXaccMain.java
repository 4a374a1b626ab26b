package ru.dorrara.fxacc.acc_view;

import java.util.Map;
import java.util.function.Consumer;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * Opens the list of accounts.
 */
public final class PXaccMain {

    /** Init properties of {@link ViewXaccController}: an SQL condition on XACC and a customer number. */
    public static final String P_WHERE = "p_where";
    /**
     * ViewXaccController reads these keys. P_WHERE is pasted into the SQL as text, while CUSTOMER
     * is bound as a parameter.
     */
    public static final String CUSTOMER = "customer";

    private PXaccMain() {
    }

    /**
     * Shows the accounts that meet {@code pm}'s {@code p_where} and belong to its {@code customer}
     * (each when given); {@code onClose} gets how the list was closed.
     */
    public static void showViewXacc(ViewContext vc, TaskContext tc, Map<String, Object> pm, Consumer<AbstractBaseController.FormReturnEnum> onClose) {
        new FXFormLauncher<>(tc, vc, ViewXaccController.class)
                .initProperties(pm)
                .callback((ret, ctrl) -> {
                    // onClose may be null. The controller handed to the callback is not used.
                    if (onClose != null)
                        onClose.accept(ret);
                })
                .modal(true)
                .show();
    }
}
