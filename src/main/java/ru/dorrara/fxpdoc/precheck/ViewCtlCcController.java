/*
 * Lists PCtlCc records in a table and opens a modal EditCtlCcController form for creating,
 * copying, viewing, editing or deleting them. init binds the XXIDataSet to the table, the filter
 * and the two text controls, wires toolbar actions to doOperation, and runs the first query.
 * doOperation picks or builds the row to pass to the form, and doFormResult writes the form's
 * accepted result back into the dataset. The allowChangeIDSmr flag is latched on the first
 * setTaskContext call, and it decides how the title is set and whether the extra toolbar button
 * appears.
 */
package ru.dorrara.fxpdoc.precheck;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.util.Pair;

import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.tc.TaskContext;

public class ViewCtlCcController extends JInvFXBrowserController{
    /**
     * Comparison operators offered to the user; OPERATIONS pairs each one with itself, e.g. (">=",
     * ">="), to feed the CRISKOPER and CSUMOPER choice lists.
     */
    public static final List<String> OPERATIONS_LIST =
                    Arrays.<String>asList(new String[] {">", ">=", "<", "<=", "=", "<>", "!="});

    public static final List<Pair<?, String>> OPERATIONS =
                    ViewCtlCcController.OPERATIONS_LIST.stream().map(e -> new Pair<String,String>(e, e)).collect(Collectors.toList());

    @FXML
    private JInvTable<PCtlCc> CTL_CC;
    @FXML
    private JInvTableColumn<PCtlCc, ?> CRISKOPER;
    @FXML
    private JInvTableColumn<PCtlCc, ?> CSUMOPER;

    @FXML
    private JInvToolBar toolBar;
    @FXML
    private JInvTextArea CPURPKEY;
    @FXML
    private JInvTextField CDESCRIP;

    private final XXIDataSet<PCtlCc> dsCTL_CC = new XXIDataSet<>();
    /**
     * Stays null until the first setTaskContext call, so that call must come before init, which
     * unboxes this flag.
     */
    private Boolean allowChangeIDSmr = null;


    private void initDataSet() throws Exception {
        dsCTL_CC.setTaskContext(getTaskContext());
        dsCTL_CC.setRowClass(PCtlCc.class);
    }

    @Override
    public void setTaskContext(TaskContext tc) {
        // Only the first call sets the flag: a null first context gives true, and a non-null
        // context passed later leaves it true.
        if (allowChangeIDSmr == null) allowChangeIDSmr = tc == null;
        super.setTaskContext(tc);
    }

    @Override
    protected void init() throws Exception {
        setName("CTL_CC");
        if (allowChangeIDSmr)
            RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
        else
            setTitle(getBundleString("VIEW.TITLE"));
        // The dataset needs its context and row class before it is bound to the table on the next
        // line.
        initDataSet();
        DSFXAdapter<PCtlCc> dsfx = DSFXAdapter.bind(dsCTL_CC, CTL_CC, null, false);
        // The filter is keyed by getName(), which is why setName runs first.
        dsfx.setEnableFilter(true, getName(), "PRI");
        dsfx.bindControl(CPURPKEY);
        dsfx.bindControl(CDESCRIP);
        initToolBar();
        CTL_CC.setToolBar(toolBar);
        CTL_CC.setAction(ActionTypeEnum.CREATE, event -> doOperation(AbstractBaseController.FormModeEnum.VM_INS));
        CTL_CC.setAction(ActionTypeEnum.CREATE_BY, event -> doOperation(AbstractBaseController.FormModeEnum.VM_NONE));
        CTL_CC.setAction(ActionTypeEnum.VIEW, event -> doOperation(AbstractBaseController.FormModeEnum.VM_SHOW));
        CTL_CC.setAction(ActionTypeEnum.UPDATE, event -> doOperation(AbstractBaseController.FormModeEnum.VM_EDIT));
        CTL_CC.setAction(ActionTypeEnum.DELETE, event -> doOperation(AbstractBaseController.FormModeEnum.VM_DEL));
        CTL_CC.setAction(ActionTypeEnum.REFRESH, event -> doRefresh());
        CRISKOPER.setFactoryList(() -> OPERATIONS);
        CSUMOPER.setFactoryList(() -> OPERATIONS);

        // The first query runs only after the bindings and actions are in place.
        doRefresh();
    }

    private void doRefresh() {
        CTL_CC.executeQuery();
    }

    private void initToolBar() {
        toolBar.setStandartActions(ActionTypeEnum.CREATE, ActionTypeEnum.CREATE_BY, ActionTypeEnum.VIEW, ActionTypeEnum.UPDATE, ActionTypeEnum.DELETE);
        if (allowChangeIDSmr)
            toolBar.getItems().add(new JInvButtonBiCompAction(new ActionChangeIDSmr(this::actionChangeIDSmr)));
    }

    /**
     * The selected PVSmr is ignored; the title is set again and the table is queried again.
     */
    private void actionChangeIDSmr(PVSmr p) {
        RootWindowUtil.setTitle(this, this.getBundleString("VIEW.TITLE"));
        doRefresh();
    }


    private void doOperation(AbstractBaseController.FormModeEnum mode) {
        PCtlCc p = null;
        switch (mode) {
            case VM_INS:
                p = new PCtlCc();
                break;
            case VM_NONE: //create by
                // Without a current row, p stays null and no form opens.
                if (dsCTL_CC.getCurrentRow() == null) break;
                // Create-by opens the form in insert mode with a copy of the current row.
                mode = AbstractBaseController.FormModeEnum.VM_INS;
                p = new PCtlCc();
                // Every non-transient, non-id property is copied, so the new record starts without
                // the source row's id.
                for (IEntityProperty<PCtlCc, ?> ep : EntityMetadataFactory.getEntityMetaData(PCtlCc.class).getPropertiesMap().values())
                    if (!(ep).isTransient() && !(ep).isId())
                        ((IEntityProperty)ep).invokeSetter(p, ((IEntityProperty)ep).invokeGetter(dsCTL_CC.getCurrentRow()));
                break;
            case VM_EDIT:
            case VM_SHOW:
            case VM_DEL:
                // The current row object itself is handed to the form, not a copy.
                p = dsCTL_CC.getCurrentRow();
                break;
            default:
                break;
        }
        // p is null for unknown modes, and for copy, view, edit or delete when no row is selected.
        if (p != null)
            new FXFormLauncher(this, EditCtlCcController.class)
                    .dataObject(p)
                    .dialogMode(mode)
                    .initProperties(getInitProperties())
                    .callback(this::doFormResult)
                    .doModal();
    }

    /**
     * The form's own mode is read here, so a create-by that was accepted arrives as VM_INS and is
     * inserted after the current row; results other than RET_OK change nothing.
     */
    private void doFormResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PCtlCc> dctl) {
        if (AbstractBaseController.FormReturnEnum.RET_OK == ok)
            switch (dctl.getFormMode()) {
                case VM_INS:
                    dsCTL_CC.insertRow(dctl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
                    break;
                case VM_EDIT:
                    dsCTL_CC.updateCurrentRow(dctl.getDataObject());
                    break;
                case VM_DEL:
                    dsCTL_CC.removeCurrentRow();
                    break;
                default:
                    break;
            }
        // Focus goes back to the table whatever the form returned.
        CTL_CC.requestFocus();
    }
}
