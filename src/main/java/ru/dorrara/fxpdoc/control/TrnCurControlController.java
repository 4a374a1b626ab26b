/*
 * Drives a detail table of PTrnCurControl rows under a master data set, with five text fields
 * bound to the same adapter. init builds the inner helper, which wires the toolbar actions and the
 * column renderers, and the interface getters then delegate to it, so init must run before them.
 * Each toolbar action goes through doOperation, which picks or builds a row and opens
 * EditCurControlController modally. doOperationResult then re-reads the current row after a
 * successful insert or edit. The filter modifier adds a group of two filter items to the master's
 * filter map.
 */
package ru.dorrara.fxpdoc.control;

import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.control.AbstractDetailTableController;
import ru.dorrara.bicomp.control.AbstractDetailTableFilterModifier;
import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.lov.ok_sm.POkSm;
import ru.dorrara.bicomp.lov.ok_sm.POkSmBnk;
import ru.dorrara.bicomp.lov.ok_sm.POkSmCus;
import ru.dorrara.bicomp.stringconverter.BiCompStringConverter;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.JInvSimpleCellRenderer;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.dataset.fx.F7FilterItem;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.utils.U;

public class TrnCurControlController implements IDetailTableController<PTrnCurControl>, Initializable {

    /**
     * Injected from FXML before initialize; the helper constructor and the filter items both read
     * it, so they depend on injection having finished.
     */
    @FXML   private JInvTable<PTrnCurControl>       TRN_CUR_CONTROL;
    @FXML   private JInvTableColumn<PTrnCurControl, String> CURVO;
    @FXML   private JInvTableColumn<PTrnCurControl, String> CSERVICECODE;
    @FXML   private JInvTableColumn<PTrnCurControl, String> CTRADECODE;
    @FXML   private JInvTableColumn<PTrnCurControl, Long> IPAYLINE;
    @FXML   private JInvTableColumn<PTrnCurControl, Long> IPRESENTDOC;
    @FXML   private JInvTableColumn<PTrnCurControl, String> CCNTDIGITAL;
    @FXML   private JInvTableColumn<PTrnCurControl, String> CCNTDIGITAL_BANK;
    @FXML   private JInvTableColumn<PTrnCurControl, String> CCNTDIGITAL_TG;
    @FXML   private JInvTextField CNUMDATE_DEAL;
    @FXML   private JInvTextField DDATE_DEAL;
    @FXML   private JInvTextField DTERMOFREFUND;
    @FXML   private JInvTextField DEXPECTEDLIFE;
    @FXML   private JInvTextField CCUSNAME;


    /**
     * Created only in init; every method that delegates to it fails on null if called earlier.
     */
    private ViewTrnCurControlControllerHelper helper;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Localizes from the table's parent node rather than from the table alone, using this
        // class's resources.
        ControllerUtil.localize(getClass(), TRN_CUR_CONTROL.getParent());
    }

    @Override
    public void init(DSFXAdapter<?> dsfxMasterTable, JInvToolBar toolBar, boolean autoRequery) throws Exception {
        // A new helper is built on each call; it reads the outer FXML fields, so it cannot be
        // built before injection.
        this.helper = new ViewTrnCurControlControllerHelper();
        this.helper.init(dsfxMasterTable, toolBar, autoRequery);
    }

    @Override
    public void setAutoRequery(boolean auto) {
        this.helper.setAutoRequery(auto);
    }

    @Override
    public Class<PTrnCurControl> getRowClass() {
        return PTrnCurControl.class;
    }

    @Override
    public JInvTable<PTrnCurControl> getTableView() {
        return this.helper.getTableView();
    }

    @Override
    public IDataSetLink<?> getDataSetLink() {
        return this.helper.getDataSetLink();
    }

    @Override
    public DSFXAdapter.IFilterModifier createMasterFilterModifier() {
        return new TrnCurControlTableFilterModifier();
    }

    /**
     * An inner class, so it can reach the outer controller's injected columns and fields; the
     * generic detail-table behaviour comes from its superclass.
     */
    class ViewTrnCurControlControllerHelper extends AbstractDetailTableController<PTrnCurControl> {

        public ViewTrnCurControlControllerHelper() {
            super(TRN_CUR_CONTROL, PTrnCurControl.class);
        }

        public void init(DSFXAdapter<?> dsfxMasterTable, JInvToolBar toolBar, boolean autoRequery) throws Exception {

            super.init(dsfxMasterTable, autoRequery);

            getTableView().setToolBar(toolBar);

            // Maps each toolbar action to a form mode: CREATE opens a blank row for insert,
            // CREATE_BY copies the current row, and VIEW, UPDATE and DELETE act on the current
            // row.
            getTableView().setAction(ActionFactory.ActionTypeEnum.CREATE, e -> doOperation(AbstractBaseController.FormModeEnum.VM_INS));
            getTableView().setAction(ActionFactory.ActionTypeEnum.CREATE_BY, e -> doOperation(AbstractBaseController.FormModeEnum.VM_NONE));
            getTableView().setAction(ActionFactory.ActionTypeEnum.VIEW, e -> doOperation(AbstractBaseController.FormModeEnum.VM_SHOW));
            getTableView().setAction(ActionFactory.ActionTypeEnum.UPDATE, e -> doOperation(AbstractBaseController.FormModeEnum.VM_EDIT));
            getTableView().setAction(ActionFactory.ActionTypeEnum.DELETE, e -> doOperation(AbstractBaseController.FormModeEnum.VM_DEL));

            JInvFXFormController<?> ctrl = TRN_CUR_CONTROL.getController();

            // The converters are built against the owning form controller. Where a lambda is
            // passed, the converter is created only when the renderer calls the lambda, not here.
            CURVO.setCellRenderer(new JInvSimpleCellRenderer(BiCompStringConverter.forDnvCurVo(ctrl)));
            IPAYLINE.setCellRenderer(new JInvSimpleCellRenderer( () -> BiCompStringConverter.forDnvPayRoute(ctrl)));
            CSERVICECODE.setCellRenderer(new JInvSimpleCellRenderer(BiCompStringConverter.forDnvTypeServ(ctrl)));
            CTRADECODE.setCellRenderer(new JInvSimpleCellRenderer( () -> BiCompStringConverter.forDnvTypeTrade(ctrl)));
            IPRESENTDOC.setCellRenderer(new JInvSimpleCellRenderer( () -> BiCompStringConverter.forDnvPresentDoc(ctrl)));

            // The three CCNTDIGITAL columns share one converter factory and differ only by the row
            // class passed to it.
            CCNTDIGITAL.setCellRenderer(new JInvSimpleCellRenderer(() -> BiCompStringConverter.forOkSm(ctrl, null, POkSmCus.class)));
            CCNTDIGITAL_BANK.setCellRenderer(new JInvSimpleCellRenderer(() -> BiCompStringConverter.forOkSm(ctrl, null, POkSmBnk.class)));
            CCNTDIGITAL_TG.setCellRenderer(new JInvSimpleCellRenderer(() -> BiCompStringConverter.forOkSm(ctrl, null, POkSm.class)));

            // Uses the same adapter whose current row doOperation reads.
            getTableView().getDataSetAdapter().bindControl(CNUMDATE_DEAL, DDATE_DEAL, DTERMOFREFUND, DEXPECTEDLIFE, CCUSNAME);
        }

        // Выполнить операцию
        protected void doOperation( AbstractBaseController.FormModeEnum mode) {
            // The row is chosen per mode: a fresh pojo for VM_INS, the current row for show, edit
            // and delete, or a copy for VM_NONE. With no current row, p stays null and no form
            // opens.
            PTrnCurControl p = null;
            if (mode == AbstractBaseController.FormModeEnum.VM_INS)
                p = newPojo(true);
            else if (U.in(mode, AbstractBaseController.FormModeEnum.VM_SHOW, AbstractBaseController.FormModeEnum.VM_EDIT, AbstractBaseController.FormModeEnum.VM_DEL))
                p = getTableView().getDataSetAdapter().getCurRow();
            else if (mode == AbstractBaseController.FormModeEnum.VM_NONE) {     // Создать по образцу
                // Copying goes ahead only when a current row exists. The mode is then switched to
                // VM_INS, so the editor treats the copy as a new record.
                PTrnCurControl curRow = getTableView().getDataSetAdapter().getCurRow();
                if (curRow != null) {
                    mode = AbstractBaseController.FormModeEnum.VM_INS;
                    p = newPojo(true);
                    // Copies each persistent, non-id property from the current row; id and
                    // transient properties keep whatever newPojo gave them.
                    for (IEntityProperty<PTrnCurControl, ?> ep : EntityMetadataFactory.getEntityMetaData(PTrnCurControl.class).getPropertiesMap().values()) {
                        if (!ep.isTransient()) {
                            if(!ep.isId())
                                ((IEntityProperty) ep).invokeSetter(p, ep.invokeGetter(curRow));
                        }
                    }
                }
            }
            // Opens the edit form modally in the chosen mode; its result comes back through
            // doOperationResult.
            if (p != null)
              new FXFormLauncher(getTableView().getController(), EditCurControlController.class).dataObject(p).dialogMode(mode).callback(this::doOperationResult).doModal();
        }

        @Override
        protected void doOperationResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PTrnCurControl> ctrl) {
            // After the base handling, an accepted insert or edit re-reads the current row from
            // the database, so the table shows what was saved. Copies count as inserts here.
            super.doOperationResult(ok, ctrl);
            if (ok == AbstractBaseController.FormReturnEnum.RET_OK && U.in(ctrl.getFormMode(), AbstractBaseController.FormModeEnum.VM_INS, AbstractBaseController.FormModeEnum.VM_EDIT)) {
                getTableView().getDataSetAdapter().refreshCurrentRowFromDB();
            }
        }

    }

    class TrnCurControlTableFilterModifier extends AbstractDetailTableFilterModifier {

        public TrnCurControlTableFilterModifier() {
            // Reads the helper's link, so init must have run before createMasterFilterModifier is
            // called.
            super(helper.getDataSetLink());
        }

        @Override
        public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {

            ResourceBundle resource = AbstractBaseController.getResourceBundle(TrnCurControlController.class);

            // Each call assigns a new insertion-ordered set to the inherited items field and puts
            // it in the map under a new group, so CCURVO is listed before CDEALPASS. The group
            // label comes from the CURCONTROL resource key.
            items = new LinkedHashSet<>();
            F7FilterGroup group = new F7FilterGroup("CurControl", resource.getString("CURCONTROL"), 104);
            filterMap.put(group, items);

            items.add(createF7FilterItem(TRN_CUR_CONTROL, "CCURVO", resource));
            items.add(createF7FilterItem(TRN_CUR_CONTROL, "CDEALPASS", resource));
        }

    }

}
