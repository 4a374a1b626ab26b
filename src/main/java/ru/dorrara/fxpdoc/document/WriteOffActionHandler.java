/*
 * Runs one WriteOffModeEnum operation on PXTrc rows of a table, either as a button handler
 * (handle) or for a row the caller supplies (accept). Each path first loads POptionsCommon from
 * the owning ViewXTrcController's options and saved preferences, then opens
 * EditOptionsWriteOffController modally. On OK it runs a WriteOffTask inside ViewTaskController.
 * postTask reports the task's sum and can open an operation list limited by WRITEOFF_WHERE. It
 * then refreshes the view and, for a single row, tries to return to that row.
 */
package ru.dorrara.fxpdoc.document;

import java.math.BigDecimal;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.bicomp.control.fxtask.ViewTaskController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class WriteOffActionHandler implements EventHandler<ActionEvent>, Consumer<PXTrc>
{
    /**
     * Selects the bundle keys HEADER.<mode> and HEADER_SINGLE.<mode>, and is copied into every
     * POptionsWriteOff this handler creates.
     */
    private final WriteOffModeEnum mode;
    private final JInvTable<PXTrc> table;

    /**
     * Reloaded by initOptions at the start of handle and accept. showTaskController hands it to
     * the task, so it is filled only after one of those entry points has run.
     */
    private POptionsCommon opt;

    /**
     * Limits the operation list to rows whose iTrnNum/iTrnANum pair appears in TRC_LASTDOC_TMP.
     */
    public static final String WRITEOFF_WHERE =
            "(iTrnNum, iTrnANum) IN (SELECT L.iTrnNum, L.iTrnANum FROM TRC_LASTDOC_TMP L)";

    public WriteOffActionHandler(WriteOffModeEnum mode, JInvTable<PXTrc> table)
    {
        this.mode = mode;
        this.table = table;
    }

    /**
     * The table's controller must be a ViewXTrcController, or this cast throws ClassCastException.
     */
    private ViewXTrcController getController()
    {
        return (ViewXTrcController) table.getController();
    }

    /**
     * Starts from the controller's options and then overlays the saved preferences. An
     * SQLExpressionException makes handle and accept report it to the controller and stop.
     */
    private void initOptions() throws SQLExpressionException
    {
        opt = POptionsCommon.create(getController().getOptions());

        PreferencesWorker.load(
                getController().getTaskContext()
                , opt
        );
    }

    @Override
    public void handle(ActionEvent event)
    {
        try
        {
            initOptions();
        }
        catch (SQLExpressionException ex)
        {
            getController().handleException(ex);
            return;
        }

        // With the marked-only option, the handler works on all marked rows and does nothing when
        // none are marked. Without it, the handler works on the current row and does nothing when
        // there is none.
        if (opt.is_MarkedOnly())
        {
            if (PDocUtl.isHaveMarked(table))
            {
                POptionsWriteOff owo = new POptionsWriteOff();

                // The count is computed when the dialog initializes, so the header shows the
                // marked-row count at that moment. For example, with mode BACK and 3 marked rows,
                // 3 is formatted into bundle entry HEADER.BACK.
                Consumer<EditOptionsWriteOffController> onInit =
                        c ->
                        {
                            Long cnt = table.getDataSetAdapter().computeNumberMarkedRows();
                            c.getDataObject().setTitle(String.format(
                                    BUNDLE.getString(String.format("HEADER.%s", mode)),
                                    cnt
                            ));
                            c.getHeader().setText(c.getDataObject().getTitle());
                        };

                showOptionsController(owo, new WriteOffMarkedTask(), onInit);
            }
        }
        else
        {
            PXTrc pojo = table.getDataSetAdapter().getCurRow();
            if (pojo != null)
                doSingle(pojo);
        }
    }

    /**
     * Same as handle's current-row branch, but for a row the caller supplies, and it ignores the
     * marked-only option. A null row returns before options are loaded.
     */
    @Override
    public void accept(PXTrc pojo)
    {
        if (pojo == null)
            return;

        try
        {
            initOptions();
        }
        catch (SQLExpressionException ex)
        {
            getController().handleException(ex);
            return;
        }

        doSingle(pojo);
    }

    /**
     * The title comes from HEADER_SINGLE.<mode> filled with the row's document info. The task
     * keeps the row's TrcId so afterRefresh can look the row up again.
     */
    private void doSingle(PXTrc pojo)
    {
        POptionsWriteOff owo = new POptionsWriteOff();
        owo.setTitle(String.format(
                BUNDLE.getString(String.format("HEADER_SINGLE.%s", mode)),
                pojo.getSimpleDocInfo()
        ));

        showOptionsController(owo, new WriteOffSingleTask(pojo.getTrcId()),
                c -> c.getHeader().setText(c.getDataObject().getTitle()));
    }

    /**
     * The parameter opt hides the field of the same name. Here it is the per-run write-off options
     * edited in the dialog, and the onInit hook reaches the dialog through ON_INIT. The task
     * starts only on RET_OK.
     */
    private void showOptionsController(POptionsWriteOff opt, WriteOffTask task,
                                       Consumer<EditOptionsWriteOffController> onInit)
    {
        opt.setMode(mode);

        ParamMap pm = new ParamMap();
        pm.put(EditOptionsWriteOffController.ParametersEnum.ON_INIT, onInit);

        new FXFormLauncher(
                getController().getTaskContext(),
                getController().getViewContext(),
                EditOptionsWriteOffController.class
        )
            .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
            .dataObject(opt)
            .initProperties(pm)
            .callback(
                    (ok, ctrl) ->
                    {
                        if (ok == AbstractBaseController.FormReturnEnum.RET_OK)
                            showTaskController((EditOptionsWriteOffController) ctrl, task);
                    }
            )
        .doModal();
    }

    /**
     * The task gets the edited write-off options, the common options and the dataset's marker id,
     * which WriteOffMarkedTask sends as MarkerId. The cast requires the dataset to be an
     * XXIDataSet.
     */
    private void showTaskController(EditOptionsWriteOffController ctrl, WriteOffTask task)
    {
        task.setOptionsWriteOff(ctrl.getDataObject());
        task.setOptions(opt);
        task.setMarkerId(((XXIDataSet) table.getDataSetAdapter().getDataSet()).getMarkerID());

        new FXFormLauncher(
                getController().getTaskContext(),
                getController().getViewContext(),
                ViewTaskController.class
        )
            .dataObject(task)
            .callback(this::postTask)
            .doModal();
    }

    /**
     * The sum is reported on RET_OK and also when the task was cancelled, and a null sum counts as
     * zero. zero starts true, so any other outcome is treated as zero-sum in afterRefresh. A
     * non-zero sum asks whether to show the operation list, and a yes opens ActionShowOperlist
     * with WRITEOFF_WHERE.
     */
    private void postTask(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<Task<?>> ctrl)
    {
        Boolean zero = true;
        if (ok == AbstractBaseController.FormReturnEnum.RET_OK || ctrl.getDataObject().isCancelled())
        {
            BigDecimal sum = ((WriteOffTask) ctrl.getDataObject()).getWriteOffSum();
            zero = sum == null || sum.compareTo(BigDecimal.ZERO) == 0;

            if (zero)
            {
                Alerts.info(
                        getController(),
                        null,
                        BUNDLE.getString("MESSAGE.ZERO_SUM"),
                        ctrl.getDataObject().getTitle()
                );
            }
            else
            {
                String ssum = new MoneyStringConverter().toString(sum);
                String title = ctrl.getDataObject().getTitle();
                if (Alerts.yesNo(
                        getController(),
                        title,
                        BUNDLE.getString("MESSAGE.SHOW_OPERLIST"),
                        String.format(BUNDLE.getString("MESSAGE.TOTAL_SUM"), ssum)
                ))
                {
                    ActionShowOperlist act = new ActionShowOperlist();
                    act.setActionContext(getController());
                    act.getActionObject().setWhere(WRITEOFF_WHERE);
                    act.getActionObject().setWhereTitle(BUNDLE.getString("TITLE.OPERLIST"));
                    act.handle();
                }
            }
        }

        // The row number is taken before the refresh moves the cursor. zero is reassigned above,
        // so the lambda cannot capture it directly and gets the copy zeroSum instead.
        int rowNum = table.getDataSetAdapter().getDataSet().getCurrentRowNum();
        boolean zeroSum = zero;
        getController().doRefresh((succ, th) -> afterRefresh(!succ, th, ctrl.getDataObject(), rowNum, zeroSum));
    }

    /**
     * Only single-row tasks try to reselect their row by TrnId; marked-row runs just refresh. If
     * the row is not found, a zero sum shows an error, deferred to the FX thread, and a non-zero
     * sum restores the old row number instead. A refresh failure is passed to the controller.
     */
    private void afterRefresh(Boolean err, Throwable th, Task<?> task, int rowNum, boolean zeroSum)
    {
        if (err)
            getController().handleException(th);
        else if (task instanceof WriteOffSingleTask)
            if (!table.getDataSetAdapter().findRow((a, b) -> b.equals(a), ((WriteOffSingleTask) task).getId()))
                if (zeroSum)
                    Platform.runLater(
                            () ->
                                    Alerts.error(
                                            getController(),
                                            task.getTitle(),
                                            BUNDLE.getString("MESSAGE.FINDROW_ERROR")
                                    )
                    );
                else
                    table.getDataSetAdapter().getDataSet().setCurrentRowNum(rowNum);
    }

    /**
     * Source of every header, message and title key used in this class.
     */
    public static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(WriteOffActionHandler.class);
}
