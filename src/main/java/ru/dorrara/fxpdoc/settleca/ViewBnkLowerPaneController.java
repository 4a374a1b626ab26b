/*
 * Fills the lower pane of the bank form: it binds the originator and counterparty fields to the
 * dataset and switches between correspondent and client fields through CORR_OR_CLI. For client
 * mode, CorrOrCliPresenter fetches client attributes through the CalcClientAttr call, caches them
 * on the row, shows them in the _1 fields and highlights matching originator fields. The presenter
 * runs for new current records of the dataset, and again at runtime when CORR_OR_CLI changes.
 */
package ru.dorrara.fxpdoc.settleca;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.bicomp.util.WhenNewRecordInstance;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.LifeCycleStateEnum;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class ViewBnkLowerPaneController implements Initializable {
  @FXML
  private JInvTextField IBNKINNO;
  @FXML
  private JInvTextField CBNKKPPO;
  @FXML
  private JInvTextField CBNKNAMEO;
  @FXML
  private JInvTextField IBNKINNA;
  @FXML
  private JInvTextField IBNKINNA_1;
  @FXML
  private JInvTextField CBNKKPPA;
  @FXML
  private JInvTextField CBNKKPPA_1;
  @FXML
  private JInvTextField CBNKNAMEA;
  @FXML
  private JInvTextField DBNKVAL;
  @FXML
  private JInvTextArea CBNKPURP;
  @FXML
  private JInvLongField IACCOTD;
  @FXML
  private JInvComboBoxSimple<String> CBNKDWAY;
  @FXML
  private JInvComboBoxSimple<String> CBNKNAMEA_1;
  @FXML
  private JInvComboBoxSimple<CorrOrCliEnum> CORR_OR_CLI;

  /**
   * Created in init and shared by the dataset hook and the CORR_OR_CLI recalculation in afterInit,
   * so init must run first.
   */
  private CorrOrCliPresenter corrOrCliPresenter;

  @Override
  public void initialize(URL location, ResourceBundle resources) {
  }

  protected ViewBnkController getController() {
    return (ViewBnkController) Controls.getControllerFromControl(CORR_OR_CLI);
  }

  private void initDWay() {
    PDocUtl.getDWayStringConverter().apply(CBNKDWAY);
    JInvBrowseAction.setOnAction(CBNKDWAY);
    // The combo width is known only after layout, so the column's maximum width is capped to it on
    // a later pulse.
    Platform.runLater(() -> {//отложенно к инициализации модулей JavaFX
      GridPane gp = (GridPane) ParentUtil.getParent(CBNKDWAY, GridPane.class);
      ColumnConstraints cc = gp.getColumnConstraints().get(GridPane.getColumnIndex(CBNKDWAY));//констрейнт этой колонки
      cc.setMaxWidth(CBNKDWAY.getWidth());
    });
  }

  private void initBnkXxxA_1() {
    CBNKNAMEA_1.getEditor().setEditable(false);
    // DISPLAY
    BooleanBinding client = Bindings.equal(CORR_OR_CLI.valueProperty(), CorrOrCliEnum.CLIENT);
    BooleanBinding corr = Bindings.equal(CORR_OR_CLI.valueProperty(), CorrOrCliEnum.CORR);
    // С2 = Клиент
    IBNKINNA_1.visibleProperty().bind(client);
    CBNKKPPA_1.visibleProperty().bind(client);
    CBNKNAMEA_1.visibleProperty().bind(client);
    // N2 = Корсчет
    IBNKINNA.visibleProperty().bind(corr);
    CBNKKPPA.visibleProperty().bind(corr);
    CBNKNAMEA.visibleProperty().bind(corr);
  }

  public void init(DSFXAdapter<PBnk> dsfx) {
    dsfx.bindControl(IBNKINNO, CBNKKPPO, CBNKNAMEO);
    dsfx.bindControl(IBNKINNA, CBNKKPPA, CBNKNAMEA);
    dsfx.bindControl(DBNKVAL, CBNKPURP, IACCOTD, CBNKDWAY);
    CORR_OR_CLI.getItems().addAll(CorrOrCliEnum.values());
    initBnkXxxA_1();
    initDWay();
    corrOrCliPresenter = new CorrOrCliPresenter();
    // Registers the presenter with the dataset so it is called with the empty flag and the current
    // row.
    WhenNewRecordInstance.create(dsfx.getDataSet(), corrOrCliPresenter);
  }

  protected void afterInit() {
    XXIDataSet<PBnk> ds = getController().dsV_XBNK_NEW;
    getController().getValidMan().bindControls2Calculator((v, c) -> {
      if (getController().getLifeCycleState() == LifeCycleStateEnum.RUNTIME) {
        // Re-runs the presenter for the current row, then returns focus to the table.
        corrOrCliPresenter.accept(ds.isEmpty(), ds.getCurrentRow());
        getController().V_XBNK_NEW.requestFocus();
      }
    }, CORR_OR_CLI);
  }

  /**
   * Decides per row whether client attributes are shown. An empty set, a null row, CORR mode,
   * TRANSIT, or a CACCCUSBAN that is null or "?" all clear the fields; in every other case the
   * attributes are displayed.
   */
  private class CorrOrCliPresenter implements BiConsumer<Boolean, PBnk> {
    private static final String STYLE_COMPARE_OK = "-fx-control-inner-background: #8FD0CA;";//tiffany
    private static final String STYLE_EMPTY = "";

    @Override
    public void accept(Boolean empty, PBnk p) {
      if (empty || p == null) {
        clear();
      } else {
        CorrOrCliEnum coc = (CorrOrCliEnum) Controls.getValue(CORR_OR_CLI);
        if (coc == CorrOrCliEnum.CORR) {
          clear();
          return;
        }
        PartEnum part = ViewBnkLowerPaneController.this.getController().getPart();
        if (part==PartEnum.TRANSIT || p.getCACCCUSBAN() == null || "?".equals(p.getCACCCUSBAN()) ) {
          clear();
        } else {
          // Attributes are computed once per row and stored on it, so later visits to the same row
          // skip the CalcClientAttr call.
          PBnkClientAttr ca = p.getClientAttr();
          if (ca == null) {
            ca = calcClientAttr(p);
            p.setClientAttr(ca);
          }
          // The name combo lists the synonyms, and each originator field is highlighted only when
          // its compare flag is true.
          CBNKNAMEA_1.getItems().setAll(ca.getSynName());
          IBNKINNO.setStyle(ca.isCompareInn() ? STYLE_COMPARE_OK : STYLE_EMPTY);
          CBNKKPPO.setStyle(ca.isCompareKpp() ? STYLE_COMPARE_OK : STYLE_EMPTY);
          CBNKNAMEO.setStyle(ca.isCompareName() ? STYLE_COMPARE_OK : STYLE_EMPTY);
          Controls.setValue(IBNKINNA_1, ca.getInn());
          Controls.setValue(CBNKKPPA_1, ca.getKpp());
          Controls.setValue(CBNKNAMEA_1, ca.getName());
        }
      }
    }

    private void clear() {
      Controls.setValue(IBNKINNA_1, null);
      Controls.setValue(CBNKKPPA_1, null);
      Controls.setValue(CBNKNAMEA_1, null);
      CBNKNAMEA_1.getItems().clear();
      // Also resets the highlight on the originator fields, so no styling from the previous row
      // remains.
      clearVA();
    }

    private void clearVA() {
      IBNKINNO.setStyle(STYLE_EMPTY);
      CBNKKPPO.setStyle(STYLE_EMPTY);
      CBNKNAMEO.setStyle(STYLE_EMPTY);
    }

    /**
     * Sends seven values of the row to CalcClientAttr and maps the output to PBnkClientAttr. A
     * SQLExpressionException is rethrown unchecked, so it propagates out of accept and no
     * attributes are cached.
     */
    private PBnkClientAttr calcClientAttr(PBnk p) {
      ParamMap pm = new ParamMap();
      pm.add("AccCusBan", p.getCACCCUSBAN());
      pm.add("BnkAccO", p.getCBNKACCO());
      pm.add("BnkOriginalAccO", p.getCBNKORIGINALACCO());
      pm.add("BnkID", p.getIBNKID());
      pm.add("BnkInnO", p.getIBNKINNO());
      pm.add("BnkNameO", p.getCBNKNAMEO());
      pm.add("BnkCur", p.getCBNKCUR());
      try {
        pm.exec(ViewBnkLowerPaneController.this.getController(), "CalcClientAttr");
        return (PBnkClientAttr) pm.getPojo(PBnkClientAttr.class);
      } catch (SQLExpressionException ex) {
        throw new RuntimeException(ex);
      }
    }
  }
}
