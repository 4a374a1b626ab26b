/*
 * Shows the rows of one bank statement header in a table and keeps them in step with the header
 * picked from a list of values. Picking a header loads it by ID, copies it into the form entity
 * and commits it. The commit listener then rewrites the heading, requeries the rows whose IDHead
 * matches the header ID, and refreshes the totals panel. A form opened without a header ID shows
 * the picker at once, and cancelling the picker closes the form. Toolbar and account actions read
 * the current header and row to choose accounts, dates and report parameters.
 */
package ru.dorrara.fxpdoc.settlbnk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.lov.SimpleListLov;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.JInvSimpleCellRenderer;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.DBUniqueResult;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AppException;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTableColumnBigDecimal;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.lov.JInvLOVButton;
import ru.dorrara.fxpdoc.acc_info.PAccInfo;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.action.ActionAccTransactionListParam;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionPrintMarkedList;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.utils.Pair;
import ru.dorrara.utils.U;
import ru.dorrara.utils.converter.TypeConverter;

public class ViewVBnkVController extends JInvFXFormController<PBnkVh> {
    @FXML
    private JInvTable<PVBnkV> V_BNK_V;
    @FXML
    private JInvTableColumn<PVBnkV,Object>    IACCDOCNO;
    @FXML
    private JInvTableColumn<PVBnkV,String>    CTURNOVERKIND;
    @FXML
    private JInvTableColumnBigDecimal<PVBnkV, BigDecimal> MDEBIT;
    @FXML
    private JInvTableColumnBigDecimal<PVBnkV, BigDecimal> MCREDIT;
    @FXML
    private JInvToolBar toolBar;

    @FXML
    private Text HEADER;

    @FXML
    private JInvLOVButton LOV_BNKVH;

    /**
     * Info bar of aggregates over marked rows: an unlabelled count, plus debit and credit sums
     * labelled from the bundle.
     */
    @FXML
    private DSInfoBar     V_BNK_V$MARK;

    @FXML
    private ViewBnkVhTotalsController totalsController;


    /**
     * Filled from saved preferences in init. The header picker reads the closed date and the
     * multi-branch flag from it.
     */
    private final POptions options = new POptions();
    /**
     * Header picker. Its value listener loads the chosen header, so this is the only path by which
     * the form's header changes.
     */
    private final AbstractLovBase<Long> lov = new SimplePBnkVhLov();
    private final XXIDataSet<PVBnkV> dsV_BNK_V = new XXIDataSet<>();
    /**
     * Single instance. The toolbar buttons built from it and the overridden getter share the
     * account it last chose.
     */
    private final AccountActionHelper accountActionHelper = new AccountActionHelper();

    @Override
    protected PBnkVh configureDataObject() {
        return new PBnkVh();
    }


    @Override
    protected IFXEntity<PBnkVh> createFXEntity(){

        FXEntity<PBnkVh> ent = new FXEntity<>(getDataObject());
        ent.addListener(new DataObjectChangeListener());

        return ent;

    }

    private void initDataSet() throws Exception {

        ParamMap pm = new ParamMap();
        // The form's data object is the parameter bean, so :ID resolves to the current header ID
        // each time the query runs.
        pm.setParameterBean(getDataObject());

        dsV_BNK_V.setTaskContext(getTaskContext());
        dsV_BNK_V.setRowClass(PVBnkV.class);
        dsV_BNK_V.setWherePredicat("IDHead = :ID");
        dsV_BNK_V.setCallbackParameters(pm);
        dsV_BNK_V.setOrderBy("mDebit, mCredit");
    }

    @Override
    protected void init() throws Exception {

        this.setTitle(getBundleString("VIEW.TITLE"));

        // Must run before afterInit can open the picker, because the picker's filter and branch
        // restriction read these options.
        PreferencesWorker.load(getTaskContext(), options);

        LOV_BNKVH.setLOV(lov);

        initDataSet();

        // Bound after initDataSet so the table works on the configured dataset, with its filtering
        // turned on.
        DSFXAdapter<PVBnkV> dsfx = DSFXAdapter.bind(dsV_BNK_V, V_BNK_V, null, true);
               dsfx.setEnableFilter(true);

        V_BNK_V$MARK.init(V_BNK_V.getDataSetAdapter());
        V_BNK_V$MARK.addAggregator("1",       AggrFuncEnum.COUNT, AggregatorType.MARK, "BNK_V",  null);
        V_BNK_V$MARK.addAggregator("MDEBIT",  AggrFuncEnum.SUM,   AggregatorType.MARK, "BNK_V",  getBundleString("MDEBIT_SUM"));
        V_BNK_V$MARK.addAggregator("MCREDIT", AggrFuncEnum.SUM,   AggregatorType.MARK, "BNK_V",  getBundleString("MCREDIT_SUM"));

        initToolBar();
        V_BNK_V.setToolBar(toolBar);

        initColumns();

        ContextMenuVBnkVController.createContextMenuController(V_BNK_V, ContextMenuVBnkVController.class);

        // Receives this controller and is refreshed again on every header commit.
        totalsController.init(this);

    }

    private void initColumns () {

        IACCDOCNO.setCellRenderer(new EdInfoRenderer());

        StringConverter<String> sc =  new TurnoverKindHelper.StringConverter();

        CTURNOVERKIND.setCellRenderer(new JInvSimpleCellRenderer<>(null, sc));
        CTURNOVERKIND.setLovClassName(TurnoverKindHelper.Lov.class.getName());

        SumRenderer sr = new SumRenderer();
        MDEBIT.setCellRenderer(sr);
        MCREDIT.setCellRenderer(sr);

    }

    @Override
    protected void afterInit() throws AppException {

        // No header ID means the form opened with nothing chosen. A confirmed choice already loads
        // the header through the picker's value listener, so only a cancel needs handling here.
        if (getDataObject().getID() == null) {
            lov.showChoiceList(getViewContext(), "", (ok, lv) -> {
                if (!ok) {
                    closeNow();
                }
            });
        }


    }

    @Override
    protected void closeResources() throws SQLExpressionException{

        // Marks saved under the dataset's marker ID are cleared when the form closes. With no
        // marker ID there is nothing to clear.
        if (dsV_BNK_V.getMarkerID() != null) {
            KostRepUtil.ClearMrk(getTaskContext(), dsV_BNK_V.getMarkerID());
        }

    }

    private void doRefresh() {
        // Requeries the rows. The :ID parameter is read from the data object at query time, so the
        // rows follow the latest committed header.
        V_BNK_V.executeQuery();
    }


    protected AccountActionHelper getAccountActionHelper () {return accountActionHelper;}

    private void initToolBar(){

        toolBar.getItems().addAll(accountActionHelper.createToolbarButtons());

        ActionPrint ap = new ActionPrint(rep -> {
            // Report parameters are the header ID, the current row's ID (null when no row is
            // current) and the marker ID. The sort follows the dataset's ordering.
            rep.setParam2(new Object[]{getDataObject().getID(),U.callIfNotNull(dsV_BNK_V.getCurrentRow(), PVBnkV::getID), dsV_BNK_V.getMarkerID()});
            rep.setSort(dsV_BNK_V.getOrderBy());
        });

        ap.setTitle(getBundleString("TITLE_217000"));
        ((ApReport)ap.getActionObject()).setTypeID(217_000L);

        toolBar.getItems().add(
                KostRep.newPrintMenuButton(
                        ap,
                        new ActionPrintMarkedList(217_002L, dsV_BNK_V, "BNK_V")));

        toolBar.getItems().add(
                new JInvButtonBiCompAction(
                        new ActionAuDataView(
                                param -> {
                                    // Opens the audit data view for table "pot", keyed by the
                                    // header's IDPOT in text form.
                                    param.setTableName("pot");
                                    param.setPrimaryKey1(getDataObject().getIDPOT().toString());
                                })));
    }

    private void onSetBnkVhId(Long id) {
        // The picker's value listener passes each new value here, so clearing the value to null
        // throws a NullPointerException.
        Objects.requireNonNull(id);

        PBnkVh p = new DBUniqueResult<>(PBnkVh.class, PBnkVh.class, "").execute(getTaskContext(), true, id);

        // Commit happens after the copy so DataObjectChangeListener.onCommit sees the whole loaded
        // header.
        PojoUtil.copyTo(p, getFXEntity());

        getFXEntity().commit();

    }

    class DataObjectChangeListener implements IFXEntity.IFXEntityListener<PBnkVh> {

        StringConverter<String> sc =  new AbstractKindHelper.StringConverter();

        @Override
        public void onCommit(IFXEntity<PBnkVh> fxEntity, Map<String, Pair<Object, Object>> changeMap) {

            // %S upper-cases the converted kind and %d prints IDAYNO. For example, a kind
            // converted to "daily" with IDAYNO 12 gives "DAILY № 12".
            HEADER.setText(String.format("%S \u2116 %d", sc.toString(getDataObject().getCABSTRACTKIND()), getDataObject().getIDAYNO()));

            doRefresh();

            totalsController.doRefresh();

        }
    }

    /**
     * Gives each account-document cell a tooltip with the document's author, date as dd.MM.yyyy
     * and number. The text is built only when the tooltip is requested.
     */
    class EdInfoRenderer implements BiConsumer<JInvTableCell<PVBnkV, Object>, Object> {
        @Override
        public void accept(JInvTableCell<PVBnkV, Object> cell, Object val) {

            PVBnkV p = cell.getTableRow().getItem();
            if (p != null) {
                cell.setTooltip(new JInvTooltipValue(() -> getBundleString("EDINFO",p.getIED_AUTHOR(), TypeConverter.convertToString(p.getDED_DATE(), "dd.MM.yyyy"), p.getIED_NO())));
            }
            else {
                // Empty rows drop the tooltip so a reused cell does not keep one from an earlier
                // row.
                cell.setTooltip(null);
            }
        }
    }

    /**
     * Highlights a sum cell in cyan only when it holds a value and the row's CDOCDWAY is "S".
     * Otherwise it resets the id so reused cells lose the style.
     */
    static class SumRenderer implements BiConsumer<JInvTableCell<PVBnkV, BigDecimal>, BigDecimal> {

        @Override
        public void accept(JInvTableCell<PVBnkV, BigDecimal> cell, BigDecimal val) {

            PVBnkV p = cell.getTableRow().getItem();
            if (p != null && val != null && "S".equals(p.getCDOCDWAY())) {
                cell.setId("pdoc-cyan-style");
            }
            else {
                cell.setId("");
            }
        }
    }

    class SimplePBnkVhLov extends JInvEntityLov<PBnkVhLov, Long> {

        boolean configWherePredicat = true;

        public SimplePBnkVhLov() {
            super(PBnkVhLov.class);

            // The "dmin" parameter resolves to the closed date from options, and any other name
            // resolves to null. Only headers with dPotDebarkat on or after the closed date are
            // offered, newest abstract date first.
            setChoiceFilter("dPotDebarkat >= :dmin", false);
            setParameters(pn -> "dmin".equals(pn)? options.getClosedDate() : null );
            setChoiceOrderBy("dAbstractDate DESC, cPotCorAcc");

            valueProperty().addListener((observable, oldValue, newValue) -> onSetBnkVhId(newValue));

        }

        @Override
        public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<Long>> clb) {

            // The branch restriction is set on the first open only, once options are loaded. Users
            // who are not multi-branch see headers only from their own branch list.
            if (configWherePredicat) {

                if (!options.is_MultiBranchUser ()) {
                    setWherePredicat("IDSmr MEMBER OF XXI_CONTEXT.IDSmrList");
                }

                configWherePredicat = false;
            }

            super.showChoiceList(vc, filterString, clb);
        }
    }

    protected class AccountActionHelper extends AbstractAccountActionHelper {

        /**
         * Null until onHandleAction first sets it. The three getters dereference it, so they rely
         * on that assignment coming first.
         */
        AccountId acc;

        @Override
        public String getAcc() {return acc.getAcc();}

        @Override
        public String getCur() {return acc.getCur();}

        @Override
        public String getIDSmr() {return acc.getIDSmr();}

        @Override
        public void preActionAccInfo(PAccInfo param) {
            super.preActionAccInfo(param);
            param.setPosDate(getDataObject().getDABSTRACTDATE());
        }

        @Override
        public void preActionAccTransactionList(ActionAccTransactionListParam param) {
            super.preActionAccTransactionList(param);
            param.setDate1(getDataObject().getDABSTRACTDATE());
            // The transaction list covers the statement's abstract date D through D plus one day.
            param.setDate2(getDataObject().getDABSTRACTDATE().plusDays(1));
        }

        @Override
        protected void onHandleAction(ActionEvent ev, ActionBiComp<?, ?> act) {

            // A focused row table takes the account from the current row, and any other focus uses
            // the header's correspondent account and currency.
            if (V_BNK_V.isFocused()) {

                PVBnkV cr = dsV_BNK_V.getCurrentRow();

                if (cr == null) {
                    return;
                }

                // A row with no credit sum uses the payer account and one with no debit sum uses
                // the payee account. A row with neither sum takes the first branch, so the payer
                // account.
                if (cr.getMCREDIT() == null) {
                    acc = new AccountId(cr.getCPAYERPERSONALACC(), cr.getCPAYERPERSONALACC_CUR(), getDataObject().getIDSMR());
                    super.onHandleAction(ev, act);
                }
                else if (cr.getMDEBIT() == null) {
                    acc = new AccountId(cr.getCPAYEEPERSONALACC(), cr.getCPAYEEPERSONALACC_CUR(), getDataObject().getIDSMR());
                    super.onHandleAction(ev, act);
                }
                else {
                    // both sums present: let the user pick the payer or payee account
                    List<AccountId> acclist = new ArrayList<>();

                    acclist.add(new AccountId(cr.getCPAYERPERSONALACC(), cr.getCPAYERPERSONALACC_CUR(), getDataObject().getIDSMR()));
                    acclist.add(new AccountId(cr.getCPAYEEPERSONALACC(), cr.getCPAYEEPERSONALACC_CUR(), getDataObject().getIDSMR()));

                    SimpleListLov<AccountId> lov = new SimpleListLov<>(acclist);

                    // The action runs only after the user confirms a choice. Cancelling leaves acc
                    // unchanged and does nothing.
                    lov.showChoiceList(getViewContext(), "", (ok, lv) -> {
                        if (ok) {
                            acc = lv.getValue();
                            AccountActionHelper.super.onHandleAction(ev, act);
                        }
                    });

                }
            }
            else {
                acc = new AccountId(getDataObject().getCPOTCORACC(), getDataObject().getCPOTCUR(), getDataObject().getIDSMR());
                super.onHandleAction(ev, act);
            }

        }
    }
}
