/*
 * Builds the right-click menu for the incoming-document table and carries out each item against
 * the clicked row. initContextMenu runs once per menu and wires menu items to private handlers or
 * inner Consumer classes. Registry items start server procedures through ParamMap and show the
 * results in alerts or in filtered operation and document lists. AccountActionHelper keeps the
 * account of the last handled row in its acc field, and its getters read that field. Work against
 * the server runs through execParallel or JInvParallelAction, and only the final info dialog after
 * a registry load is posted back with Platform.runLater.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.io.File;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.event.ActionEvent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.stage.FileChooser.ExtensionFilter;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.ActionBiCompWrapper;
import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.bicomp.util.TableViewContextMenuHelper;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionCusAttrVal;
import ru.dorrara.fxpdoc.action.ActionCusAttrValParam;
import ru.dorrara.fxpdoc.action.ActionShowDpDoc;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.auview.PAuDataView;
import ru.dorrara.fxpdoc.ido.CheckExtremistRelayRunner;
import ru.dorrara.fxpdoc.ido.CheckExtremistRelayRunnerOK;
import ru.dorrara.fxpdoc.util.DbfUtil;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.U;

/**
 * Table context-menu controller typed to PDpXdoc rows; getController narrows the owner to
 * ViewDpXdocController, so the menu must only be attached to that view's table.
 */
public class ContextMenuDpXdocController extends AbstractJInvTableContextMenuController<PDpXdoc> {

  public ContextMenuDpXdocController(JInvTable<PDpXdoc> table) {
    super(table);
  }

  @Override
  public ViewDpXdocController getController() {
    return (ViewDpXdocController)super.getController();
  }

  @Override
  protected void initContextMenu(ContextMenu cmTable) {
    // One binding is shared by the registry menu and the audit item, so both turn disabled
    // whenever the menu was opened with no table row under the pointer.
    BooleanBinding noTableCurrentRow = getHelper().contextMenuTableRowProperty().isNull();

    // Change-type, process and parameter items are added only outside archive mode; in archive
    // mode the menu starts directly with the account submenu.
    if (!getController().isArchiveMode()) {
      MenuItem miChangeType = createTableRowMenuItem("MI_CHANGE_TYPE", (PDpXdoc) -> onActionMenuMiChangeType(PDpXdoc));
      
      MenuItem miProcess = createTableRowMenuItem("MI_PROCESS", new DpProcessActionHandler(getTableView()));
      miProcess.setGraphic(IconFactory.getLabel(FontAwesome.fa_arrow_right));
      
      MenuItem miParam = createTableRowMenuItem("MI_PARAM", new DpParamActionHandler(getTableView()));
      miParam.setGraphic(IconFactory.getLabel(FontAwesome.fa_sliders));

      cmTable.getItems().addAll(miChangeType, miProcess, miParam, new SeparatorMenuItem());
    }

    // Операции с доп. реквизитами по лицевому счету
    AccountActionHelper aah = new AccountActionHelper();
    cmTable.getItems().add(aah.createMenu(getHelper()));

    // меню для реестра
    Menu rm = createReestrMenu();
    rm.disableProperty().bind(noTableCurrentRow);
    cmTable.getItems().add(rm);

    // действия со строкой
    cmTable.getItems().add(new SeparatorMenuItem());

    // Меню проверки экстремиский
    cmTable.getItems().add(createTableRowMenuItem("MI_CHECK_EXTR", PDpXdoc -> onCheckExtremist(PDpXdoc)));

    cmTable.getItems().add(createTableRowMenuItem("MI_PRINT", (PDpXdoc) -> onActionMenuMiPrint(PDpXdoc)));
    cmTable.getItems().add(createTableRowMenuItem("MI_ALTPRINT", (PDpXdoc) -> onActionMenuMiAltPrint(PDpXdoc)));

    // onAuDataView fills in the audit parameters before the audit view opens; Alt+A is registered
    // as the item's hotkey.
    ActionAuDataView adv = new ActionAuDataView(this::onAuDataView);
    adv.setHotKey(KeyCode.A, KeyCombination.ALT_DOWN);
    MenuItem miAuDataView = new JInvMenuItemBiCompAction(adv);
    miAuDataView.disableProperty().bind(noTableCurrentRow);

    cmTable.getItems().add(miAuDataView);
  }

  /**
   * Создание меню для операций с реестрами:<br/>
   * - добавить / заменить реестр<br/>
   * - удалить реестр<br/>
   * - информация по текущему реестру<br/>
   * - список оплаченных документов<br/>
   * - список отложенных документов<br/>
   */
  private Menu createReestrMenu() {
    Menu menu = new Menu(getBundleString("MENU_REESTR_MENU"));
    menu.getItems().add(createTableRowMenuItem("MI_REESTR_LOAD",         new ReestrLoadHandler()));
    menu.getItems().add(createTableRowMenuItem("MI_REESTR_DELETE",       new ReestrDeleteHandler()));
    menu.getItems().add(createTableRowMenuItem("MI_REESTR_INFO",         new ReestrInfoHandler()));
    menu.getItems().add(new SeparatorMenuItem());
    menu.getItems().add(createTableRowMenuItem("MI_REESTR_SATISFACTION", new ReestrSatisfactionHandler()));
    menu.getItems().add(createTableRowMenuItem("MI_REESTR_DEFFERED",     new ReestrDefferedHandler()));
    return menu;
  }

  // Изменение типа входящего документа
  private void onActionMenuMiChangeType(PDpXdoc p) {
    // Only rows whose ITYPE is 3, 25, 15 or 22 can change type; any other value shows the
    // MI_CHANGE_TYPE.ERROR alert. ITYPE must not be null here, because intValue is called on it.
    if (U.inInt(p.getITYPE().intValue(), 3, 25, 15, 22)) {
      ParamMap pm = new ParamMap();
      pm.add("ID_Doc", p.getID());

      pm.execParallel(getController(), "DocChangeType", result -> {
        // An Ok value of 0 only reloads the edited row from the database; any other value shows
        // the server's ErrorMsg text.
        if (result.getIntValue("Ok") == 0) {
          getTableView().getDataSetAdapter().refreshCurrentRowFromDB();
        }
        else {
          Alerts.error(getController(), result.getString("ErrorMsg"));
        }
      });
    }
    else {
      Alerts.error(getController(), getBundleString("MI_CHANGE_TYPE.ERROR"));
    }
  }

  // проверка экстремиский
  private void onCheckExtremist(PDpXdoc p) {
    // Three CheckExtremistRelayRunner steps get suppliers for the payer name, recipient name and
    // purpose, then a CheckExtremistRelayRunnerOK step; the suppliers read the row only when each
    // step runs.
    RelayRunner.start(getController(), new CheckExtremistRelayRunner(() -> p.getCPAYERNAME()), new CheckExtremistRelayRunner(() -> p.getCRECIPNAME()), new CheckExtremistRelayRunner(() -> p.getCPURP()), new CheckExtremistRelayRunnerOK());
  }

  // печать входящего документа
  private void onActionMenuMiPrint(PDpXdoc p) {
    // Builds the report action for the document ID with the fixed second argument 1L and runs it
    // at once.
    IAction act = KostRep.newActionPrintOracleReportDpDocDoc(getController(),  p.getID(), 1L);
    act.handle();
  }
  
  // альтернативная печать входящего документа
  private void onActionMenuMiAltPrint(PDpXdoc p) {
    IAction act = KostRep.newActionPrintDpDocDoc(getTableView().getController(), p.getID(), p.getITYPE());
    act.handle();
  }

  // просмотр аудита по таблице dp_doc
  private void onAuDataView(PAuDataView param) {
    // The row comes from the data set's current row, not from the context-menu row, so the two are
    // assumed to be the same row here.
    PDpXdoc p = getDataSet().getCurrentRow();

    param.setTableName("dp_doc");
    param.setPrimaryKey1(p.getID().toString());
  }

  /**
   * Обработка
   * Загрузить реестр
   * Заменить выбранный реестр
   */
  class ReestrLoadHandler extends ReestrInfoHandler {

    ReestrLoadHandler() {
      super();
    }

    @Override
    public void accept(PDpXdoc p) {
      // A null result from the chooser (cancel or failed preference load) ends the action before
      // any server call.
      File reestr = choiceReestrFile();
      if (reestr == null) {
        return;
      }

      JInvParallelAction load = new JInvParallelAction(actionEvent -> {
        try {
          loadFile2Table(reestr, p.getID());
        }
        catch (Exception e) {
          // Any failure rolls back the task context's transaction so a half-loaded registry is not
          // kept; checked exceptions are rethrown wrapped in RuntimeException.
          getController().getTaskContext().rollback();
          if (e instanceof RuntimeException) {
            throw (RuntimeException)e;
          }
          throw new RuntimeException(e);
        }
        // Runs only after the load succeeds; runLater places the summary query on the JavaFX
        // application thread.
        Platform.runLater(() -> super.accept(p));
      }, getController(), String.format(getBundleString("MESSAGE.REESTR_PROGRESS"), reestr.getAbsolutePath()));

      load.handle();
    }

    private void loadFile2Table(File file, Long idDoc) throws Exception {
      ParamMap pm = new ParamMap();
      pm.add("ID_Doc", idDoc);
      pm.add("FileName", file.getAbsolutePath());
      // ReestrLoadInit must run before the DBF import. An ok of 0 stops the load with an
      // AlertException before any table is created.
      pm.exec(getController(), "ReestrLoadInit");

      if (pm.getIntValue("ok") == 0) {
        throw new AlertException(getBundleString("MESSAGE.REESTR_DUP_VAL_ON_INDEX"));
      }

      // Extra column map passed to the import: ID_Doc carries the document ID and iRecNo is set to
      // RECNO.
      ParamMap col = new ParamMap();
      col.add("ID_Doc", idDoc);
      col.add("iRecNo", "RECNO");
      
      // Imports the DBF file into a table whose name starts with "DP$" and returns the table's
      // name.
      String tab = DbfUtil.file2table(file, "DP$", col, getController().getTaskContext());

      // The same pm is reused, so ReestrLoadPost receives ID_Doc, FileName, any values
      // ReestrLoadInit put back, and the new TableName.
      pm.add("TableName", tab);
      pm.exec(getController(), "ReestrLoadPost");
    }

    // выбор файла с реестром
    private File choiceReestrFile() {
      POptionsReestr opt;

      try {
        opt = PreferencesWorker.load(getController().getTaskContext(), POptionsReestr.class);
      }
      catch (Exception ex) {
        getController().handleException(ex);
        return null;
      }

      ExtensionFilter dbf = new ExtensionFilter(getBundleString("MESSAGE.DBASEIII_FILES"), "*.dbf");
      ExtensionFilter all = new ExtensionFilter(getBundleString("MESSAGE.ALL_FILES"), "*.*");
      // The dialog opens in the folder remembered from the last load, or in the chooser's default
      // when none is saved; it offers a *.dbf filter and an all-files filter.
      File ff = (opt.getFileFolder() != null) ? new File(opt.getFileFolder()) : null;
      File reestr = JInvFileChooser.showOpenDialog(getController().getViewContext().getStageOrPrimaryStage(), ff, dbf, all);
      if (reestr == null) {
        return null;
      }

      // сохраним параметры
      try {
        // Remembers the chosen file's folder for the next load. A save failure is only reported,
        // and the chosen file is still returned.
        opt.setFileFolder(reestr.getParent());
        PreferencesWorker.save(getController().getTaskContext(), opt);
      }
      catch (Exception ex) {
        getController().handleException(ex);
      }

      return reestr;
    }

  }

  // удаление реестра
  class ReestrDeleteHandler implements Consumer<PDpXdoc> {

    @Override
    public void accept(PDpXdoc p) {
      ParamMap pm = new ParamMap("ID_Doc", p.getID());
      // First fetches the registry summary so the user can confirm with the file name and record
      // count before anything is deleted.
      pm.execParallel(getController(), "GetReestrInto", this::postReestrInfo);
    }

    private void postReestrInfo(ParamMap pm) {
      Long total = pm.getLong("Total");
      // A null Total means the document has no registry; the user is told and no delete is
      // attempted.
      if (total == null) {
        Alerts.info(getController(), getBundleString("MESSAGE.REESTR_NOT_FOUND"));
        return;
      }

      if (Alerts.yesNo(getController(), String.format(getBundleString("MESSAGE.DELETE_REESTR"), pm.getString("FileName"), total))) {
        // DeleteReestr gets the summary ParamMap itself, so it receives ID_Doc together with the
        // fetched fields.
        pm.execParallel(getController(), "DeleteReestr", this::postDeleteReestr);
      }
    }

    private void postDeleteReestr(ParamMap pm) {
      Alerts.info(getController(), getBundleString("MESSAGE.DELETE_REESTR_OK"));
    }

  }

  // информация по текущему реестру
  class ReestrInfoHandler implements Consumer<PDpXdoc> {

    @Override
    public void accept(PDpXdoc p) {
      ParamMap pm = new ParamMap("ID_Doc", p.getID());
      pm.execParallel(getController(), "GetReestrInto", this::postReestrInfo);
    }

    private void postReestrInfo(ParamMap pm) {
      String hdr;
      String text = null;

      // With no Total, only the not-found header is shown and the body text stays null. Otherwise
      // the header shows the file name and Total, and the body shows Cnt and Sum formatted as
      // money.
      Long total = pm.getLong("Total");
      if (total == null) {
        hdr = getBundleString("MESSAGE.REESTR_NOT_FOUND");
      }
      else {
        hdr = String.format(getBundleString("MESSAGE.REESTR_INFO"), pm.getString("FileName"), total);
        text = String.format(getBundleString("MESSAGE.REESTR_INFO1"), pm.get("Cnt"), MoneyStringConverter.convertToString(pm.getBigDecimal("Sum")));
      }

      Alerts.info(getController(), null, hdr, text);
    }

  }

  // список удовлетворенных документов из реестра
  class ReestrSatisfactionHandler implements Consumer<PDpXdoc> {
    /**
     * Two bind placeholders: the first takes -400 as ID_Attr, the second takes the document ID,
     * which is converted with TO_CHAR to match Value_Char. Operations are matched by the pair
     * (iNum, iANum).
     */
    private static final String WHERE = "(iTrnNum, iTrnANum) IN (SELECT iNum, iANum FROM TRN_ATTR_VAL WHERE ID_Attr = ? AND Value_Char = TO_CHAR (?))";

    @Override
    public void accept(PDpXdoc p) {
      ActionShowOperlist operlist = new ActionShowOperlist();
      operlist.setActionContext(getController());
      // The title shows the document ID so the user can see which registry filtered the list.
      operlist.getActionObject().setWhere(new SQLExpression(WHERE, -400, p.getID()));
      operlist.getActionObject().setWhereTitle(String.format(getBundleString("MESSAGE.REESTR_ID"), p.getID()));
      operlist.handle();
    }
  }

  // список отложенных документов из реестра
  class ReestrDefferedHandler implements Consumer<PDpXdoc> {
    /**
     * Same two bind values as in the satisfied list, but here the filter matches dp_doc rows by
     * IDDoc in DP_ATTR_VAL.
     */
    private static final String WHERE = "ID IN (SELECT IDDoc FROM DP_ATTR_VAL WHERE ID_Attr = ? AND Value_Char = TO_CHAR (?))";

    @Override
    public void accept(PDpXdoc p) {
      ActionShowDpDoc dpdoc = new ActionShowDpDoc();
      dpdoc.setActionContext(getController());
      dpdoc.getActionObject().setWhere(new SQLExpression(WHERE, -400, p.getID()));
      dpdoc.getActionObject().setWhereTitle(String.format(getBundleString("MESSAGE.REESTR_ID"), p.getID()));
      dpdoc.handle();
    }
  }

  /**
   * Хелпер для генерации меню работы с лицевыми счетами
   * для таблицы входящих документов
   */
  class AccountActionHelper extends AbstractAccountActionHelper {
    // параметры для текущего счета
    AccountId acc;

    @Override
    public String getAcc() {
      return acc.getAcc();
    }

    @Override
    public String getCur() {
      return acc.getCur();
    }

    @Override
    public String getIDSmr() {
      return acc.getIDSmr();
    }

    @Override
    protected void onHandleAction(ActionEvent ev, ActionBiComp<?, ?> act) {
      // текущая строка таблицы
      PDpXdoc p = getDataSet().getCurrentRow();
      // With no current row or no ITYPE, the action is skipped and acc keeps its previous value.
      if (p == null || p.getITYPE() == null) {
        return;
      }

      TableCell<PDpXdoc, ?> tc = getHelper().getContextMenuTableCell();
      // The recipient account is used only when the menu was opened on the CRECIPACC column of an
      // inter-bank row. Example: right-clicking CRECIPACC on a row where isInterBank is false
      // still selects CPAYERACC with CPAYERCUR. Both cases take IDSMR.
      if (tc != null && U.in(tc.getTableColumn().getId(), "CRECIPACC") && p.isInterBank()) {
        acc = new AccountId(p.getCRECIPACC(), p.getCCUR(), p.getIDSMR());
      }
      else {
        acc = new AccountId(p.getCPAYERACC(), p.getCPAYERCUR(), p.getIDSMR());
      }

      // обработаем операцию
      act.handle(ev);
    }

    @Override
    public Menu createMenu(TableViewContextMenuHelper<?> helper) {
      Menu menu = super.createMenu(helper);

      // Wraps the customer-attribute action in onHandleAction, so acc is filled from the current
      // row before preActionCusAttrVal reads it.
      menu.getItems().add(new JInvMenuItemBiCompAction(new ActionBiCompWrapper(new ActionCusAttrVal(this::preActionCusAttrVal), this::onHandleAction)));

      return menu;
    }

    private void preActionCusAttrVal(ActionCusAttrValParam param) {
      try {
        // Looks up the customer number from the account, currency and IDSmr; a lookup
        // SQLExpressionException is rethrown as StopExecuteActionBiCompException.
        param.setCusNum(PDocUtl.getCusNum(getController().getTaskContext(), getAcc(), getCur(), getIDSmr()));
      }
      catch (SQLExpressionException ex) {
        throw new StopExecuteActionBiCompException(ex);
      }
    }
  }

}
