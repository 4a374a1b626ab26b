/*
 * Drives the account, part, date and portion filter of the ViewBnkController form and rebuilds the
 * bank dataset's where clause from those values. init must run before afterInit: it installs the
 * parameter source, fills PART and sets up the account list of values. afterInit wires visibility
 * and the recalculations that switch row class and refresh the data. callFirstUserAction opens
 * account selection once the form is shown. WhereBnkParameters reads every SQL parameter from the
 * form entity.
 */
package ru.dorrara.fxpdoc.settleca;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.stringconverter.IDatabaseEnum;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.LifeCycleStateEnum;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.utils.U;

public class ViewBnkCorAccController implements Initializable {
  @FXML
  private JInvButton BTN_CORACC;
  @FXML
  protected JInvComboBoxSimple<PartEnum> PART;
  @FXML
  protected JInvTextFieldAccountNum CORACC;
  @FXML
  protected JInvCalendar DATE;
  @FXML
  protected JInvLongField PORTION;

  @Override
  public void initialize(URL location, ResourceBundle resources) {
  }

  /**
   * Looks up the owning controller through the CORACC control on every call instead of caching it.
   */
  protected ViewBnkController getController() {
    return (ViewBnkController) Controls.getControllerFromControl(CORACC);
  }

  /**
   * The query placeholders are resolved by WhereBnkParameters from the form entity. The LOV query
   * variant depends on whether the user is a multi-branch user, and choosing an account also fills
   * DATE, CORCUR and IDSMR from the chosen row.
   */
  public void init(DSFXAdapter<PBnk> dsfx) {
    dsfx.getDataSet().setCallbackParameters(new WhereBnkParameters());
    PART.getItems().addAll(PartEnum.values());

    boolean mf = getController().options.is_MultiBranchUser();
    CorAccLov<PCorAccNew> lov = new CorAccLov<>(PCorAccNew.class,
            mf ? PCorAcc.QueryNameEnum.RG_CORACCS_MF : PCorAcc.QueryNameEnum.RG_CORACCS);
    CORACC.setLOV(lov, false);
    lov.bindControl(DATE, p -> p.getDPOTDEBARKAT());
    lov.bindProperty(getController().getFXEntity().getProperty("CORCUR"), p -> p.getCMCACUR());
    lov.bindProperty(getController().getFXEntity().getProperty("IDSMR"), p -> p.getIDSMR());

    // The button opens its own account list with the same query choice. A pick writes the account,
    // currency and IDSMR, rebuilds the where clause and refreshes the data.
    BTN_CORACC.setOnAction(new CorAccLov.ShowLovHandler(mf ? PCorAcc.QueryNameEnum.RG_CORACCS_MF : PCorAcc.QueryNameEnum.RG_CORACCS,
            p -> {
              Controls.setValue(CORACC, p.getCMCAACC());
              getController().getFXEntity().setValue("CORCUR", p.getCMCACUR());
              getController().getFXEntity().setValue("IDSMR", p.getIDSMR());
              resetBnkWhere();
              getController().doRefresh(true);
            })
    );
  }

  protected void afterInit() {
    PORTION.getLOV().setParameters(new WhereBnkParameters());
    PORTION.getLabel().visibleProperty().bind(PORTION.visibleProperty());
    // PORTION and its label are shown only for DEBET, CREDIT and TRANSIT, and are recomputed
    // whenever the entity's PART property changes.
    PORTION.visibleProperty().bind(Bindings.createBooleanBinding(
            () -> U.in(getController().getPart(), PartEnum.DEBET, PartEnum.CREDIT, PartEnum.TRANSIT),
            getController().getFXEntity().getProperty("PART")));

    // LORO and NOSTRO rows load as PBnkTrn, and other parts load as PBnk. For example, switching
    // DEBET to LORO changes the class, so the dataset is cleared before setRowClass and no
    // old-class rows remain. Switching LORO to NOSTRO keeps PBnkTrn and leaves the data untouched.
    getController().getValidMan().bindControls2Calculator((v, c) -> {
      PartEnum part = (PartEnum) Controls.getValue(PART);
      Class<? extends PBnk> rc = (part == PartEnum.LORO || part == PartEnum.NOSTRO ? PBnkTrn.class : PBnk.class);
      XXIDataSet<PBnk> ds = getController().dsV_XBNK_NEW;
      if (ds.getRowClass() != rc) {
        ds.clear();
        ds.setRowClass(rc);
      }
    }, PART);

    getController().getValidMan().bindControls2Calculator((v, c) -> {
      // Only at RUNTIME, so values set while the form is still being built do not trigger a
      // refresh.
      if (getController().getLifeCycleState() == LifeCycleStateEnum.RUNTIME) {
        resetBnkWhere();
        getController().doRefresh(true);
      }
    }, DATE, PORTION, PART);
  }

  protected void callFirstUserAction() {
    // Deferred so the account dialog opens after the form has been shown.
    Platform.runLater(new FirstUserAction());
  }

  private void resetBnkWhere() {
    XXIDataSet<PBnk> ds = getController().dsV_XBNK_NEW;
    // Starts from the part condition. The id filter and the POT filter below are passed with the
    // true flag on top of it.
    ds.setWherePredicat("cBNKdc = :PART");

    if (((PShowSettleca) getController().getDataObject()).getId() != null) {
      // The document id is formatted straight into the SQL text with %d rather than bound as a
      // parameter.
      ds.setWherePredicat(String.format("iBnkID = %d", ((PShowSettleca) getController().getDataObject()).getId()), true);
    }
    PartEnum part = (PartEnum) Controls.getValue(PART);
    if (part != PartEnum.LORO && part != PartEnum.NOSTRO) {//для лоро/ностро отбор по POT не применяется
      // Example: with DATE set and PORTION empty, the result is "EXISTS (SELECT NULL FROM POT
      // WHERE cPotCorAcc = :CORACC AND cPotCur = :CORCUR AND dPotDebarkat = :DATE AND iPotID =
      // iBnkPortionID)".
      StringBuilder where = new StringBuilder("EXISTS (SELECT NULL FROM POT WHERE cPotCorAcc = :CORACC AND cPotCur = :CORCUR");
      LocalDate date = (LocalDate) Controls.getValue(DATE);
      if (date != null) where.append(" AND dPotDebarkat = :DATE");
      Long portion = (Long) Controls.getValue(PORTION);
      if (portion != null) where.append(" AND iPotPortion = :PORTION");
      where.append(" AND iPotID = iBnkPortionID)");
      ds.setWherePredicat(where.toString(), true);
    }
  }

  //  вспомогательные классы ///////////////////////////////////////////////////////////////////////////////////////

  /**
   * Действия перед отображением формы + когда все контролы инициализированы
   */
  class FirstUserAction implements Runnable {
    @Override
    public void run() {
      // вызвать окно для выбора счета
      CORACC.showLOV(this::accept);
    }

    /**
     * A successful pick needs no action. On cancel, DATE is filled with the current date if empty,
     * and the button's account list is opened through fire().
     */
    public void accept(Boolean ok, ILov<?> lov) {
      // если счет не выбран, подставить текущую дату и открыть выбор счета
      if (!ok) {
        // Дата
        if (Controls.getValue(ViewBnkCorAccController.this.DATE) == null)
          Controls.setValue(ViewBnkCorAccController.this.DATE, getController().options.getCurrentDate());
        BTN_CORACC.fire();
      }
    }
  }

  /**
   * Класс для передачи в Lov-окна для мест где используется SQL Expression
   */
  class WhereBnkParameters implements ParametersByName {
    @Override
    public Object getParameter(String parameterName) {
      // Enum values are replaced by their database code; for example, a PART of CREDIT is passed
      // to SQL as "К".
      Object val = getController().getFXEntity().getValue(parameterName);
      if (val instanceof IDatabaseEnum)
        return ((IDatabaseEnum) val).getDatabaseValue();
      return val;
    }
  }
}
