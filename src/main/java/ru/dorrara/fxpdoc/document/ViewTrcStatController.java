/*
 * Shows the PTrcStat rows that belong to the document held as this form's data object, newest
 * DACTION first, and opens each row in an EditTrcStatController dialog. init configures the
 * dataset from the data object, binds it to the table and the CSTATENC combo box, wires the
 * toolbar and table actions, and then runs the first query. Create, edit and delete are offered
 * only while the document's CTRCSTATE is "1" or "2"; view and refresh are always offered. A
 * confirmed dialog result is applied to the dataset in place through doFormResult, without
 * requerying.
 */
package ru.dorrara.fxpdoc.document;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.utils.U;

public class ViewTrcStatController extends JInvFXFormController<POptionsTrcStat>
{
    @FXML
    private JInvTable<PTrcStat> TRC_STAT;

    @FXML
    private JInvToolBar toolBar;

    @FXML
    private JInvComboBoxSimple<String> CSTATENC;

    /**
     * Row source for TRC_STAT. initDataSet configures it once, and doFormResult later inserts,
     * updates or removes rows in it directly.
     */
    private final XXIDataSet<PTrcStat> dsTRC_STAT = new XXIDataSet<>();

    /**
     * Must run before DSFXAdapter.bind and doRefresh. The where predicate's p1 and p2 take the
     * data object's ITRCNUM and ITRCANUM as they are at this moment.
     */
    private void initDataSet() throws Exception
    {
        dsTRC_STAT.setTaskContext(getTaskContext());
        dsTRC_STAT.setRowClass(PTrcStat.class);
        dsTRC_STAT.setWherePredicat("INUM=:p1 AND IANUM=:p2");
        dsTRC_STAT.setParameter("p1", getDataObject().getITRCNUM());
        dsTRC_STAT.setParameter("p2", getDataObject().getITRCANUM());
        dsTRC_STAT.setOrderBy("DACTION DESC");
    }

    /**
     * Reads CTRCSTATE anew on every call, so initToolBar, init and doOperation each check the
     * state current at their own time.
     */
    private boolean isUpdatable()
    {
        return U.in(getDataObject().getCTRCSTATE(), "1", "2");
    }

    @Override
    protected void init() throws Exception
    {
        setTitle(getBundleString("VIEW.TITLE"));
        initDataSet();

        DSFXAdapter<PTrcStat> dsfx = DSFXAdapter.bind(dsTRC_STAT, TRC_STAT, null, false);
        dsfx.setEnableFilter(true);

        dsfx.bindControl(CSTATENC);

        // The display text for CSTATENC values comes from this class's resource bundle, using the
        // "TrcStat$StateNC" key.
        new BundleStringConverter<>(getClass(), "TrcStat$StateNC").apply(CSTATENC);
        JInvBrowseAction.setOnAction(CSTATENC);

        initToolBar();
        TRC_STAT.setToolBar(toolBar);
        // Repeats the check in initToolBar so that the table's action handlers match the toolbar
        // buttons. When it is false, only VIEW and REFRESH get handlers.
        if (isUpdatable())
        {
            TRC_STAT.setAction(ActionFactory.ActionTypeEnum.CREATE, event -> doOperation(FormModeEnum.VM_INS));
            TRC_STAT.setAction(ActionFactory.ActionTypeEnum.UPDATE, event -> doOperation(FormModeEnum.VM_EDIT));
            TRC_STAT.setAction(ActionFactory.ActionTypeEnum.DELETE, event -> doOperation(FormModeEnum.VM_DEL));
        }

        TRC_STAT.setAction(ActionFactory.ActionTypeEnum.VIEW, event -> doOperation(FormModeEnum.VM_SHOW));
        TRC_STAT.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());

        // The first load happens only after every action is wired.
        doRefresh();
    }

    private void doRefresh()
    {
        TRC_STAT.executeQuery();
    }

    private void initToolBar()
    {
        if (isUpdatable())
            toolBar.setStandartActions(
                    ActionFactory.ActionTypeEnum.CREATE
                    , ActionFactory.ActionTypeEnum.VIEW
                    , ActionFactory.ActionTypeEnum.UPDATE
                    , ActionFactory.ActionTypeEnum.DELETE
                    , ActionFactory.ActionTypeEnum.REFRESH
            );
        else
            toolBar.setStandartActions(
                    ActionFactory.ActionTypeEnum.VIEW
                    , ActionFactory.ActionTypeEnum.REFRESH
            );
    }

    /**
     * For any mode other than VM_SHOW, isUpdatable is checked again, so a request made after the
     * state left "1"/"2" leaves p null and no dialog opens. VM_EDIT, VM_SHOW and VM_DEL act on the
     * dataset's current row, which on an empty table also leaves p null. VM_INS prefills a new row
     * with the document's number pair, the "Options" init parameter's registration date, and
     * CSTATENC "2".
     */
    private void doOperation(FormModeEnum m)
    {
        PTrcStat p = null;
        if (m == FormModeEnum.VM_SHOW || isUpdatable())
            switch (m)
            {
                case VM_EDIT:
                case VM_SHOW:
                case VM_DEL:
                    p = dsTRC_STAT.getCurrentRow();
                    break;

                case VM_INS:
                    p = new PTrcStat();
                    p.setINUM(getDataObject().getITRCNUM());
                    p.setIANUM(getDataObject().getITRCANUM());
                    p.setDACTION(this.<POptions>getInitParameter("Options").getDateReg());
                    p.setCSTATENC("2");
            }

        // The dialog receives this form's own init properties, and its result goes to
        // doFormResult.
        if (p != null)
            new FXFormLauncher(getTaskContext(), getViewContext(), EditTrcStatController.class)
                    .dataObject(p)
                    .dialogMode(m)
                    .initProperties(getInitProperties())
                    .callback(this::doFormResult)
                    .modal(true)
                    .show();
    }

    /**
     * Only RET_OK changes the dataset. VM_INS places the dialog's object after the current row,
     * VM_EDIT replaces the current row, and VM_DEL removes it. Focus returns to the table in every
     * case, including cancel.
     */
    private void doFormResult(FormReturnEnum ok, JInvFXFormController<PTrcStat> dctl)
    {
        if (FormReturnEnum.RET_OK == ok)
            switch (dctl.getFormMode())
            {
                case VM_INS:
                    dsTRC_STAT.insertRow(dctl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
                    break;

                case VM_EDIT:
                    dsTRC_STAT.updateCurrentRow(dctl.getDataObject());
                    break;

                case VM_DEL:
                    dsTRC_STAT.removeCurrentRow();
                    break;
            }
        TRC_STAT.requestFocus();
    }
}
