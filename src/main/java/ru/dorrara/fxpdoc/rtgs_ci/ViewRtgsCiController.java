/*
 * Builds a master-detail form over RTGS_CI records. initDataSet creates the master data set and
 * four detail data sets and binds each one to its table. RTGS_ACC, RTGS_CS and RTGS_PI are linked
 * to the master by CUIS, and RTGS_PI_ACC is linked to RTGS_PI by CUIS and CPAYEEBIC. init then
 * binds the master's field controls and tooltips and runs the first query. In VM_CHOICE mode the
 * master comes from the LOV object, the toolbar gets a search pane, and onOK returns the selected
 * row; in any other mode the toolbar and button bar are removed.
 */
package ru.dorrara.fxpdoc.rtgs_ci;

import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Tab;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.BundleLongConverter;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.bicomp.stringconverter.SQLExpressionStringConverter;
import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.DataLinkBuilder;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvLovSearchPane;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;

/**
 * The form's data object is a PRtgsCi, which onOK sets from the current master row.
 */
public class ViewRtgsCiController extends JInvFXFormController<PRtgsCi> {

    @FXML
    private JInvToolBar            toolBar;
    @FXML
    private   ButtonBar       buttonBar;
    @FXML
    private JInvTable<PRtgsCi>    RTGS_CI;
    @FXML
    private JInvTable<PRtgsAcc>   RTGS_ACC;
    @FXML
    private JInvTable<PRtgsCs>    RTGS_CS;
    @FXML
    private JInvTable<PRtgsPi>    RTGS_PI;
    @FXML
    private JInvTable<PRtgsPiAcc> RTGS_PI_ACC;

    @FXML 
    private JInvComboBoxSimple<Long> IMEMBERTYPE;
    @FXML 
    private JInvTextField            DREGISTRATIONDATE;
    @FXML 
    private JInvTextField            DEXCEPTIONDATE;
    @FXML 
    private JInvComboBoxSimple<Long> IEXECPAYEEPAYTS;
    @FXML 
    private JInvComboBoxSimple<Long> IDISPATCHPAYEEPAYTS;
    @FXML 
    private JInvComboBoxSimple<Long> ISTOPPAGEMODE;
    @FXML 
    private JInvTextField            DSTOPPAGEDATE;
    @FXML 
    private JInvTextField            DSTOPPAGEENDDATE;
    @FXML 
    private JInvComboBoxSimple<Long> ISTOPPAGEREASON;
    @FXML 
    private JInvTextArea             CREASONADDTEXT;
    @FXML 
    private JInvComboBoxSimple<Long> ISUSPENDEDMODE;
    @FXML 
    private JInvComboBoxSimple<Long> ILIMITEDMODE;
    @FXML 
    private JInvComboBoxSimple<Long> IURGENTPAYMENTS;
    @FXML 
    private JInvComboBoxSimple<Long> ISWIFTMODE;
    @FXML 
    private JInvComboBoxSimple<Long> ILIQUIDITYBFOD;
    @FXML 
    private JInvComboBoxSimple<Long> ILIQUIDITYINOD;

    @FXML
    private JInvTableColumn<PRtgsCs, Long>    RTGS_CS$IOPERATINGMODECODE;
    @FXML
    private JInvLongField                     RTGS_CS$ISTOPPAGEREASON;
    @FXML
    private JInvTextField                     RTGS_CS$CANNOTATION;

    @FXML private JInvLabel                   lblIREGISTRATIONMODE;

    @FXML
    private JInvTableColumn<PRtgsCi, String>  CUIS;

    /**
     * Not injected by FXML; init builds it from the radio buttons in the content pane, so it is
     * null until init has run.
     */
    private JInvRadioGroup                    IREGISTRATIONMODE;

    /**
     * These links are kept so the tab handlers can switch auto-requery on and off; the RTGS_PI_ACC
     * link is not stored because no handler changes it.
     */
    private IDataSetLink<PRtgsCi>             linkRtgsAcc;
    private IDataSetLink<PRtgsCi>             linkRtgsCs;
    private IDataSetLink<PRtgsCi>             linkRtgsPi;


    /**
     * Read from the LOV_OBJECT init parameter. It is used only on VM_CHOICE paths, in initDataSet
     * and initToolBar.
     */
    private PRtgsCiLov lov;

    /**
     * init calls this before any bindControl call on the tables' data set adapters, and after
     * setName, because getName() is used here as the filter key.
     */
    private void initDataSet() throws Exception {

        SQLDataSet<PRtgsCi> dsRTGS_CI;

        // In choice mode the master data set and its filtering come from the LOV object rather
        // than from PRtgsCi directly.
        if(getFormMode() == AbstractBaseController.FormModeEnum.VM_CHOICE){
            dsRTGS_CI = lov.createDataSet();
            // Sorts by the LOV's choice order when it has one, or else by its value column. For
            // example, a null getChoiceOrderBy() with value column CUIS sorts by CUIS.
            dsRTGS_CI.setOrderBy(lov.getChoiceOrderBy() != null ? lov.getChoiceOrderBy(): lov.getValueColumnName());
        }
        else {
            dsRTGS_CI = new XXIDataSet<PRtgsCi>(getTaskContext(), PRtgsCi.class);
            // Outside choice mode the sort order is derived from the PRtgsCi class by PojoUtil.
            dsRTGS_CI.setOrderBy(PojoUtil.getOrderById(PRtgsCi.class));
        }

        DSFXAdapter<PRtgsCi> dsfx = DSFXAdapter.bind(dsRTGS_CI, RTGS_CI);
        // Turns filtering on for the master table; the form name and the table name "RTGS_CI" are
        // passed as the filter's keys.
        dsfx.setEnableFilter(true, getName(), "RTGS_CI");

        // RTGS_ACC ------------------------------------------------------------
        //(simple data set)
        SQLDataSet<PRtgsAcc> dsRTGS_ACC = new SQLDataSet<PRtgsAcc>(getTaskContext(), PRtgsAcc.class);
        DSFXAdapter.bind(dsRTGS_ACC, RTGS_ACC);
        // RTGS_ACC follows the current master row: getCUIS of that row supplies the value for the
        // receiver's CUIS column.
        linkRtgsAcc = DataLinkBuilder.linkDataSet(dsRTGS_CI, // *** SOURCE ***
                                                  dsRTGS_ACC, // *** RECEIVER ***
                                                  PRtgsCi::getCUIS,
                                                  "CUIS", 
                                                  true);

        // RTGS_CS ------------------------------------------------------------
        //(simple data set)
        SQLDataSet<PRtgsCs> dsRTGS_CS = new SQLDataSet<PRtgsCs>(getTaskContext(), PRtgsCs.class);
        DSFXAdapter.bind(dsRTGS_CS, RTGS_CS);
        // The same CUIS link is used for RTGS_CS, and again for RTGS_PI below.
        linkRtgsCs = DataLinkBuilder.linkDataSet(dsRTGS_CI, // *** SOURCE ***
                                                 dsRTGS_CS, // *** RECEIVER ***
                                                 PRtgsCi::getCUIS, 
                                                 "CUIS", 
                                                 false);

        // RTGS_PI ------------------------------------------------------------
        //(simple data set)
        SQLDataSet<PRtgsPi> dsRTGS_PI = new SQLDataSet<PRtgsPi>(getTaskContext(), PRtgsPi.class);
        DSFXAdapter.bind(dsRTGS_PI, RTGS_PI);
        linkRtgsPi = DataLinkBuilder.linkDataSet(dsRTGS_CI, // *** SOURCE ***
                                                 dsRTGS_PI, // *** RECEIVER ***
                                                 PRtgsCi::getCUIS, 
                                                 "CUIS", 
                                                 false);

        // RTGS_PI_ACC --------------------------------------------------------
        //(simple data set)
        SQLDataSet<PRtgsPiAcc> dsRTGS_PI_ACC = new SQLDataSet<PRtgsPiAcc>(getTaskContext(), PRtgsPiAcc.class);
        DSFXAdapter.bind(dsRTGS_PI_ACC, RTGS_PI_ACC);
        // A second-level link that makes RTGS_PI_ACC follow the current RTGS_PI row, matched on
        // both CUIS and CPAYEEBIC. Its link object is discarded, so no tab handler toggles it.
        DataLinkBuilder.linkDataSet(dsRTGS_PI, // *** SOURCE ***
                                    dsRTGS_PI_ACC, // *** RECEIVER ***
                                    PRtgsPi::getCUIS,  PRtgsPi::getCPAYEEBIC, 
                                    "CUIS", "CPAYEEBIC",
                                    true);

    }

    @Override
    protected void init() throws Exception {

        // Must be set before initDataSet, which passes getName() to setEnableFilter.
        setName("RTGS_CI");
        setTitle(getBundleString("VIEW.TITLE"));

        // Cast without a check; in modes other than VM_CHOICE this value is not read.
        lov = (PRtgsCiLov)getInitParameter("LOV_OBJECT");

        //*** data sets ***
        initDataSet();
        // init controls 
        initToolBar();       

        // Attaches the PRtgsCiLov class to the CUIS column.
        CUIS.setLovClassName(PRtgsCiLov.class.getCanonicalName());

        //MEMBER_TYPE
        BundleLongConverter.setupFor(getClass(), "MemberType", IMEMBERTYPE);
        RTGS_CI.getDataSetAdapter().bindControl(IMEMBERTYPE);

        DREGISTRATIONDATE.setLabel(new JInvLabel(getBundleString("DREGISTRATIONDATE"))); // Дата регистрации участника в ПУ
        RTGS_CI.getDataSetAdapter().bindControl(DREGISTRATIONDATE);

        DEXCEPTIONDATE.setLabel(new JInvLabel(getBundleString("DEXCEPTIONDATE"))); // Дата завершения участия в ПУ исключением
        RTGS_CI.getDataSetAdapter().bindControl(DEXCEPTIONDATE);

        //Code of PIM that handle payments to the address of the RTGS member
        BundleLongConverter.setupFor(getClass(), "ExecPayeePayts", IEXECPAYEEPAYTS);
        RTGS_CI.getDataSetAdapter().bindControl(IEXECPAYEEPAYTS);

        //Dispatch of payments to the address of the RTGS member
        BundleLongConverter.setupFor(getClass(), "DispatchPayeePayts", IDISPATCHPAYEEPAYTS);
        RTGS_CI.getDataSetAdapter().bindControl(IDISPATCHPAYEEPAYTS);
        
        //Stoppage mode
        BundleLongConverter.setupFor(getClass(), "StoppageMode", ISTOPPAGEMODE);
        RTGS_CI.getDataSetAdapter().bindControl(ISTOPPAGEMODE);

        RTGS_CI.getDataSetAdapter().bindControl(DSTOPPAGEDATE);
        RTGS_CI.getDataSetAdapter().bindControl(DSTOPPAGEENDDATE);

        //Code of stoppage reason
        ISTOPPAGEREASON.setLabel((JInvLabel)lookupNode("#lblISTOPPAGEREASON"));
        BundleLongConverter.setupFor(getClass(), "StoppageReason", ISTOPPAGEREASON);
        RTGS_CI.getDataSetAdapter().bindControl(ISTOPPAGEREASON);        
 
        RTGS_CI.getDataSetAdapter().bindControl(CREASONADDTEXT);

        //Code of suspended participation mode
        BundleLongConverter.setupFor(getClass(), "SuspendedMode", ISUSPENDEDMODE);
        RTGS_CI.getDataSetAdapter().bindControl(ISUSPENDEDMODE);

        //Limited P participation mode
        BundleLongConverter.setupFor(getClass(), "LimitedMode", ILIMITEDMODE);
        RTGS_CI.getDataSetAdapter().bindControl(ILIMITEDMODE);

        //Code of liquidity use regime during trade section
        BundleLongConverter.setupFor(getClass(), "UrgentPayments", IURGENTPAYMENTS);
        RTGS_CI.getDataSetAdapter().bindControl(IURGENTPAYMENTS);

        //Code of SWIFT Participation mode
        BundleLongConverter.setupFor(getClass(), "SWIFTMode", ISWIFTMODE);
        RTGS_CI.getDataSetAdapter().bindControl(ISWIFTMODE);

        //Code of liquidity transfer from the NDC before start of the trade cycle
        BundleLongConverter.setupFor(getClass(), "LiquidityBfOD", ILIQUIDITYBFOD);
        RTGS_CI.getDataSetAdapter().bindControl(ILIQUIDITYBFOD);

        //Code of liquidity transfer from the NDC in the intra-day coverage facility
        BundleLongConverter.setupFor(getClass(), "LiquidityInOD", ILIQUIDITYINOD);
        RTGS_CI.getDataSetAdapter().bindControl(ILIQUIDITYINOD);

        //REGISTRATION_MODE
        IREGISTRATIONMODE = new JInvRadioGroup("IREGISTRATIONMODE", getContentPane()); // находим радио-группу на основе радио-кнопок
        IREGISTRATIONMODE.setLabel(lblIREGISTRATIONMODE); // назначаем радио-группе лейбл
        RTGS_CI.getDataSetAdapter().bindControl(IREGISTRATIONMODE);

        // ------------------------------------------------------------------------
        // --- RTGS_CS ----------------------------------------------------------
        // ------------------------------------------------------------------------

        StringConverter scOPM = new SQLExpressionStringConverter(this, "UF_REQ.DecodeKey", "OperatingModeCode");
        // Each rendered cell gets a tooltip whose supplier reads the cell's current text when the
        // tooltip asks for it, then converts that text through scOPM.
        RTGS_CS$IOPERATINGMODECODE.setCellRenderer((JInvTableCell<PRtgsCs, Long> cell, Long value)->{cell.setTooltip(new JInvTooltipValue(()->cell.textProperty().get(), (BooleanSupplier) null, scOPM));});
        RTGS_CS.getDataSetAdapter().bindControl(RTGS_CS$ISTOPPAGEREASON);
        RTGS_CS.getDataSetAdapter().bindControl(RTGS_CS$CANNOTATION);

        StringConverter scSR = new BundleStringConverter(getClass(), "StoppageReason");
        // The field's tooltip works the same way, reading the field's current text and converting
        // it through the bundle's StoppageReason converter.
        RTGS_CS$ISTOPPAGEREASON.setTooltip(new JInvTooltipValue(()->RTGS_CS$ISTOPPAGEREASON.textProperty().get(), (BooleanSupplier) null, scSR));

        // Every combo box and radio button in the content pane gets JInvBrowseAction, including
        // ones not bound above.
        getContentPane().lookupAll("JInvComboBoxSimple").forEach(node->JInvBrowseAction.setOnAction(node)); // назначаем действие просмотра на комбо-боксах
        getContentPane().lookupAll("JInvRadioButton").forEach(node->JInvBrowseAction.setOnAction(node));    // назначаем действие просмотра на радио-кнопках

        // Gives every JInvTable in the content pane, detail tables included, a REFRESH action that
        // requeries it and focuses it.
        getContentPane().lookupAll("JInvTable").forEach(table->setTableAction((JInvTable<?>)table));

        // Only the master is queried here. Detail tables load when their tab is selected or when
        // auto-requery is on for their link.
        doRefresh(RTGS_CI);

    }

    private void setTableAction(JInvTable<?> table) {
        table.setAction(ActionFactory.ActionTypeEnum.REFRESH, ev -> doRefresh(table));
    }

    @FXML
    private void onPageAttrSelectionChanged(Event event) {
        // Skips the event while linkRtgsAcc is still unassigned, before initDataSet has run; the
        // other handlers have no such guard.
        if(linkRtgsAcc != null) {
            Tab tab = (Tab)event.getSource();
            // Auto-requery stays on only while the tab is visible, so hidden detail tables do not
            // requery on every master row change.
            linkRtgsAcc.setAutoRequery(tab.isSelected());
            if(tab.isSelected()) {
                // Queried at once on selection, because rows loaded before auto-requery was
                // switched off may belong to another master row.
                RTGS_ACC.executeQuery();
                // Deferred with runLater so that focus returns to the master table after the tab
                // switch has finished.
                Platform.runLater(RTGS_CI ::requestFocus);
            }
        }
    }

    @FXML
    private void onPageInfoSelectionChanged(Event event) {
        Tab tab = (Tab)event.getSource();
        linkRtgsCs.setAutoRequery(tab.isSelected());
        if(tab.isSelected()) {
            RTGS_CS.executeQuery();
            Platform.runLater(RTGS_CI ::requestFocus);
        }
    }

    /**
     * The tab has no detail link, so selecting it only moves focus back to the master table.
     */
    @FXML
    private void onPagePurSelectionChanged(Event event) {
        Tab tab = (Tab)event.getSource();
        if (tab.isSelected())
            Platform.runLater(RTGS_CI::requestFocus);
    }

    @FXML
    private void onPagePiSelectionChanged(Event event) {
        Tab tab = (Tab)event.getSource();
        linkRtgsPi.setAutoRequery(tab.isSelected());
        if(tab.isSelected()) {
            RTGS_PI.executeQuery();
            Platform.runLater(RTGS_CI ::requestFocus);
        }
    }

    /**
     * Used for the initial load and by every table's REFRESH action.
     */
    private void doRefresh(JInvTable<?> table) {
        table.executeQuery();
        table.requestFocus();
    }

    /**
     * In choice mode a search pane is added to the toolbar. Otherwise the button bar and toolbar
     * are removed from their parents, which must be Panes or the casts fail.
     */
    private void initToolBar() {
        if(getFormMode() == AbstractBaseController.FormModeEnum.VM_CHOICE) {
            JInvLovSearchPane sp = new JInvLovSearchPane();
            toolBar.getItems().add(sp);
            // Arguments are the master table, a flag, the LOV's choice filter, the initial text
            // from the LOV_FILTER_STRING parameter, and the LOV's value column.
            sp.init(RTGS_CI, 
                    true, 
                    lov.getChoiceFilter(), 
                    (String)getInitParameter("LOV_FILTER_STRING"), 
                    lov.getValueColumnName());
            // The search pane follows the toolbar's width less 15, for example 400 gives a
            // preferred width of 385.
            sp.prefWidthProperty().bind(toolBar.widthProperty().subtract(15L));
        }
        else {
            ((Pane)buttonBar.getParent()).getChildren().remove(buttonBar);
            ((Pane) toolBar.getParent()).getChildren().remove(toolBar);
        }
    }

    /**
     * Returning false when no master row is current leaves the data object null, so the choice is
     * not accepted.
     */
    @Override
    protected boolean onOK() {
        // *** get selected object ***
        setDataObject(RTGS_CI.getDataSetAdapter().getCurRow());
        return getDataObject() != null;
    }


}
