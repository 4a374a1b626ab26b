/*
 * Handles deletion for a document table. It adds an archive checkbox to the delete-arguments
 * dialog, loads delete options from preferences, refuses to open the dialog when the options deny
 * the action, and validates the archive choice. The single-row and marked-row actions send the
 * argument, the target id or marker id, and the archive flag to named operations. They then hand
 * the returned status or count back to the base class.
 */
package ru.dorrara.fxpdoc.dp_doc;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.controls.JInvCheckBox;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.control.EditDeleteArgumentController;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHelper;

/**
 * Класс обработки действия Удаление  для JInvTable<PDpXdoc>.
 */
public class TableViewDpXdocDeleteActionHelper extends AbstractTableViewActionHelper<PDpXdoc> {
    /**
     * Bound two-way to the dialog checkbox and sent as To_Arch, so both delete calls use the
     * user's current choice.
     */
    protected final BooleanProperty toArch = new SimpleBooleanProperty(false);
    // опции удаления.
    private POptionsDelete opt;

    /**
     * Конструктор.
     *
     * @param table - таблица  для которой выполняется обработка
     */
    public TableViewDpXdocDeleteActionHelper(JInvTable<PDpXdoc> table) {
        super(table);
    }

    /**
     * Создает дополнительную контрольку.
     */
    private void createNode(EditDeleteArgumentController ctrl) {
        JInvCheckBox cb =
            new JInvCheckBox(getController().getBundleString("TO_ARCHIVE"));
        cb.selectedProperty().bindBidirectional(toArch);
        // The checkbox is inserted just before the current last child, so that child stays at the
        // end of ROOT.
        ctrl.ROOT.getChildren().add(ctrl.ROOT.getChildren().size() - 1, cb);
    }

    /**
     * Загружает options.
     */
    private void initOptions(EditDeleteArgumentController ctrl) {
        try {
            opt = PreferencesWorker.load(ctrl.getTaskContext(), POptionsDelete.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Создает опции и контрольку диалога удаления
     * и сохраняет в себе для дальнейшей проверки.
     *
     * @param ctrl - формаконтроллер формы ввода параметров удаления
     */
    @Override
    public void customizeDeleteForm(EditDeleteArgumentController ctrl) {
        super.customizeDeleteForm(ctrl);
        // createNode and initOptions must run before opt is read below, otherwise opt is still
        // null.
        createNode(ctrl);
        initOptions(ctrl);
        // Throwing here stops the dialog from being customised any further when the options forbid
        // this action.
        if (!opt.isAction(353))
            throw new AlertException(opt.getActionError(ctrl.getTaskContext(), 353));
        // Runs whenever the form validates: a checked archive box is rejected with the options'
        // error text if archiving is not permitted, otherwise there is no error.
        ctrl.getValidMan().addFormValidator((obj) -> {
            if (toArch.get() && !opt.isAction(3711))
                return new Validator.Result(null, opt.getActionError(ctrl.getTaskContext(), 3711));
            else
                return null;
        });
    }

    /**
     * Удаление одной записи.
     *
     * @param arg - params
     */
    @Override
    public void doActionSingle(String arg) {
        new ParamMap()
            .add("DelArg", arg)
            .add("ID_Doc", getDataSet().getCurrentRow().getID())
            .add("To_Arch", toArch.getValue())
            .execParallel(getController(), "DP.DeleteDoc", this::doDeleteSingleResult);
    }

    private void doDeleteSingleResult(ParamMap pm) {
        // A returned ok of 0 counts as success, and any other value passes the error text on.
        super.deleteSingleResult(pm.getIntValue("ok") == 0, pm.getString("error"));
    }


    /**
     * Удаление помеченных записей.
     *
     * @param arg - params
     */
    @Override
    public void doActionMarked(String arg) {
        // The rows are identified by the adapter's marker id rather than by row ids, and
        // execLongOps is used for this potentially larger batch.
        new ParamMap()
            .add("DelArg", arg)
            .add("ID_Marker", getTableView().getDataSetAdapter().getMarkerID())
            .add("To_Arch", toArch.getValue())
            .execLongOps(getController(), "DP.DeleteMarked", this::doDeleteMarkedResult);
    }

    private void doDeleteMarkedResult(ParamMap pm) {
        // The base class receives the count of deleted rows reported by the operation.
        super.deleteMarkedResult(pm.getIntValue("cnt"));
    }

}
