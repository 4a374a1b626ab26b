/*
 * Detail panel under the DSS table whose fields follow the current row of the adapter given to
 * init, which ViewDssController calls during its own init. It binds the date, bank, payer,
 * recipient and purpose fields. It also sets up the direction combo box with a display converter
 * and a browse action.
 */
package ru.dorrara.fxpdoc.man_aff;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class ViewDssLowerPaneController implements Initializable {

  @FXML
  private JInvTextField CTRNBNAMEA;
  @FXML
  private JInvTextField CTRNTEXT4;
  @FXML
  private JInvComboBoxSimple<String> CTRNDWAY;
  @FXML
  private JInvTextField CPAY_INN;
  @FXML
  private JInvTextField CPAY_KPP;
  @FXML
  private JInvTextField CPAY_NAME;
  @FXML
  private JInvTextField CREC_INN;
  @FXML
  private JInvTextField CREC_KPP;
  @FXML
  private JInvTextField CREC_NAME;
  @FXML
  private JInvTextField CTRNPURP;
  @FXML
  private JInvTextField DTRNCREATE;
  @FXML
  private JInvTextField DTRNVAL;
  @FXML
  private JInvTextField DTRNTRAN;
  
  @FXML
  private JInvTextField CD2PEDNO;
  @FXML
  private JInvLongField ID2PSETPORTIONNUM;
  @FXML
  private JInvTextField CD2PSTATECODE;
  
  /**
   * Left empty; binding has to wait for init, because the adapter comes from the parent form after
   * loading.
   */
  @Override
  public void initialize(URL location, ResourceBundle resources) {
    
  }

  /**
   * Привязка визуальных компонентов к набору данных
   *
   * @param dsfx
   * @throws Exception
   */
  public void init(DSFXAdapter<PDss> dsfx, JInvToolBar toolBar) throws Exception {
        
    // The three date fields are bound one per call.
    dsfx.bindControl(DTRNCREATE); dsfx.bindControl(DTRNVAL); dsfx.bindControl(DTRNTRAN);
    
    // The varargs form binds several controls in one call, the same as separate calls.
    dsfx.bindControl(CTRNBNAMEA, CD2PEDNO, CD2PSTATECODE, ID2PSETPORTIONNUM);
    dsfx.bindControl(CTRNTEXT4);
    dsfx.bindControl(CTRNDWAY);
    dsfx.bindControl(CPAY_INN);
    dsfx.bindControl(CPAY_KPP);
    dsfx.bindControl(CPAY_NAME);
    dsfx.bindControl(CREC_INN);
    dsfx.bindControl(CREC_KPP);
    dsfx.bindControl(CREC_NAME);
    dsfx.bindControl(CTRNPURP);

    // Applied after binding, so the direction codes in the combo box are shown through the PDocUtl
    // converter.
    PDocUtl.getDWayStringConverter().apply(CTRNDWAY);
    // Adds the browse action to the direction combo box.
    JInvBrowseAction.setOnAction(CTRNDWAY);
  }
  
}
