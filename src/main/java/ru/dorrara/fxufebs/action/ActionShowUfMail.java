package ru.dorrara.fxufebs.action;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fxufebs.pojo.PUfMail;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие: просмотр письма. Opens the view of the mail whose id is set in the parameters; the
 * post callback gets them once it is closed.
 */
public class ActionShowUfMail extends ActionBiComp<PUfMail, PUfMail> {

    public ActionShowUfMail() {
        super(new IconDescriptorBuilder(FontAwesome.fa_envelope_o, "mapif1l").build(),
                AbstractBaseController.getResourceBundle(ActionShowUfMail.class).getString("TITLE"),
                new PUfMail());
        super.setDefaultHandler(this::defaultHandler);
    }

    private void defaultHandler(Event event) {
        // The parameters themselves are the view's data, so the mail id must be set in them first.
        new FXFormLauncher<>(tc, vc, ViewUfMailController.class)
                .dataObject(actObj)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_SHOW)
                .callback((ret, ctrl) -> {
                    // Runs however the view was closed, since it only shows the mail.
                    if (clbPost != null)
                        clbPost.accept(actObj);
                })
                .modal(true)
                .show();
    }
}
