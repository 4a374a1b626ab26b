/*
 * Runs category-group actions for the operation-list view from an options menu button: mark or
 * unmark, and bind or unbind. Each handler first checks the table (any rows for mark and unmark,
 * marked rows for bind and unbind) and then opens a category-group choice list. It then builds a
 * ParamMap with the action, category, group number, marker id and source table. It sends that to a
 * named server procedure through execParallel, and showCatGrpResult reports the message and
 * refreshes the view. Every step looks up the owning ViewTrnController from root rather than
 * keeping a reference.
 */
package ru.dorrara.fxpdoc.operlist;

import java.net.URL;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.control.fxcglistpane.IPcg;
import ru.dorrara.bicomp.lov.CatGrpLov;
import ru.dorrara.bicomp.pojo.ts.ITrnAttr;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvMenuButton;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;

public class MenuOptionsController implements Initializable {
  @FXML
  private JInvMenuButton root;

  private ResourceBundle bndl;

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    // The bundle must be stored before getBundleString is called, because the tooltip on the
    // following lines reads from it.
    bndl = rb;
    root.setGraphic(IconFactory.getLabel(FontAwesome.fa_cogs));
    root.setToolTipText(getBundleString("OPTIONS"));
  }

  public JInvMenuButton getRoot() {
    return root;
  }

  private String getBundleString(String key) {
    return bndl.getString(key);
  }

  /**
   * Looks up the controller from root on every call. The cast throws ClassCastException if root is
   * attached to a controller of another type.
   */
  private ViewTrnController getController() {
    return (ViewTrnController) Controls.getControllerFromControl(root);
  }

  private void showCatGrpLov(Consumer<IPcg> clb) {
    CatGrpLov lov = new CatGrpLov();
    // The callback runs only when the choice is confirmed; cancelling the list does nothing.
    lov.showChoiceList(getController().getViewContext(), null, (ok, lv) -> {
      if (ok) {
        clb.accept(lv.getValue());
      }
    });
  }

  @FXML
  void onCATGRP_MARK(ActionEvent ev) {
    // Returns silently on an empty table, so no choice list is shown.
    if (!PDocUtl.isHaveRows(getController().TABLE)) {
      return;
    }
    showCatGrpLov(pcg -> doMarkUnmark(pcg, "MARK")
    );
  }

  @FXML
  void onCATGRP_UNMARK(ActionEvent ev) {
    if (!PDocUtl.isHaveRows(getController().TABLE)) {
      return;
    }
    showCatGrpLov(pcg -> doMarkUnmark(pcg, "UNMARK")
    );
  }

  private void doMarkUnmark(IPcg p, String mode) {
    ParamMap pm = new ParamMap();
    pm.add("Action", mode);
    pm.add("Category", p.getIOBGCAT());
    pm.add("Group_Num", p.getIOBGNUM());
    // The same marker id goes to the server, which lets it find the rows marked in this view.
    pm.add("MarkerID", getController().dsTable.getOrCreateMarkerID());
    pm.add("FromTable", getController().getFromTable());
    try {
      pm.add("Where_Clause", getController().dsTable.getCompletedWherePredicat());
    } catch (DataSetException ex) {
      // If the WHERE predicate cannot be built, the error goes to the controller and the server
      // call is skipped.
      getController().handleException(ex);
      return;
    }
    pm.execParallel(getController(), "OPERLIST.Mark_Unmark", this::showCatGrpResult);
  }

  private void showCatGrpResult(ParamMap pm) {
    // An ok value of 0 shows an information alert and any other value shows an error. The view is
    // refreshed in both cases.
    if (pm.getIntValue("ok") == 0) {
      Alerts.info(getController(), pm.getString("Message"));
    } else {
      Alerts.error(getController(), pm.getString("Message"));
    }

    getController().doRefresh();
  }

  @FXML
  void onCATGRP_BIND(ActionEvent ev) {
    // Binding needs marked rows, whereas marking only needs the table to have rows.
    if (!PDocUtl.isHaveMarked(getController().TABLE)) {
      return;
    }
    showCatGrpLov(pcg -> {
      // category 80 / group 6001 needs extra transaction attributes
      if (pcg.getIOBGCAT().intValue() == 80 && pcg.getIOBGNUM().intValue() == 6001) {
        // Re-enters through the dialog handler, which checks the marked rows again before
        // collecting the attributes.
        onCATGRP_BIND_6001(ev);
      } else {
        doBindUnbind(pcg, "BIND", null);
      }
    }
    );
  }

  @FXML
  void onCATGRP_BIND_6001(ActionEvent ev) {
    if (!PDocUtl.isHaveMarked(getController().TABLE)) {
      return;
    }
    // Opens the bind dialog modally in insert mode. On RET_OK its data object is used both as the
    // IPcg and, cast to PBind, as the source of the attribute list; any other return does nothing.
    new FXFormLauncher(getController(), EditBindController.class)
        .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
        .callback((ok, ctrl) -> {
          if (ok == AbstractBaseController.FormReturnEnum.RET_OK) {
            doBindUnbind((IPcg) ctrl.getDataObject(), "BIND",
                (Collection) ((PBind) ctrl.getDataObject()).getTrnAttr());
          }
        })
        .doModal();
  }

  @FXML
  void onCATGRP_UNBIND(ActionEvent ev) {
    if (!PDocUtl.isHaveMarked(getController().TABLE)) {
      return;
    }
    showCatGrpLov(pcg -> doBindUnbind(pcg, "UNBIND", null)
    );
  }

  /**
   * Unlike doMarkUnmark, sends no WHERE clause. For plain bind and unbind trnAttr is null, and
   * ITrnAttr.toTabTrnAttr converts it as given.
   */
  private void doBindUnbind(IPcg p, String mode, Collection<? extends ITrnAttr> trnAttr) {
    ParamMap pm = new ParamMap();
    pm.add("Action", mode);
    pm.add("Category", p.getIOBGCAT());
    pm.add("Group_Num", p.getIOBGNUM());
    pm.add("MarkerID", getController().dsTable.getOrCreateMarkerID());
    pm.add("FromTable", getController().getFromTable());
    pm.add("TabTrnAttr", ITrnAttr.toTabTrnAttr(trnAttr));

    pm.execParallel(getController(), "OPERLIST.Bind_Unbind", this::showCatGrpResult);
  }
}
