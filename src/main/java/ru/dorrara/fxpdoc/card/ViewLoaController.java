/*
 * A controller for a card form that shows LOA rows for one card number, read from the init
 * parameters, with options loaded from stored preferences. Refresh runs the server procedure
 * CARD.Fill_Loa as a long operation and then queries only the table on the visible tab. LOA2 is
 * linked to LOA by ID_LOA, and LOAV sits on the other tab. All three tables share one toolbar. Its
 * account actions take their account from whichever table is active. Closing the window calls
 * Clear_Loa with the LOA marker ID.
 */
package ru.dorrara.fxpdoc.card;

import java.util.Map;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Tab;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.JInvButtonPrint;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.BiCompStringConverter;
import ru.dorrara.bicomp.tablecolumn.JInvTableColumnAccountNum;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataLinkBuilder;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fxpdoc.acc_info.PAccInfo;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.action.ActionAccTransactionListParam;
import ru.dorrara.fxpdoc.action.ActionShowFile;
import ru.dorrara.fxpdoc.document.PShowFile;
import ru.dorrara.fxpdoc.document.PShowFileBase;
import ru.dorrara.utils.converter.TypeConverter;

/**
 * Fields marked FXML are injected by field name from the form markup, so renaming a field means
 * renaming its fx:id too.
 */
public class ViewLoaController extends JInvFXBrowserController {
    @FXML
    private JInvTable<PLoa>     LOA;
    @FXML
    private DSInfoBar           LOA$MARK;

    @FXML
    private JInvTable<PLoa2>    LOA2;

    @FXML
    private JInvTable<PLoaV>    LOAV;

    @FXML
    private JInvTableColumnAccountNum<PLoa,String> CLOAACCB;

    @FXML
    private JInvTableColumn<PLoa,String> CLOACUR;

    @FXML
    private JInvTableColumn<PLoa,String> CLOAPRIZN;

    @FXML
    private JInvToolBar         toolBar;

    @FXML
    private Tab                 TAB_B;

    /**
     * Options shared by refresh, printing, settings, file actions and close, so every server call
     * sees the same card number and analysis date.
     */
    private final POptions      opt = new POptions();

    /**
     * The data set behind the LOA table; print, file and post-refresh logic read its current and
     * marked rows directly.
     */
    private final XXIDataSet<PLoa> dsLOA = new XXIDataSet<>();

    /**
     * Needs the card number already in opt, which is why init calls initOptions first.
     */
    private void initDataSet() throws Exception {
        dsLOA.setTaskContext(getTaskContext());
        dsLOA.setRowClass(PLoa.class);
        dsLOA.setOrderBy("cLoaAccB");

        // With session 15 and card 2 this yields iLoaSession=15 AND cLoaCardNum='2', so only rows
        // for this session and card are shown.
        dsLOA.setWherePredicat(String.format("iLoaSession=%s AND cLoaCardNum='%s'", getTaskContext().getSessionID(), opt.getCARD_NUM()));
    }

    private void initOptions() throws SQLExpressionException {
        // The card number is set before preferences are loaded into the same options object.
        opt.setCARD_NUM((Long)TypeConverter.convert(getInitParameter(PLoaMain.Parameter.CARDNUM), Long.class));
        PreferencesWorker.load(getTaskContext(), opt);
    }

    private String initTitle() {
        // VIEW.TITLE2 adds the where-title as a second argument when the caller passed one.
        if(getInitParameter(PLoaMain.Parameter.WHERE_TITLE) == null)
            return getBundleString("VIEW.TITLE", opt.getCARD_NUM());
        else
            return getBundleString("VIEW.TITLE2", opt.getCARD_NUM(), getInitParameter(PLoaMain.Parameter.WHERE_TITLE));
    }

    private void initColumns() {
        // Comparing the Long with 1 unboxes it, and the cyan renderer applies to card 1 only.
        if(opt.getCARD_NUM() == 1) {
            CLOAACCB.setCellRenderer(this::rendererCardPresent);
            CLOACUR.setCellRenderer(this::rendererCardPresent);
        }

        // Tooltip text comes from IDOC_UTIL.Check_Account, called with the row's account and
        // currency.
        StringConverter<PLoa> scAccPrizn = new BiCompStringConverter<>(this, "IDOC_UTIL.Check_Account", PLoa::getCLOAACCB, PLoa::getCLOACUR);
        CLOAPRIZN.setCellRenderer((cell, val) -> rendererAccPrizn(cell, val, scAccPrizn));
    }

    @Override
    protected void init() throws Exception {
        // The name must be set before setEnableFilter reads it through getName().
        setName("CARD");
        initOptions();
        setTitle(initTitle());
        initDataSet();

        DSFXAdapter<PLoa> dsfx = DSFXAdapter.bind(dsLOA, LOA, null, true);
        dsfx.setEnableFilter(true, getName(), "LOA");
        initColumns();

        // LOA2 gets its own data set, linked so its ID_LOA parameter comes from the current LOA
        // row.
        DSFXAdapter.bind(new XXIDataSet<PLoa2>(getTaskContext(), PLoa2.class), LOA2);
        DataLinkBuilder.linkDataSet(dsLOA, (XXIDataSet<PLoa2>)LOA2.getDataSetAdapter().getDataSet(), PLoa::getID_LOA, "ID_LOA");

        // The literal CARD matches the name set above, keeping the LOAV filter under the same form
        // key.
        DSFXAdapter.bind(new XXIDataSet<PLoaV>(getTaskContext(), PLoaV.class), LOAV).setEnableFilter(true, "CARD", "LOAV");

        // The toolbar is filled before the tables attach to it.
        initToolBar();

        LOA.setToolBar(toolBar);
        // Refreshing LOA reruns the fill procedure, while LOA2 and LOAV only requery.
        LOA.setAction(ActionFactory.ActionTypeEnum.REFRESH, e -> doRefreshLoa());
        LOA$MARK.init(dsfx);

        LOA2.setToolBar(toolBar);
        LOA2.setAction(ActionFactory.ActionTypeEnum.REFRESH, e -> LOA2.executeQuery());

        LOAV.setToolBar(toolBar);
        LOAV.setAction(ActionFactory.ActionTypeEnum.REFRESH, e -> LOAV.executeQuery());

        doRefreshLoa();
    }

    /**
     * Sends every option field plus the where clause and the LOA marker ID to the fill procedure.
     */
    private void doRefreshLoa() {
        ParamMap m = new ParamMap();
        m.putPojo(opt);
        m.add("Where", getInitParameter(PLoaMain.Parameter.WHERE));
        m.add("MarkerId", LOA.getDataSetAdapter().getMarkerID());

        // The table on the hidden tab is cleared, not queried, and tabPageChanged queries it
        // lazily when it becomes visible and empty.
        m.execLongOps(this, "CARD.Fill_Loa", pm -> {
            if(TAB_B.isSelected()) {
                LOAV.getDataSetAdapter().getDataSet().clear();
                LOA.executeQuery();
                LOA$MARK.recalculate();
            }
            else {
                LOA.getDataSetAdapter().getDataSet().clear();
                LOAV.executeQuery();
            }
        });
    }

    /**
     * Sets the cell id to a style id or null, and null resets cells that JavaFX reuses for other
     * rows.
     */
    private void rendererCardPresent(JInvTableCell<PLoa, String> cell, String val) {
        String                  style = null;
        PLoa p = cell.getTableRow().getItem();

        if(p != null && "1".equals(p.getCLOACARDPRESENT())) {
            style = "pdoc-cyan-style";
        }
        cell.setId(style);
    }

    private void rendererAccPrizn(JInvTableCell<PLoa, String> cell, String val, StringConverter<PLoa> sc) {
        // The tooltip is active only for non-null values, and its text is built from the row
        // through the converter.
        cell.setTooltip(new JInvTooltipValue<PLoa>(() -> cell.getTableRow().getItem(), () -> val != null, sc));

        String                  style = null;
        // Any non-null value other than this one constant is shown red.
        if(val != null && !"\u041e".equals(val)) {
            style = "pdoc-red-style";
        }
        cell.setId(style);
    }

    private void doSettings() {
        new FXFormLauncher(this, EditOptionsController.class)
                .dataObject(opt)
                .initProperties(getInitProperties())
                .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                .callback(this::doSettingsResult)
                .modal(true)
                .show();
    }

    private void doSettingsResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<?> ctrl) {
        // Cancelled dialogs change nothing.
        if(ok != AbstractBaseController.FormReturnEnum.RET_OK)
            return;

        Map<String, ?> m = ((EditOptionsController)ctrl).getFXEntity().getLastChangeMap();
        // Preferences are saved only when SHOW_OTHERS changed.
        if(m.containsKey("SHOW_OTHERS")) {
            try {
                PreferencesWorker.save(getTaskContext(), opt);
            } catch (SQLExpressionException ex) {
                handleException(ex);
            }
        }

        // Any changed field triggers a refill.
        if(!m.isEmpty())
            doRefreshLoa();
    }

    private void setPrintParam(ApReport ap) {
        // Card 2 gives report type 212002.
        ap.setTypeID(212000L + opt.getCARD_NUM());
        try {
            // Passes the session, the current row's account and currency, and the full where
            // predicate prefixed with an SQL comment.
            ap.setParam(new String[] {
                    getTaskContext().getSessionID().toString(),
                    dsLOA.getCurrentRow().getCLOAACCB(),
                    dsLOA.getCurrentRow().getCLOACUR(),
                    "/* */" + dsLOA.getCompletedWherePredicat() });
        } catch (DataSetException ex) {
            handleException(ex);
        }
        // The report sorts like the table.
        ap.setSort(dsLOA.getOrderBy());
    }

    private void initToolBar() {
        // Multiple use lets the three tables share this toolbar.
        toolBar.setMultipleUse(true);

        AccountActionHelper aah = new AccountActionHelper();
        toolBar.getItems().addAll(aah.createToolbarButtons());

        toolBar.getItems().add(new JInvButtonPrint(this::setPrintParam));
        toolBar.getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.REFRESH, null));
        toolBar.getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.SETTINGS, (ev) -> doSettings()));
        toolBar.getItems().add(new JInvButtonBiCompAction((ActionBiComp) new ActionChangeIDSmr(this::actionChangeIDSmr)));
    }

    /** Смена Подразделения */
    private void actionChangeIDSmr(PVSmr p) {
        // Appends the department name, giving "Title. Name".
        setTitle(String.format("%s. %s", initTitle(), p.getCSMRNAME()));
        // Marks are cleared because the refill replaces the rows they pointed to.
        LOA.getDataSetAdapter().clearMark();
        doRefreshLoa();
    }

    /**
     * Opens the file form for the marked rows through a where predicate, or else for the current
     * row's account.
     */
    private void showFile(PShowFileBase.StateEnum state) {
        ActionShowFile          act = new ActionShowFile();
        act.setActionContext(this);
        ((PShowFile) act.getActionObject()).setState(state);
        act.setActionPostCallback(ok -> postShowFile());

        if(dsLOA.hasMarkedRows()) {
            ((PShowFile) act.getActionObject()).setWhere(String.format(FILE_MARKED_WHERE, dsLOA.getMarkerID()));
            ((PShowFile) act.getActionObject()).setWhereTitle(getBundleString("SELECTED_LOA_ROWS"));
        } else {
            PLoa p = dsLOA.getCurrentRow();
            ((PShowFile) act.getActionObject()).setAccountId(new AccountId(p.getCLOAACCB(), p.getCLOACUR(), p.getIDSMR()));
        }

        act.handle();
    }

    /**
     * Selects the account, currency and IDSmr triples of the LOA rows marked under the given
     * marker.
     */
    private static final String FILE_MARKED_WHERE =
            "(cTrcAccD, cTrcCur, IDSmr) IN (SELECT L.cLoaAccB, L.cLoaCur, L.IDSmr FROM LOA L, MRK_ID M WHERE L.ID_Loa = M.IDRow AND M.IDMarker = %s)";

    /**
     * After the file form, recomputes on the server the LOA rows it may have affected.
     */
    private void postShowFile() {
        ParamMap pm = new ParamMap();
        pm.add("DAnalyze", opt.getDANALYZE());

        String proc;
        // With marks, refreshes all marked rows by card and marker; without them, only the current
        // row by ID_Loa.
        if(dsLOA.hasMarkedRows()) {
            proc = "CARD.RefreshMarkedRow_Loa";
            pm.add("Card_Num", opt.getCARD_NUM());
            pm.add("MarkerId", LOA.getDataSetAdapter().getMarkerID());
        } else {
            proc = "CARD.RefreshRow_Loa";
            pm.add("ID_Loa", dsLOA.getCurrentRow().getID_LOA());
        }

        // Runs the procedure, then reloads the table data in postShowFile2.
        pm.execParallel(this, proc, this::postShowFile2);
    }

    private void postShowFile2(ParamMap pm) {
        if(dsLOA.hasMarkedRows()) {
            // The current row index is remembered and restored after the full requery succeeds.
            int cr = dsLOA.getCurrentRowNum();
            LOA.executeQuery((ok, th) -> {
                if(ok)
                    dsLOA.setCurrentRowNum(cr);
                else
                    handleException(th);
            });
        } else
            try {
                // Only the current row is reread, so the table position stays.
                dsLOA.refreshCurrentRowFromDB(true);
            } catch (DataSetException ex) {
                handleException(ex);
            }
    }

    /** Раздел Архив */
    @FXML
    private void onArchive(ActionEvent event) {
        // Does nothing when there are no marked rows and no current row.
        if(dsLOA.hasMarkedRows() || dsLOA.getCurrentRow() != null) {
            // Card 2 opens ARCHIVE2, and any other card opens ARCHIVE1.
            showFile(opt.getCARD_NUM() == 2 ? PShowFileBase.StateEnum.ARCHIVE2 : PShowFileBase.StateEnum.ARCHIVE1);
        }
    }

    /** Раздел Документы */
    @FXML
    private void onDocuments(ActionEvent event) {
        if(dsLOA.hasMarkedRows() || dsLOA.getCurrentRow() != null) {
            showFile(opt.getCARD_NUM() == 2 ? PShowFileBase.StateEnum.CARD2 : PShowFileBase.StateEnum.CARD1);
        }
    }

    @FXML
    private void tabPageChanged(Event event) {
        Tab tab = (Tab) event.getSource();
        if(tab.isSelected()) {
            @SuppressWarnings("unchecked")
            JInvTable<?>        tbl = (JInvTable<?>)tab.getContent().lookup("JInvTable");
            if(tbl != null) {
                // Queries only when empty, matching the clearing done in doRefreshLoa.
                if(tbl.getDataSetAdapter().getDataSet().isEmpty())
                    tbl.executeQuery();

                // Установить фокус на таблицу, что бы настроить ToolBar по активной табыле
                Platform.runLater(tbl::requestFocus);
            }
        }
    }

    @Override
    protected void onCloseWindow() {
        try {
            // Server cleanup gets the marker ID and options before the window closes.
            new ParamMap().add("MarkerId", LOA.getDataSetAdapter().getMarkerID()).putPojo(opt).exec(this, "Clear_Loa");
        } catch (SQLExpressionException ex) {
            handleException(ex);
        }
        super.onCloseWindow();
    }

    /** Помощник для установки действий над счетами и транзакциями */
    class AccountActionHelper extends AbstractAccountActionHelper {
        /**
         * Set in onHandleAction right before act.handle, and read back by getAcc, getCur and
         * getIDSmr.
         */
        AccountId               acc;

        @Override
        public void preActionAccTransactionList(ActionAccTransactionListParam param) {
            super.preActionAccTransactionList(param);
            // The transaction list spans one day, from DANALYZE to DANALYZE plus one.
            param.setDate1(opt.getDANALYZE());
            param.setDate2(opt.getDANALYZE().plusDays(1));
        }

        @Override
        public void preActionAccInfo(PAccInfo param) {
            super.preActionAccInfo(param);
            param.setPosDate(opt.getDANALYZE());
        }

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

        /**
         * Определяет счет по текущей строке активной таблицы и выполняет действие
         */
        @Override
        protected void onHandleAction(ActionEvent ev, ActionBiComp<?,?> act) {
            // When tab B is not selected, the account comes from the current LOAV row.
            if(!ViewLoaController.this.TAB_B.isSelected()) {
                PLoaV p = ViewLoaController.this.LOAV.getDataSetAdapter().getCurRow();
                if(p == null || p.getCLOAACCV() == null)
                    return;

                acc = new AccountId(p.getCLOAACCV(), p.getCLOAREQCUR(), p.getIDSMR());
                act.handle(ev);
            } else {
                // Within tab B, a focused LOA2 takes precedence over LOA.
                if(ViewLoaController.this.LOA2.isFocused()) {
                    PLoa2 p = ViewLoaController.this.LOA2.getDataSetAdapter().getCurRow();
                    if(p == null || p.getCLOAACCV() == null)
                        return;

                    acc = new AccountId(p.getCLOAACCV(), p.getCLOAREQCUR(), p.getIDSMR());
                    act.handle(ev);
                    return;
                }

                final PLoa p = ViewLoaController.this.LOA.getDataSetAdapter().getCurRow();
                if(p == null || p.getCLOAACCB() == null)
                    return;

                // For currency XXX the user picks a PPayAcc filtered by account and currency, and
                // the action runs only if the choice is confirmed.
                if("XXX".equals(p.getCLOACUR())) {
                    // Для валюты XXX выбрать счет из списка
                    JInvEntityLov<PPayAcc, String> lov = new JInvEntityLov<>(PPayAcc.class);
                    lov.setTaskContext(ViewLoaController.this.getTaskContext());
                    lov.setParameters(new ParamMap().add("acc", p.getCLOAACCB()).add("cur", p.getCLOACUR()));
                    lov.showChoiceList(getViewContext(), null, (ok, lv) -> {
                        if(ok) {
                            PPayAcc val = lov.getEntityValue();
                            acc = val.toAccountId();
                            act.handle(ev);
                        }
                    });
                } else {
                    // Otherwise the account is built directly from the current LOA row.
                    acc = new AccountId(p.getCLOAACCB(), p.getCLOACUR(), p.getIDSMR());
                    act.handle(ev);
                }
            }
        }

    }

}
