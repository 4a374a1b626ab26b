/*
 * Pick list over PFilialAcc rows read from a remote view instead of the mapped table.
 * createDataSet builds the entity select and rewrites its source to reach that view, restricted to
 * IDSmr '1'. showChoiceList wraps this list in a PXAccObject and opens ViewXAccController in
 * choice mode. callFormResult then takes the value the form stored on that object.
 */
package ru.dorrara.fxpdoc.get_acc_lov;

import static ru.dorrara.fx.form.AbstractBaseController.FormModeEnum.VM_CHOICE;
import static ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum.RET_OK;

import java.util.function.BiConsumer;

import javafx.beans.property.ReadOnlyProperty;

import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.AbstractEntityLovBase;
import ru.dorrara.fx.form.lov.ILov;

public class PFilialAccLov extends AbstractEntityLovBase<PFilialAcc, String> {

  private final ReadOnlyProperty<String> mfo9;

  public PFilialAccLov(ReadOnlyProperty<String> mfo9) {
    super(PFilialAcc.class,"CACCACC");
    this.mfo9 = mfo9;
  }
  
  @Override
  public SQLDataSet<PFilialAcc> createDataSet() {
    SQLDataSet<PFilialAcc> ds = super.createDataSet();
    String sql = new EntitySelectBuilder(getEntityClass()).build();
    // Only the exact text V_ACC_OFFLINE is replaced; the "@" form is the Oracle database-link
    // reference to V_ACC_ONLINE.
    ds.setSQL(sql.replace("V_ACC_OFFLINE","V_ACC_ONLINE@FILIAL_33_LINK"));
    ds.setFilter("IDSmr='1'", true, true);
    return ds;
  }
  
  @Override
  public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> bc) {
    PXAccObject p = new PXAccObject(this, filterString, bc);
    new FXFormLauncher(getTaskContext(), vc, ViewXAccController.class).dialogMode(VM_CHOICE).dataObject(p).callback(this::callFormResult).modal(true).show();
  }

  private void callFormResult(FormReturnEnum ok, AbstractBaseController<PXAccObject> ctrl) {
    // The form's stored value is cast to PFilialAcc, so any other PAbstractXAcc subtype there
    // throws ClassCastException; the caller's callback, if given, runs for both outcomes.
    if (RET_OK == ok) this.setEntityValue((PFilialAcc) ctrl.getDataObject().getLovValue());
    if (ctrl.getDataObject().getPostShowCallBack() != null) ctrl.getDataObject().getPostShowCallBack().accept(RET_OK == ok, this);
  }  
}
