/*
 * Detail pane under the DRR table. init binds each of its text fields, text area and combo box to
 * the main form's DSFXAdapter so they show the current row. It then applies the DWay string
 * converter and browse action to CTRNDWAY and passes the adapter and toolbar on to the nested dept
 * info controller. initialize does nothing, so the pane stays unbound until ViewDrrController
 * calls init.
 */
package ru.dorrara.fxpdoc.man_rout;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.control.ViewDeptInfoController;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class ViewDrrLowerPaneController implements Initializable
{
   @FXML
   private JInvTextField                         CTRNBNAMEA;
   
   @FXML
   private JInvTextField                         CTRNTEXT4;
   
   @FXML
   private JInvComboBoxSimple<String>            CTRNDWAY;
    
   @FXML
   private JInvTextField                         CTRNCLIENT_INN;
   
   @FXML
   private JInvTextField                         CTRNCLIENT_KPP;
   
   @FXML
   private JInvTextField                         CTRNCLIENT_NAME;
   
   @FXML
   private JInvTextField                         CTRNINNA;
   
   @FXML
   private JInvTextField                         CTRNKPPA;
   
   @FXML
   private JInvTextField                         CTRNOWNA;
   
   @FXML
   private JInvTextArea                          CTRNPURP;

   @FXML
   private JInvTextField                         DTRNCREATE;
   
   @FXML
   private JInvTextField                         DTRNVAL;
   
   /**
    * Injected from an included FXML by the fx:id-plus-Controller rule; init gives it the same
    * adapter.
    */
   @FXML
   private ViewDeptInfoController                deptInfoController;

   /**
    * Empty because binding needs the adapter, which arrives only with init.
    */
   @Override
   public void initialize(URL location, ResourceBundle resources) { }

   public void init(DSFXAdapter<PDrr> dsfx, JInvToolBar toolBar) throws Exception
   {
      dsfx.bindControl(DTRNCREATE);
      dsfx.bindControl(DTRNVAL);
      dsfx.bindControl(CTRNBNAMEA);
      dsfx.bindControl(CTRNTEXT4);
      dsfx.bindControl(CTRNDWAY);
      dsfx.bindControl(CTRNCLIENT_INN);
      dsfx.bindControl(CTRNCLIENT_KPP);
      dsfx.bindControl(CTRNCLIENT_NAME);
      dsfx.bindControl(CTRNINNA);
      dsfx.bindControl(CTRNKPPA);
      dsfx.bindControl(CTRNOWNA);
      dsfx.bindControl(CTRNPURP);
      
      // Sets how CTRNDWAY's String values are shown; ViewDrrController colours MTRNSUM by the same
      // field when it is "S".
      PDocUtl.getDWayStringConverter().apply(CTRNDWAY);

      JInvBrowseAction.setOnAction(CTRNDWAY);
      
      deptInfoController.init(dsfx, toolBar);
   }

}
