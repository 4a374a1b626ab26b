/*
 * Pick list over PXAcc rows using the default dataset built from the entity mapping.
 * showChoiceList packs this list, the filter text and the caller's callback into a PXAccObject and
 * opens ViewXAccController modally in choice mode. callFormResult reads back the row that form
 * stored on that object and makes it the list's value.
 */
package ru.dorrara.fxpdoc.get_acc_lov;

import static ru.dorrara.fx.form.AbstractBaseController.FormModeEnum.VM_CHOICE;
import static ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum.RET_OK;

import java.util.function.BiConsumer;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.AbstractEntityLovBase;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.tc.TaskContext;

public class PXAccLov extends AbstractEntityLovBase<PXAcc, String> {
  
  public PXAccLov() {
    super(PXAcc.class,"CACCACC");
  }

  /**
   * Lets the list run without a bound control by supplying the task context that FXFormLauncher
   * needs.
   */
  public PXAccLov(TaskContext tc) {
    this();
    setTaskContext(tc);
  }
  
  @Override
  public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> bc) {
    PXAccObject p = new PXAccObject(this, filterString, bc);
    new FXFormLauncher(getTaskContext(), vc, ViewXAccController.class).dialogMode(VM_CHOICE).dataObject(p).callback(this::callFormResult).modal(true).show();
  }

  private void callFormResult(FormReturnEnum ok, AbstractBaseController<PXAccObject> ctrl) {
    // The stored value must be a PXAcc, or the cast throws; the callback still runs whether or not
    // a row was chosen.
    if (RET_OK == ok) this.setEntityValue((PXAcc) ctrl.getDataObject().getLovValue());
    if (ctrl.getDataObject().getPostShowCallBack() != null) ctrl.getDataObject().getPostShowCallBack().accept(RET_OK == ok, this);
  }  
}
