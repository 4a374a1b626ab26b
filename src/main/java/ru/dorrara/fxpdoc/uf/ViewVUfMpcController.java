/*
 * Browser window listing PVUfMpc mail rows of one chosen pre-check group, with optional hiding of
 * rows already checked. init runs in a fixed order. First it loads the available groups and the
 * saved hide flag from the server. Then it configures the data set, with a where clause bound live
 * to those two controls, binds it to the table, adds the filter modifier, mark counter, toolbar,
 * actions, context menu and column types, and links the lower detail pane and the BOM pane to the
 * same adapter. It ends with the first query. Changing the group or the checkbox runs the query
 * again, and closeResources sends the marker id and the checkbox value back to the server when the
 * window closes.
 */
package ru.dorrara.fxpdoc.uf;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.stringconverter.ListStringConverter;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.JInvFilterModifierUtil;
import ru.dorrara.bicomp.util.JInvTableMultiFilterModifier;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.dataset.fx.F7FilterItem;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionPrintMarkedList;
import ru.dorrara.fxpdoc.auview.PAuDataView;
import ru.dorrara.fxpdoc.kostrep.ActionPrintUfMailDoc;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxufebs.action.ActionShowUfMail;
import ru.dorrara.fxufebs.action.ActionShowUfMailXml;
import ru.dorrara.fxufebs.pojo.PUfMail;
import ru.dorrara.fxufebs.util.UfebsTableColumn;
import ru.dorrara.icons.enums.FontAwesome;

@SuppressWarnings("unused")
public class ViewVUfMpcController extends JInvFXBrowserController {
    @FXML
    private JInvTable<PVUfMpc> V_UF_MPC;
    @FXML
    private JInvTableColumn<PVUfMpc,?> CEDTYPE;
    @FXML
    private JInvTableColumn<PVUfMpc,?> IEDNO;
    @FXML
    private JInvTableColumn<PVUfMpc,?> IEDAUTHOR;
    @FXML
    private JInvTableColumn<PVUfMpc,?> OORIGINALEDREFID$EDNO;
    @FXML
    private JInvTableColumn<PVUfMpc,?> OORIGINALEDREFID$EDAUTHOR;
    @FXML
    private JInvTableColumn<PVUfMpc,?> OINITIALEDREFID$EDNO;
    @FXML
    private JInvTableColumn<PVUfMpc,?> OINITIALEDREFID$EDAUTHOR;
    @FXML
    private JInvTableColumn<PVUfMpc,?> OREFEDREFID$EDNO;
    @FXML
    private JInvTableColumn<PVUfMpc,?> OREFEDREFID$EDAUTHOR;
    @FXML
    private JInvTableColumn<?,?> CORIGINALUNIQNUM;
    @FXML
    private JInvTableColumn<?,?> CINITIALUNIQNUM;
    @FXML
    private JInvTableColumn<?,?> CREFUNIQNUM;
    @FXML
    private JInvToolBar toolBar;
    @FXML
    private JInvComboBoxSimple<Long> IDGROUP;
    @FXML
    private JInvCheckBoxString HIDE_CHECKED;
    @FXML
    private DSInfoBar V_UF_MPC$MARK;

    @FXML
    private StackPane bomPane;
    @FXML
    private ViewUfMailRowLowerPaneController lowerPaneController;

    /**
     * Process id shared by the delete action helper and the BOM controller, so both work on the
     * same process.
     */
    protected final static String BOM_PROCESS_ID = "UF_PRECHECK";

    /**
     * One alias is used by both the data set and the marked-list print action, so the print covers
     * the same query.
     */
    protected final static String V_UF_MPC_QUERY_ALIAS	= "UF_MAIL";

    private final XXIDataSet<PVUfMpc> dsV_UF_MPC = new XXIDataSet<>();

    /**
     * Must run before initDataSet, because the data set's parameters are bound to the two controls
     * filled here.
     */
    private void initChoiceControl() throws Exception
    {
        ParamMap pm = new ParamMap();
        // The server call returns both the user's groups under "CurGroup" and the stored checkbox
        // value under "HIDE_CHECKED".
        pm.exec(this, "initViewVUfMpcController");

        List<PUfUserCtlGroup> list = pm.getList("CurGroup", PUfUserCtlGroup.class);

        if(list.isEmpty())
        {
            // With no group there is nothing to filter by, so init stops here and the window is
            // not built further.
            throw new AlertException(getBundleString("MESSAGE.NO_AVAILABLE_GROUP"));
        }

        // The combo shows each group's CDESCRIPTION but holds its ID as the value.
        ListStringConverter<PUfUserCtlGroup,Long> sc = new ListStringConverter<>(list, PUfUserCtlGroup::getID, PUfUserCtlGroup::getCDESCRIPTION);
        sc.apply(IDGROUP);
        // The first group is selected before the listener is added, so this initial value does not
        // trigger doRefresh before the data set is configured.
        IDGROUP.setValue(list.get(0).getID());

        IDGROUP.valueProperty().addListener((ChangeListener<Long>) (observable, oldValue, newValue) -> doRefresh());

        // As with the group, the stored value is set before the listener is added, so loading it
        // does not cause a query.
        HIDE_CHECKED.setValue(pm.getString("HIDE_CHECKED"));
        HIDE_CHECKED.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> doRefresh());
    }

    private void initDataSet() throws Exception
    {
        dsV_UF_MPC.setTaskContext(getTaskContext());
        dsV_UF_MPC.setRowClass(PVUfMpc.class);
        dsV_UF_MPC.setQueryAlias(V_UF_MPC_QUERY_ALIAS);										//Алиас XML запроса складываем сюда
        dsV_UF_MPC.setOptimizerHint("+ FIRST_ROWS (10)");
        // Shows rows of the selected group; unchecked rows (dtCheck null) always appear, and
        // checked rows appear only when hide_checked is 'N'. For example, 'Y' shows just the
        // unchecked rows, 'N' shows the whole group, and a null value behaves like 'Y' because the
        // comparison is not true.
        dsV_UF_MPC.setWherePredicat("IDGroup = :id_group AND (dtCheck IS NULL OR :hide_checked = 'N')");

        ParamMap wp = new ParamMap();
        // The parameters are bound to the value properties rather than copied, so each query reads
        // the controls' current values without resetting them on change.
        wp.add("id_group", IDGROUP.valueProperty());
        wp.add("hide_checked", HIDE_CHECKED.valueProperty());
        dsV_UF_MPC.setCallbackParameters(wp);
    }

    @Override
    protected void init() throws Exception
    {
        setTitle(getBundleString("VIEW.TITLE"));
        setName("UF_MAIL_PRECHECK");

        initChoiceControl();
        initDataSet();

        DSFXAdapter<PVUfMpc> dsfx = DSFXAdapter.bind(dsV_UF_MPC, V_UF_MPC, null, true);
        dsfx.setEnableFilter(true);
        //Доработка-модификатор
        //Для трех колонок с УИНами добавляет в фильтр три таривиальных колонки с номерами и стандартными обработчиками
        //non jinvfilter columns
        JInvTableMultiFilterModifier multiFilterModifier = new JInvTableMultiFilterModifier();
        // Adds the number columns behind the three unique-number columns to the filter, as the
        // Russian comment above describes.
        multiFilterModifier.getItems().add(new EDRefIDFilterModifier());
        dsfx.setFilterModifier(multiFilterModifier);
        //non jinvfilter columns end

        dsfx.initInfoBar(V_UF_MPC$MARK);
        // Counts the marked rows; doRefresh recalculates this count after every query.
        V_UF_MPC$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, null, null);

        // build table toolbar
        initToolBar();
        V_UF_MPC.setToolBar(toolBar);

        V_UF_MPC.setAction(ActionFactory.ActionTypeEnum.VIEW, ev -> doOperationShow((ActionEvent) ev));
        // Delete goes through a helper tied to the BOM process id.
        V_UF_MPC.setAction(ActionFactory.ActionTypeEnum.DELETE, new TableViewUfMailDeleteActionHelper<>(V_UF_MPC, BOM_PROCESS_ID).getEventHandler());
        V_UF_MPC.setAction(ActionFactory.ActionTypeEnum.REFRESH, ev -> doRefresh());

        // create TableMenu and add unique operation
        ContextMenuVUfMpcController.createContextMenuController(V_UF_MPC, ContextMenuVUfMpcController.class);

        UfebsTableColumn.TypeColumn.EDType.applyTo(CEDTYPE);
        UfebsTableColumn.TypeColumn.EDNo.applyTo(IEDNO, OORIGINALEDREFID$EDNO, OINITIALEDREFID$EDNO, OREFEDREFID$EDNO);
        UfebsTableColumn.TypeColumn.EDAuthor.applyTo(IEDAUTHOR, OORIGINALEDREFID$EDAUTHOR, OINITIALEDREFID$EDAUTHOR, OREFEDREFID$EDAUTHOR);

        // The lower pane receives the same adapter and toolbar, so its detail tabs follow the
        // current row of this table.
        lowerPaneController.init(dsfx, toolBar);

        BomController bc = ControllerUtil.load(BomController.class, bomPane);
        bc.init(dsfx.getDataSet(), BOM_PROCESS_ID, true);

        // первоначальная настройка
        doRefresh();
    }

    private class EDRefIDFilterModifier implements DSFXAdapter.IFilterModifier {

        @Override
        public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {
            // Runs before the filter is built and moves the bottom columns of the three
            // unique-number columns into filter groups 10, 11 and 12.
            JInvFilterModifierUtil.moveBottomColumnsToFilterGroup(filterMap, CORIGINALUNIQNUM, 10);
            JInvFilterModifierUtil.moveBottomColumnsToFilterGroup(filterMap, CINITIALUNIQNUM, 11);
            JInvFilterModifierUtil.moveBottomColumnsToFilterGroup(filterMap, CREFUNIQNUM, 12);
        }
    }

    private void doRefresh()
    {
        // Runs again with the current group and hide flag, then returns focus to the table and
        // updates the marked-row count.
        V_UF_MPC.executeQuery();
        V_UF_MPC.requestFocus();
        V_UF_MPC$MARK.recalculate();
    }
    private void initToolBar()
    {
        // One print button offers both the mail document print and the printout of the marked
        // list.
        toolBar.getItems().add(KostRep.newPrintMenuButton(new ActionPrintUfMailDoc(dsV_UF_MPC),
                new ActionPrintMarkedList(221001L, dsV_UF_MPC, V_UF_MPC_QUERY_ALIAS)));
        toolBar.getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.VIEW, null));
        // The XML view action calls onViewLinkedMail to fill in which mail to show.
        toolBar.getItems().add(new JInvButtonBiCompAction((ActionBiComp) new ActionShowUfMailXml(this::onViewLinkedMail)));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_left, "left_2", new TableViewUfMailActionHandler.UnCheck(V_UF_MPC), getBundleString("UNCHECK_TOOLTIP")));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_commenting_o, "cdident", new TableViewUfMailActionHandler.SetMessage(V_UF_MPC), getBundleString("SETMESSAGE_TOOLTIP")));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", new TableViewUfMailActionHandler.SetCheck(V_UF_MPC), getBundleString("SETCHECK_TOOLTIP")));
        toolBar.getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.DELETE, null));
        // After a change of IDSmr, onChangeIDSmr clears the marks and runs the query again.
        toolBar.getItems().add(new JInvButtonBiCompAction((ActionBiComp) new ActionChangeIDSmr(this::onChangeIDSmr)));
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionAuDataView(this::onViewAuditMail)));
    }

    protected Long getCurrentPreCheckGroup()
    {
        return IDGROUP.valueProperty().get();
    }

    private void doOperationShow(ActionEvent ev)
    {
        PVUfMpc p = dsV_UF_MPC.getCurrentRow();
        // With no current row, the view action does nothing.
        if (p == null) {
            return;
        }

        ActionShowUfMail act = new ActionShowUfMail();
        act.getActionObject().setID(p.getID());
        act.handle(ev);
    }

    private void doOperationEdit(ActionEvent ev)
    {

    }

    private void onViewLinkedMail(PUfMail param) {
        PVUfMpc cr = dsV_UF_MPC.getCurrentRow();

        // Throwing StopExecuteActionBiCompException cancels the XML view action when there is no
        // current row or the row has no ID.
        if (cr == null || cr.getID() == null) {
            throw new StopExecuteActionBiCompException();
        }

        param.setID(cr.getID());
        param.setCEDTYPE(cr.getCEDTYPE());
    }

    private void onChangeIDSmr(PVSmr smr) {
        // Marks are cleared before the query so the refreshed list and its mark count start with
        // no marked rows.
        V_UF_MPC.getDataSetAdapter().clearMark();
        doRefresh();
    }

    private void onViewAuditMail(PAuDataView param) {
        PVUfMpc cr = dsV_UF_MPC.getCurrentRow();

        // As in onViewLinkedMail, a missing row or ID cancels the audit view.
        if (cr == null || cr.getID() == null) {
            throw new StopExecuteActionBiCompException();
        }

        // The audit view looks up the "uf_mail" table by the row's ID, passed as text.
        param.setTableName("uf_mail");
        param.setPrimaryKey1(cr.getID().toString());
    }

    /**
     * Sends the marker id and the checkbox value to the server on close; HIDE_CHECKED goes back
     * under the same name initChoiceControl reads it from.
     */
    @Override
    protected void closeResources() throws SQLExpressionException
    {
        ParamMap pm = new ParamMap();
        pm.add("MarkerID", dsV_UF_MPC.getMarkerID());
        pm.add("HIDE_CHECKED", HIDE_CHECKED.getValue());
        pm.exec(this, "postViewVUfMpcController");
    }
}
