/*
 * Backs the menu of other documents for the operation list, whose one item prints report type
 * 200999 through ActionPrint, using the view controller as the action context.
 */
package ru.dorrara.fxpdoc.operlist;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ContextMenu;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvMenu;

/**
 * Контроллер меню прочих документов
 */
public class MenuOtherDocController implements Initializable {
  @FXML
  private JInvMenu root;

  public MenuOtherDocController() {

  }

  @Override
  public void initialize(URL location, ResourceBundle resources) {

  }

  public JInvMenu getRoot() {
    return root;
  }
  
  private ViewTrnController getController() {
    // Finds the controller through the owner node of the parent popup, so it works only while this
    // menu sits in a context menu owned by a control of the view.
    ContextMenu cm = root.getParentPopup();
    return (ViewTrnController) Controls.getControllerFromControl(cm.getOwnerNode());
  }

  @FXML
  void onAP_200999(ActionEvent ev) {
    ActionPrint ap = new ActionPrint();
    ap.setActionContext(getController());
    ((ApReport) ap.getActionObject()).setTypeId(200999);
    ap.handle(ev);
  }
}
