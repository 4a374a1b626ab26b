/*
 * Drives a JavaFX form that lists mail records from the dataset behind the query alias V_UF_MAIL
 * in a filterable, markable table. init first sets the title, then the folder selector, then the
 * dataset's selection condition, and only then binds the dataset to the table, builds the toolbar,
 * attaches the lower pane and BOM controller, and runs the first query. The single dataset is
 * shared by the table, the print and view actions, the toolbar callbacks and closeResources, which
 * clears its marker. Changing the folder rebuilds the where predicate and re-runs the query
 * through doRefresh.
 */
package ru.dorrara.fxpdoc.uf;

import java.io.StringReader;
import java.util.Map;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.StackPane;

import javax.xml.transform.stream.StreamSource;

import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.JInvFilterModifierUtil;
import ru.dorrara.bicomp.util.JInvTableMultiFilterModifier;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.dataset.fx.F7FilterItem;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionPrintMarkedList;
import ru.dorrara.fxpdoc.kostrep.ActionPrintUfMailDoc;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxufebs.action.ActionShowEdText;
import ru.dorrara.fxufebs.action.ActionShowUfMail;
import ru.dorrara.fxufebs.action.ActionShowUfMailXml;
import ru.dorrara.fxufebs.action.PEdText;
import ru.dorrara.fxufebs.pojo.PUfMail;
import ru.dorrara.fxufebs.util.UfebsTableColumn;
import ru.dorrara.fxufebs.util.UfebsTransformer;

public class ViewVUfXMailController extends JInvFXFormController<PShowUfMaillist>
{
    /**
     * Bound to dsV_UF_XMAIL in init through DSFXAdapter, which also attaches its VIEW, DELETE and
     * REFRESH handlers and the context menu.
     */
    @FXML private JInvTable<PVUfXMail> V_UF_XMAIL;

    //поля таблицы
    @FXML private JInvTableColumn<PVUfXMail, ?> CEDTYPE;
    @FXML private JInvTableColumn<PVUfXMail, ?> IEDNO;
    @FXML private JInvTableColumn<PVUfXMail, ?> IEDAUTHOR;

    /**
     * In init, these reference columns get the same EDNo and EDAuthor column types as IEDNO and
     * IEDAUTHOR.
     */
    @FXML private JInvTableColumn<PVUfXMail, ?> OORIGINALEDREFID$EDNO;
    @FXML private JInvTableColumn<PVUfXMail, ?> OORIGINALEDREFID$EDAUTHOR;

    @FXML private JInvTableColumn<PVUfXMail, ?> OINITIALEDREFID$EDNO;
    @FXML private JInvTableColumn<PVUfXMail, ?> OINITIALEDREFID$EDAUTHOR;

    @FXML private JInvTableColumn<PVUfXMail, ?> OREFEDREFID$EDNO;
    @FXML private JInvTableColumn<PVUfXMail, ?> OREFEDREFID$EDAUTHOR;

    /**
     * Typed with wildcards because they are only handed to EDRefIDFilterModifier as column
     * references.
     */
    @FXML private JInvTableColumn<?, ?> CORIGINALUNIQNUM;         // Для фильтров
    @FXML private JInvTableColumn<?, ?> CINITIALUNIQNUM;          // Для фильтров
    @FXML private JInvTableColumn<?, ?> CREFUNIQNUM;              // Для фильтров

    @FXML private JInvToolBar toolBar;

    /**
     * Its value selects the where predicate in setUfMailDefaultWhere; it stays disabled when the
     * data object fixes the condition.
     */
    @FXML private JInvComboBoxSimple<String> FOLDER;
    @FXML private DSInfoBar V_UF_XMAIL$MARK;

    /*Нижняя панель */
    @FXML private  StackPane bomPane;
    /**
     * Injected by the JavaFX convention for nested controllers, which is the include's fx:id
     * followed by "Controller".
     */
    @FXML private ViewUfMailRowLowerPaneController lowerPaneController;

    /**
     * Owned by this form for its whole life and shared by the table, toolbar actions and handlers;
     * its marker is released in closeResources.
     */
    private final  XXIDataSet<PVUfXMail> dsV_UF_XMAIL = new XXIDataSet<>();

    /**
     * Serves as the form name, the filter storage key and the BOM process id, so changing it moves
     * all three.
     */
    protected static final String BOM_PROCESS_ID = "UF_MAIL";
    protected static final String V_UF_XMAIL_QUERY_ALIAS = "V_UF_MAIL";

    @SuppressWarnings("unchecked")
    private void initChoiceControl() throws Exception {
//если задан WHERE с запретом его изменения, то выпадающий список отображения на форме - заблокирован,
//в противном случае - его можно использовать для отображения разных типов сообщений
        if (getDataObject().getWhere() != null && getDataObject().isRestrictWhere()) {
            // A locked selector keeps the data object's where from being replaced by a folder
            // choice.
            FOLDER.setDisable(true);
        } else {
            new BundleStringConverter(getClass(), "FOLDER_TYPE").apply(FOLDER, "", "");
            // The default must be set here, because initDataSet reads FOLDER right afterwards and
            // so the first query uses the "I" predicate.
            FOLDER.setValue("I");
            getValidMan().bindControls2Calculator(new ChangeFolderCalculator(), FOLDER);
        }
    }

    /**
     * runOnStartForm returns false, so nothing is recalculated at form start; the initial load
     * comes from initDataSet and the doRefresh at the end of init.
     */
    private class ChangeFolderCalculator implements Calculator<String> {
        @Override
        public void calculate(String value, Control control) {
            // The predicate has to change before doRefresh, or the query would still run with the
            // old folder.
            setUfMailDefaultWhere(value);
            doRefresh();
        }

        @Override
        public boolean runOnStartForm() {
            return false;
        }
    }


    private void initDataSet() throws Exception {
        dsV_UF_XMAIL.setTaskContext(getTaskContext());
        dsV_UF_XMAIL.setRowClass(PVUfXMail.class);
        dsV_UF_XMAIL.setQueryAlias(V_UF_XMAIL_QUERY_ALIAS);
        // A where from the data object takes priority; otherwise the folder predicate is used
        // together with a filter on today's dEDDate.
        if (getDataObject().getWhere() != null) {
            dsV_UF_XMAIL.setWherePredicat(getDataObject().getWhere());
        } else {
            // In this branch the selector was not locked, so it holds "I", and the predicate
            // becomes "cMailType = :Folder AND …" with Folder set to "I".
            setUfMailDefaultWhere((String) Controls.getValue(FOLDER));
            dsV_UF_XMAIL.setFilter("dEDDate = UTIL.Current_Date ()", false, true);
        }
    }

    @Override
    protected void init() throws Exception {
        setName(BOM_PROCESS_ID);
        if (getDataObject().getWhereTitle() == null) {
            setTitle(getBundleString("VIEW.TITLE"));
        } else {
            setTitle(getDataObject().getWhereTitle());
        }

        initChoiceControl();
        // Must follow initChoiceControl, which sets the FOLDER value this method reads.
        initDataSet();

        DSFXAdapter<PVUfXMail> dsfx = DSFXAdapter.bind(dsV_UF_XMAIL, V_UF_XMAIL, null, true);
        dsfx.setEnableFilter(true, getName(), BOM_PROCESS_ID);
        JInvTableMultiFilterModifier multiFilterModifier = new JInvTableMultiFilterModifier();
        // The multi-modifier lets further modifiers be added next to the reference-id one.
        multiFilterModifier.getItems().add(new EDRefIDFilterModifier());
        dsfx.setFilterModifier(multiFilterModifier);
        dsfx.initInfoBar(V_UF_XMAIL$MARK);

        // Counts marked rows in the info bar by aggregating the constant "1" with COUNT over marks
        // only.
        V_UF_XMAIL$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, null,  null);

        initToolBar();
        V_UF_XMAIL.setToolBar(toolBar);
        // VIEW opens the current row; DELETE is delegated to a helper bound to the same table and
        // process id.
        V_UF_XMAIL.setAction(ActionTypeEnum.VIEW, ev -> doOperationShow((ActionEvent) ev));
        V_UF_XMAIL.setAction(ActionTypeEnum.DELETE, new TableViewUfMailDeleteActionHelper<>(V_UF_XMAIL, BOM_PROCESS_ID).getEventHandler());
        V_UF_XMAIL.setAction(ActionTypeEnum.REFRESH, ev -> doRefresh());

        // Создаем контекстное меню и его контроллер
        ContextMenuVUfXMailController.createContextMenuController(V_UF_XMAIL, ContextMenuVUfXMailController.class);

        UfebsTableColumn.TypeColumn.EDType.applyTo(CEDTYPE);
        UfebsTableColumn.TypeColumn.EDNo.applyTo(IEDNO, OORIGINALEDREFID$EDNO, OINITIALEDREFID$EDNO, OREFEDREFID$EDNO);
        UfebsTableColumn.TypeColumn.EDAuthor.applyTo(IEDAUTHOR, OORIGINALEDREFID$EDAUTHOR, OINITIALEDREFID$EDAUTHOR, OREFEDREFID$EDAUTHOR);

        // Called after initToolBar so the lower pane receives the already filled toolbar.
        lowerPaneController.init(dsfx, toolBar);

        //Здесь работаем с BoM
        BomController bc = ControllerUtil.load(BomController.class, bomPane);
        bc.init(dsfx.getDataSet(), BOM_PROCESS_ID, true);    //сохранять рабочую область BOM
        // The first load runs only after filters, actions and the BOM are wired.
        doRefresh();
    }

    /**
     * Re-runs the query with the current predicate and then recalculates the marked-row count,
     * which has to match the new result.
     */
    private void doRefresh() {
        V_UF_XMAIL.executeQuery();
        V_UF_XMAIL.requestFocus();
        V_UF_XMAIL$MARK.recalculate();
    }

    private void initToolBar() {
        // Both print actions work on the same dataset, so they see the current selection and
        // marks.
        toolBar.getItems().add(KostRep.newPrintMenuButton(
                new ActionPrintUfMailDoc(dsV_UF_XMAIL)
                , new ActionPrintMarkedList(221001L, dsV_UF_XMAIL, BOM_PROCESS_ID)     ));

        toolBar.getItems().add(ActionFactory.createButton(ActionTypeEnum.VIEW, null));
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionShowEdText(this::onShowEdText)));
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionShowUfMailXml(this::onShowUfMailXml)));
        toolBar.getItems().add(ActionFactory.createButton(ActionTypeEnum.DELETE, null));
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionChangeIDSmr(this::onChangeIDSmr)));
        // The audit view is limited to the uf_mail table through its parameter callback.
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionAuDataView(p -> p.setTableName("uf_mail"))));
    }

    private void doOperationShow(ActionEvent ev) {
        PVUfXMail p = dsV_UF_XMAIL.getCurrentRow();
        // With no current row the view action does nothing.
        if (p == null) {
            return;
        }

        ActionShowUfMail act = new ActionShowUfMail();
        act.getActionObject().setID(p.getID());

        act.handle(ev);
    }

    private void onShowEdText(PEdText p) {
        PVUfXMail cr = dsV_UF_XMAIL.getCurrentRow();
        // Throwing this exception stops the calling action when there is no row or no ID to show.
        if (cr == null || cr.getID() == null) {
            throw new StopExecuteActionBiCompException();
        }

//Показ текста ЭД текущей строки на основании данных, загруженных из UF_MAIL
        PUfMail mail = new PUfMail();
        mail.setID(cr.getID());
        try {                                  // Заполняет XMLBODY по ID
            // If loadUfMail returns false, no source is set, but the ED type is still filled in
            // below.
            if (UfebsTransformer.loadUfMail(mail, getTaskContext()))
                p.setSource(new StreamSource(new StringReader(mail.getXMLBODY())
                        , String.format("ID_Mail=%d", cr.getID())));
        } catch (Exception ex) {
            // Any load failure is wrapped so the action stops instead of showing partial text.
            throw new StopExecuteActionBiCompException(ex);
        }
        p.setEdType(cr.getCEDTYPE());
    }

    private void onShowUfMailXml(PUfMail param) {
        PVUfXMail cr = dsV_UF_XMAIL.getCurrentRow();
        if (cr == null || cr.getID() == null) {
            throw new StopExecuteActionBiCompException();
        }
        // Only the ID and type are passed; the action loads the XML itself.
        param.setID(cr.getID());
        param.setCEDTYPE(cr.getCEDTYPE());
    }

    /**
     * The smr argument is not read; marks are cleared before refreshing, so none survive the
     * change.
     */
    private void onChangeIDSmr(PVSmr smr) {
        V_UF_XMAIL.getDataSetAdapter().clearMark();
        doRefresh();
    }

    @Override
    protected void closeResources() throws SQLExpressionException {
        // A marker id exists only once marks were created, and then the markers are cleared
        // through the task context.
        if (dsV_UF_XMAIL.getMarkerID() != null)
            KostRepUtil.ClearMrk(getTaskContext(), dsV_UF_XMAIL.getMarkerID());
    }

    /**
     * Устанавливает условие отбора сообщений по выбранной папке
     */
    private void setUfMailDefaultWhere(String folder) {
        // The parameter is set for every folder, even when the chosen predicate does not reference
        // :Folder.
        dsV_UF_XMAIL.setParameter("Folder", folder);
        // "I" and "O" filter by mail type and the ED type list, "T" only by the list, "D" by the
        // draft flag, and any other value, null included, gets an empty predicate.
        if ("I".equals(folder) || "O".equals(folder))
            dsV_UF_XMAIL.setWherePredicat("cMailType = :Folder AND cEDType IN (SELECT Column_Value FROM TABLE (UF_REQ.EDTypeList (:Folder)))");
        else if ("T".equals(folder))
            dsV_UF_XMAIL.setWherePredicat("cEDType IN (SELECT Column_Value FROM TABLE (UF_REQ.EDTypeList (:Folder)))");
        else if ("D".equals(folder))
            dsV_UF_XMAIL.setWherePredicat("cMailDraft = '1'");
        else
            dsV_UF_XMAIL.setWherePredicat("");
    }

    /**
     * Before a filter is applied, moves the three unique-number columns into filter groups 10, 11
     * and 12 through JInvFilterModifierUtil.
     */
    private class EDRefIDFilterModifier implements DSFXAdapter.IFilterModifier {
        @Override
        public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {
            JInvFilterModifierUtil.moveBottomColumnsToFilterGroup(filterMap, CORIGINALUNIQNUM, 10);
            JInvFilterModifierUtil.moveBottomColumnsToFilterGroup(filterMap, CINITIALUNIQNUM, 11);
            JInvFilterModifierUtil.moveBottomColumnsToFilterGroup(filterMap, CREFUNIQNUM, 12);
        }
    }
}
