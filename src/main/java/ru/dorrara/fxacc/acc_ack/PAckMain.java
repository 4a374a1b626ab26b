package ru.dorrara.fxacc.acc_ack;

import java.util.HashMap;
import java.util.Map;

import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * Opens the technical card of an account.
 */
public final class PAckMain {

    /** Init properties of {@link ViewAckController}. */
    public static final String ACC = "ACC";
    public static final String CUR = "CUR";
    public static final String IDSMR = "IDSMR";
    public static final String MODE = "MODE";

    private PAckMain() {
    }

    /**
     * Shows the card of the account {@code acc}/{@code cur} of branch {@code idsmr} (any branch
     * when null). {@code mode} "view" shows it read-only, as every caller asks; {@code modal}: the
     * card holds its owner until it is closed.
     */
    public static void showAccAck(TaskContext tc, ViewContext vc, String acc, String cur, String idsmr, String mode, boolean modal) {
        // A null idsmr is stored as well. The card takes a null branch as any branch and shows the
        // row of the lowest IDSMR.
        Map<String, Object> p = new HashMap<>();
        p.put(ACC, acc);
        p.put(CUR, cur);
        p.put(IDSMR, idsmr);
        p.put(MODE, mode);
        // The parameter keys must match the ones ViewAckController reads in init.
        new FXFormLauncher<>(tc, vc, ViewAckController.class)
                .initProperties(p)
                .modal(modal)
                .show();
    }
}
