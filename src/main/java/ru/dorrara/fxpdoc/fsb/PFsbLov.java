/*
 * Lookup for PFsb values. showChoiceList stores the caller's callback and opens ViewFsbController
 * modally in choice mode, passing the filter string and the lookup itself as init properties. When
 * that form closes, callFormResult copies the returned row into the lookup on OK and then reports
 * the outcome to the stored callback. A second showChoiceList before the first form returns
 * overwrites the stored callback.
 */
package ru.dorrara.fxpdoc.fsb;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.AbstractEntityLovBase;
import ru.dorrara.fx.form.lov.ILov;

/**
 * LOV для таблицы FSB
 */
public class PFsbLov extends AbstractEntityLovBase<PFsb, java.lang.String> {

    /**
     * Callback from the latest showChoiceList call, kept until callFormResult runs.
     */
    private BiConsumer<Boolean, ILov<java.lang.String>> showChoiceListCallback;

    public PFsbLov() {
        super(PFsb.class);
    }

    @Override
    public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> bc) {
        showChoiceListCallback = bc;
        Map<String, Object> p = new HashMap<>();
        p.put(LOV_FILTER_STRING, filterString);
        // ViewFsbController reads this entry to get the lookup's dataset, order, filter and value
        // column.
        p.put(LOV_OBJECT, this);
        new FXFormLauncher(getTaskContext(), vc, ViewFsbController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_CHOICE)
                .initProperties(p)
                .callback(this::callFormResult)
                .modal(true)
                .show();
    }

    private void callFormResult(AbstractBaseController.FormReturnEnum ok, AbstractBaseController<PFsb> ctrl) {
        if (AbstractBaseController.FormReturnEnum.RET_OK == ok) {
            // setEntityValue runs only on OK, so a cancelled dialog leaves the lookup's value as
            // it was.
            setEntityValue(ctrl.getDataObject());
        }
        // The callback runs on cancel too, receiving false together with this lookup.
        if (showChoiceListCallback != null)
            showChoiceListCallback.accept(AbstractBaseController.FormReturnEnum.RET_OK == ok, this);
    }

    public static final String LOV_FILTER_STRING = "LOV_FILTER_STRING";
    public static final String LOV_OBJECT = "LOV_OBJECT";
}
