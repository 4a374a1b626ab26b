package ru.dorrara.bicomp.control.fxcglistpane;

import java.util.List;

import ru.dorrara.bicomp.control.AbstractListPane;
import ru.dorrara.bicomp.pojo.ts.ICatNum;
import ru.dorrara.bicomp.pojo.ts.PCatNum;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.controls.Controls;

/**
 * The category and group pairs of a document being edited: a table of the pairs with their
 * names; a pair is added in the {@link CGChoicePaneController} dialog.
 */
public class FXCGListPane extends AbstractListPane<Pcg> {

    public FXCGListPane() {
        addColumn("Категория", Pcg::getIOBGCAT, 80);
        addColumn("Наименование категории", Pcg::getCOBCNAME, 200);
        addColumn("Группа", Pcg::getIOBGNUM, 80);
        addColumn("Наименование группы", Pcg::getCOBGNAME, 200);
    }

    @Override
    protected void askItem() {
        // Each pair starts as a new Pcg in insert mode.
        new FXFormLauncher<Pcg>(Controls.getControllerFromControl(this), CGChoicePaneController.class)
                .dataObject(new Pcg())
                .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
                .<Pcg>callback((ok, ctrl) -> {
                    // Only OK adds the pair; cancel adds nothing.
                    if (ok == AbstractBaseController.FormReturnEnum.RET_OK)
                        addItem(ctrl.getDataObject());
                })
                .modal(true)
                .show();
    }

    /** The pairs as a block's table parameter. */
    public List<PCatNum> toTabCatNum() {
        return ICatNum.toTabCatNum(getListItem());
    }
}
