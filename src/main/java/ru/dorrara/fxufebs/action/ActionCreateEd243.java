package ru.dorrara.fxufebs.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие: запрос на уточнение реквизитов платежа (ED243). Opens the request dialog for the ED the pre-callback names; the
 * post callback gets the parameters once the dialog closed with OK.
 */
public class ActionCreateEd243 extends ActionBiComp<PCreateEd243, PCreateEd243> {

    public ActionCreateEd243() {
        super(new IconDescriptorBuilder(FontAwesome.fa_paper_plane_o, "").build(),
                AbstractBaseController.getResourceBundle(ActionCreateEd243.class).getString("TITLE"),
                new PCreateEd243());
        super.setDefaultHandler(this::defaultHandler);
    }

    public ActionCreateEd243(Consumer<PCreateEd243> preCallback) {
        // The pre-callback fills the parameters before the dialog opens, e.g. with the ED to ask
        // about.
        this();
        setActionPreCallback(preCallback);
    }

    private void defaultHandler(Event event) {
        new FXFormLauncher<>(tc, vc, EditEdRequestController.class)
                .dataObject(actObj)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
                .callback((ret, ctrl) -> {
                    // Cancel leaves the post callback uncalled; on OK the dialog has already
                    // written the ED, so nothing is made here.
                    if (ret == AbstractBaseController.FormReturnEnum.RET_OK && clbPost != null)
                        clbPost.accept(actObj);
                })
                .modal(true)
                .show();
    }
}
