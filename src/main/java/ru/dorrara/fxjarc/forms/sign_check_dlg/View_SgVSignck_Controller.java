/*
 * Checks each signature of one transaction against a digest of the transaction's current row.
 * checkSignTrnRec opens the form modally with the transaction's two key parts. init computes the
 * current digest, lists each signature as valid when its stored digest equals it, and shows one
 * overall result. The result is that there is no such transaction, that it is unsigned, that all
 * its signatures are valid, or that at least one is not.
 */
package ru.dorrara.fxjarc.forms.sign_check_dlg;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxjarc.forms.TrnDigest;
import ru.dorrara.tc.TaskContext;

/**
 * Контроль подлинности подписей: the signatures of a transaction, each checked against the
 * transaction's row as it stands now ({@link TrnDigest}).
 */
public class View_SgVSignck_Controller extends JInvFXBrowserController {

    @FXML private Label RESULT;
    @FXML private JInvTable<PSgVSignck> SG_SIGN;

    /** Checks the signatures of the transaction {@code num}/{@code anum}; {@code cb} gets how the dialog was closed. */
    public static void checkSignTrnRec(TaskContext tc, ViewContext vc, Long num, Long anum,
            BiConsumer<AbstractBaseController.FormReturnEnum, View_SgVSignck_Controller> cb) {
        // The keys go into the init properties under "NUM" and "ANUM", which init reads back and
        // casts to Long.
        Map<String, Object> p = new HashMap<>();
        p.put("NUM", num);
        p.put("ANUM", anum);
        new FXFormLauncher<>(tc, vc, View_SgVSignck_Controller.class)
                .initProperties(p)
                .dialogMode(FormModeEnum.VM_SHOW)
                .callback((ret, ctrl) -> cb.accept(ret, (View_SgVSignck_Controller) ctrl))
                .modal(true)
                .show();
    }

    @Override
    protected void init() throws Exception {
        Object num = getInitParameter("NUM");
        Object anum = getInitParameter("ANUM");
        setTitle(String.format(getBundleString("VIEW.TITLE"), num, anum));
        // Null when the transaction no longer exists; then no CDIGEST equals it, so every
        // signature shows as invalid.
        String digest = TrnDigest.of(getTaskContext().getConnection(), (Long) num, (Long) anum);

        XXIDataSet<PSgVSignck> ds = new XXIDataSet<>(getTaskContext(), PSgVSignck.class);
        // The status texts come from the bundle as parameters, so the query returns the wording
        // shown in the table.
        ds.setSQL("SELECT CUSER, DSIGN, CASE WHEN CDIGEST = ? THEN ? ELSE ? END CSTATUS FROM SG_SIGN WHERE ITRNNUM = ? AND ITRNANUM = ?");
        ds.setParameter(0, digest);
        ds.setParameter(1, getBundleString("STATUS.VALID"));
        ds.setParameter(2, getBundleString("STATUS.INVALID"));
        ds.setParameter(3, num);
        ds.setParameter(4, anum);
        ds.setOrderBy("DSIGN");
        DSFXAdapter.bind(ds, SG_SIGN);
        // The query runs here rather than through the table, because the count below needs the
        // rows already loaded.
        ds.executeQuery();

        // Valid rows are counted by comparing each status with the same bundle text passed to the
        // query.
        long valid = ds.getRows().stream().filter(r -> getBundleString("STATUS.VALID").equals(r.getCSTATUS())).count();
        // The checks run in order: a missing transaction wins over everything else, then no
        // signatures, then all valid. With 3 signatures and 2 valid, the result is the invalid
        // one.
        RESULT.setText(digest == null ? getBundleString("RESULT.NO_TRN")
                : ds.getRows().isEmpty() ? getBundleString("RESULT.NOT_SIGNED")
                : valid == ds.getRows().size() ? getBundleString("RESULT.VALID")
                : getBundleString("RESULT.INVALID"));
    }
}
