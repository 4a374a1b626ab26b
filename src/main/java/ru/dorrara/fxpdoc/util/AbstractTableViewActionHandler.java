/*
 * Confirms a table action in a modal form, then passes the edited argument to the subclass's
 * doAction. handle picks the mode: MARKED when any row is marked, otherwise SINGLE for the current
 * row. handleSingle and handleMarked return early when there is no current row or no marked row.
 * The resource bundle is loaded lazily when the first dialog opens, so getBundleString depends on
 * a dialog having been shown before it is called.
 */
package ru.dorrara.fxpdoc.util;

import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.control.EditProcessingArgumentController;
import ru.dorrara.fxpdoc.control.PProcessingArgument;

public abstract class AbstractTableViewActionHandler<T extends IMarkable> implements EventHandler<ActionEvent>{

    /**
     * The wildcard accepts tables of any subtype of T; the getters below cast it back to T.
     */
    private final JInvTable<? extends T> table;
    /**
     * Guards the one-time lookup of resource and stays false until the first confirmation dialog
     * is shown.
     */
    private boolean init = false;
    private ResourceBundle resource;

    public AbstractTableViewActionHandler(JInvTable<? extends T> tab) {
        table = tab;
    }

    private void init(){
        resource = AbstractBaseController.getResourceBundle(this.getClass());
        init = true;
    }

    protected DSFXAdapter<T> getAdapter(){
        return (DSFXAdapter<T>) table.getDataSetAdapter();
    }

    protected XXIDataSet<T> getDataSet(){
        return (XXIDataSet<T>) getAdapter().getDataSet();
    }

    protected JInvTable<T> getTableView(){
        return (JInvTable<T>)table;
    }

    public JInvFXFormController<?> getController(){
        return getTableView().getController();
    }

    /**
     * The bundle value for key must be a format pattern whose placeholders match param; resource
     * is null until init has run.
     */
    public String getBundleString(String key, Object... param){
        return String.format(resource.getString(key), param);
    }

    protected void refreshTableView(){
        getTableView().getAction(ActionFactory.ActionTypeEnum.REFRESH).handle();
    }

    @Override
    public void handle(ActionEvent event) {
        // Marked rows take priority, so the current row is ignored whenever at least one row is
        // marked.
        if (getAdapter().hasMarkedRows()){
            handleMarked(event);
        } else {
            handleSingle(event);
        }
    }

    public void handleSingle(ActionEvent event) {
        // No dialog is shown when the table has no current row.
        if (getAdapter().getCurRow() == null) return;
        showConfirmDialog(PProcessingArgument.ProcessingModeEnum.SINGLE);
    }

    public void handleMarked(ActionEvent event) {
        if (!getAdapter().hasMarkedRows()) return;
        showConfirmDialog(PProcessingArgument.ProcessingModeEnum.MARKED);
    }

    /**
     * Hook the edit form calls through setCustomizedProcedure; the default leaves the form
     * unchanged.
     */
    protected void customizeProcedure(EditProcessingArgumentController ctrl){}

    protected PProcessingArgument createProcessingArgument(PProcessingArgument.ProcessingModeEnum mode, Class<? extends PProcessingArgument> cl){
        PProcessingArgument param = PojoUtil.newInstance(cl);
        param.setProcessingMode(mode);
        // The count is the number of marked rows in MARKED mode and 1 in any other mode.
        param.setProcCnt(mode == PProcessingArgument.ProcessingModeEnum.MARKED ? getAdapter().computeNumberMarkedRows() : 1L);
        // Joins the owning controller name and the concrete handler class: a controller named Docs
        // and a subclass DeleteAction give "Docs#DeleteAction".
        param.setFORM_NAME(String.format("%s#%s", table.getController().getName(), getClass().getSimpleName()));
        param.setCustomizedProcedure(this::customizeProcedure);
        return param;
    }
    protected PProcessingArgument createProcessingArgument(PProcessingArgument.ProcessingModeEnum mode){
       return createProcessingArgument(mode, PProcessingArgument.class);
    }

    private void showConfirmDialog(PProcessingArgument.ProcessingModeEnum mode){
        if (!init) init();
        new FXFormLauncher<PProcessingArgument>(table.getController(), EditProcessingArgumentController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                .dataObject(createProcessingArgument(mode))
                .callback((ok, ctrl) -> {
                    // doAction runs only when the dialog closes with RET_OK, and it receives the
                    // argument as edited in the form.
                    if (ok == AbstractBaseController.FormReturnEnum.RET_OK) doAction((PProcessingArgument) ctrl.getDataObject());
                })
                .doModal();
    }

    /**
     * Performs the confirmed operation; argument carries the mode, the row count and whatever the
     * user entered in the form.
     */
    public abstract void doAction(PProcessingArgument argument);
}
