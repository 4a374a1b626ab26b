package ru.dorrara.fxufebs.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие: ответ на запрос об уточнении реквизитов (ED244). Opens the answer dialog for the mail or ED the pre-callback names; the
 * post callback gets the parameters once the dialog closed with OK.
 */
public class ActionCreateEd244 extends ActionBiComp<PCreateEd244, PCreateEd244> {

    public ActionCreateEd244() {
        super(new IconDescriptorBuilder(FontAwesome.fa_share_square_o, "").build(),
                AbstractBaseController.getResourceBundle(ActionCreateEd244.class).getString("TITLE"),
                new PCreateEd244());
        super.setDefaultHandler(this::defaultHandler);
    }

    public ActionCreateEd244(Consumer<PCreateEd244> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }

    private void defaultHandler(Event event) {
        // The same dialog as for ED243; it treats the parameters as an answer because they are a
        // PCreateEd244.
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
