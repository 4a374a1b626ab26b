/*
 * Sets up an action with an icon, a title from the resource bundle and a fresh parameter object,
 * and makes its default handler open the audit view of table "trn" as a modal form. When the
 * parameters hold a transaction id, its two parts become the view's primary keys; with none the
 * view gets no key. When the view closes, the post callback, if set, receives the same parameter
 * object.
 */
package ru.dorrara.fxaud.action;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fxpdoc.auview.PAuDataView;
import ru.dorrara.fxpdoc.auview.ViewAuActionController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие: аудит проводок. Opens the audit journal of the table TRN, for the transaction of the
 * parameters when one is given, else for all of them; the post callback gets the parameters.
 */
public class ActionAuditTrn extends ActionBiComp<ActionAuditTrnParam, ActionAuditTrnParam> {

    public ActionAuditTrn() {
        super(new IconDescriptorBuilder(FontAwesome.fa_user_secret, "info1").build(),
                AbstractBaseController.getResourceBundle(ActionAuditTrn.class).getString("TITLE"),
                new ActionAuditTrnParam());
        super.setDefaultHandler(this::defaultHandler);
    }

    public ActionAuditTrn(Consumer<ActionAuditTrnParam> preCallback) {
        this();
        // The pre callback can fill in the parameters, for example the transaction id, before the
        // default handler reads them.
        setActionPreCallback(preCallback);
    }

    private void defaultHandler(Event event) {
        PAuDataView p = new PAuDataView();
        p.setTableName("trn");
        if (actObj.getTrnId() != null) {
            // Objects.toString with a null default leaves a key part null instead of turning it
            // into the text "null".
            p.setPrimaryKey1(Objects.toString(actObj.getTrnId().getNum(), null));
            p.setPrimaryKey2(Objects.toString(actObj.getTrnId().getANum(), null));
        }
        new FXFormLauncher<>(tc, vc, ViewAuActionController.class)
                .dataObject(p)
                .callback((ret, ctrl) -> {
                    // The post callback runs however the view was closed; the result of the view
                    // is ignored.
                    if (clbPost != null)
                        clbPost.accept(actObj);
                })
                .modal(true)
                .show();
    }
}
