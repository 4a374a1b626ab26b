/*
 * Browses FSB rows in a table. In normal mode it orders rows by id and offers create, view, update
 * and delete. Each of these opens EditFsbController modally, and doFormResult applies the result
 * to the dataset. When PFsbLov opens it in VM_CHOICE mode, it instead builds its dataset and
 * filter from the lookup passed as LOV_OBJECT, shows a search pane in place of edit actions and
 * keeps the button bar, and onOK hands the current row back. init must read the lookup before
 * initDataSet and initToolBar, since both use it in choice mode.
 */
package ru.dorrara.fxpdoc.fsb;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonBar;
import javafx.scene.layout.Pane;
import javafx.util.Pair;

import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvLovSearchPane;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.utils.U;

/**
 * Контроллер формы просмотра данных таблицы FSB
 */
public class ViewFsbController extends JInvFXFormController<PFsb> {

    @FXML
    private JInvTable<PFsb> tbFSB;

    @FXML
    private JInvToolBar toolBar;

    @FXML
    private ButtonBar buttonBar;

    /**
     * Dereferenced only in choice mode; the normal-mode branches never touch it.
     */
    private PFsbLov lov;
    private SQLDataSet<PFsb> dsFSB;

    private void initDataSet() throws Exception {
        // Select from LOV
        if (getFormMode() == AbstractBaseController.FormModeEnum.VM_CHOICE) {
            dsFSB = lov.createDataSet();
            // Uses the lookup's choice order when it has one, otherwise its value column.
            dsFSB.setOrderBy((lov.getChoiceOrderBy() != null) ? lov.getChoiceOrderBy() : lov.getValueColumnName());
        } else {
            dsFSB = new SQLDataSet<>(getTaskContext(), PFsb.class);
            // Normal mode builds a plain dataset over PFsb, ordered by the id order that PojoUtil
            // derives from the class.
            dsFSB.setOrderBy(PojoUtil.getOrderById(PFsb.class));
        }
    }

    /**
     * Вызывается при создании контроллера FXML
     *
     * @throws Exception
     */
    @Override
    protected void init() throws Exception {
        // Set before the filter setup below, which passes getName() as a key.
        setName("FSBSRCH");
        setTitle(getBundleString("VIEW.TITLE"));

        // Must come before initDataSet and initToolBar; in choice mode a missing parameter leaves
        // lov null and they would throw NullPointerException.
        lov = (PFsbLov) getInitParameter(PFsbLov.LOV_OBJECT);
        initDataSet();

        DSFXAdapter<PFsb> dsfx = DSFXAdapter.bind(dsFSB, tbFSB);
        dsfx.setEnableFilter(true, getName(), "FSB");

        initToolBar();
        // Attached after initToolBar has filled the toolbar for the current mode.
        tbFSB.setToolBar(toolBar);

        // Просмотр и обновление доступны всегда, изменение данных - только вне режима выбора
        tbFSB.setAction(ActionFactory.ActionTypeEnum.VIEW, ev -> doOperation(FormModeEnum.VM_SHOW));
        tbFSB.setAction(ActionFactory.ActionTypeEnum.REFRESH, ev -> doRefresh());
        // Without these actions, a choice-mode table can only view and refresh rows.
        if (getFormMode() != AbstractBaseController.FormModeEnum.VM_CHOICE) {
            tbFSB.setAction(ActionFactory.ActionTypeEnum.CREATE, ev -> doOperation(FormModeEnum.VM_INS));
            tbFSB.setAction(ActionFactory.ActionTypeEnum.UPDATE, ev -> doOperation(FormModeEnum.VM_EDIT));
            tbFSB.setAction(ActionFactory.ActionTypeEnum.DELETE, ev -> doOperation(FormModeEnum.VM_DEL));
        }
        // Runs last, so the first query happens with the dataset, filter and actions all set up.
        doRefresh();
    }

    private void doRefresh() {
        tbFSB.executeQuery();
        tbFSB.requestFocus();
    }

    /**
     * Назначение кнопок на тулбар и кнопок BottomBar в зависимости от режима работы формы, LovSearchPane в режиме выбора
     */
    private void initToolBar() {
        if (getFormMode() == AbstractBaseController.FormModeEnum.VM_CHOICE) {
            JInvLovSearchPane sp = new JInvLovSearchPane();
            toolBar.getItems().add(sp);
            // If the lookup gives no filter, an empty key with false is used, so sp.init never
            // receives null.
            Pair<String, Boolean> filter = U.nvl(lov.getChoiceFilter(), new Pair<String, Boolean>("", false));
            // The initial search text is the LOV_FILTER_STRING value put in by
            // PFsbLov.showChoiceList.
            sp.init(tbFSB, true, filter.getKey(), filter.getValue(), (String) getInitParameter("LOV_FILTER_STRING"), lov.getValueColumnName());
            // Keeps the search pane tracking the toolbar width, minus a fixed margin.
            sp.prefWidthProperty().bind(toolBar.widthProperty().subtract(15L));
        } else {
            // Панель действий
            toolBar.setStandartActions(new ActionFactory.ActionTypeEnum[]{
                    ActionFactory.ActionTypeEnum.CREATE,
                    ActionFactory.ActionTypeEnum.VIEW,
                    ActionFactory.ActionTypeEnum.UPDATE,
                    ActionFactory.ActionTypeEnum.DELETE});
            ((Pane) buttonBar.getParent()).getChildren().remove(buttonBar);
        }
    }

    /**
     * Операции с данными IUD + SHOW
     *
     * @param mode
     */
    private void doOperation(FormModeEnum mode) {
        PFsb p = null;
        // VM_INS edits a new PFsb; the other modes use the current row, so with no current row no
        // form opens.
        switch (mode) {
            case VM_INS:
                p = new PFsb();
                break;
            case VM_EDIT:
            case VM_SHOW:
            case VM_DEL:
                p = dsFSB.getCurrentRow();
                break;
            default:
                break;
        }
        if (p != null) {
            new FXFormLauncher(getTaskContext(), getViewContext(), EditFsbController.class)
                    .dataObject(p)
                    .dialogMode(mode)
                    .initProperties(getInitProperties())
                    .callback(this::doFormResult)
                    .modal(true)
                    .show();
        }
    }

    /**
     * Обработчик события возврата из формы Edit и дальнейших действий в DataSet
     *
     * @param ok
     * @param dctl
     */
    private void doFormResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PFsb> dctl) {
        if (AbstractBaseController.FormReturnEnum.RET_OK == ok) {
            // VM_SHOW, like any cancelled form, changes nothing in the dataset; only focus returns
            // to the table.
            switch (dctl.getFormMode()) {
                case VM_INS:
                    // The new object is placed right after the current row.
                    dsFSB.insertRow(dctl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
                    break;
                case VM_EDIT:
                    dsFSB.updateCurrentRow(dctl.getDataObject());
                    break;
                case VM_DEL:
                    dsFSB.removeCurrentRow();
                    break;
            }
        }
        tbFSB.requestFocus();
    }

    // Возврат выбранной строки
    @Override
    protected boolean onOK() {
        // The current row becomes the data object that PFsbLov.callFormResult reads; the result is
        // false when there is no current row.
        setDataObject(dsFSB.getCurrentRow());
        return getDataObject() != null;
    }
}
