package ru.dorrara.fxpdoc.test;

import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;

import javafx.fxml.FXML;

/**
 * Browser form listing PDual rows and opening EditDualController for insert, view, edit and
 * delete.
 */
public class ViewDualController extends JInvFXBrowserController {

    @FXML

    private JInvTable<PDual> DUAL;

    @FXML
    private JInvToolBar toolBar;

    /* - - - - - объявления классов потоков данных - - - - - */
    private final XXIDataSet<PDual> dsDUAL = new XXIDataSet<>();

    /**
     * Настройка и инициализация классов потоков данных.
     *
     * @throws Exception Exception
     */
    private void initDataSet() throws Exception {
        dsDUAL.setTaskContext(this.getTaskContext());
        dsDUAL.setRowClass(PDual.class);
    }

    @Override
    protected void init() throws Exception {

        /* - - - Установить заголовок окна - - - */
        setTitle(getBundleString("VIEW.TITLE"));

        /* - - - Создание классов потоков данных и связывание с сущностями таблиц - - */
        initDataSet();
        // Binds the dataset to the DUAL table control, so rows shown in the table come from
        // dsDUAL.
        DSFXAdapter<PDual> dsfx = DSFXAdapter.bind(dsDUAL, DUAL, null, false);
        // Filtering is enabled on the table adapter.
        dsfx.setEnableFilter(true);

        /* - - - Инициализация панели инструментов (кнопки для работы с таблицей)  - - */
        initToolBar();

        /* - - Программная часть таблицы (кнопки операций) - */
        DUAL.setToolBar(toolBar);
        // The table actions are bound after setToolBar, which receives the toolbar filled by
        // initToolBar.
        DUAL.setAction(ActionFactory.ActionTypeEnum.CREATE, (ev) -> doOperation(FormModeEnum.VM_INS));
        DUAL.setAction(ActionFactory.ActionTypeEnum.VIEW, (ev) -> doOperation(FormModeEnum.VM_SHOW));
        DUAL.setAction(ActionFactory.ActionTypeEnum.UPDATE, (ev) -> doOperation(FormModeEnum.VM_EDIT));
        DUAL.setAction(ActionFactory.ActionTypeEnum.DELETE, (ev) -> doOperation(FormModeEnum.VM_DEL));

        // Refresh simply reruns the table query.
        DUAL.setAction(ActionFactory.ActionTypeEnum.REFRESH, (ev) -> doRefresh());

        /* - - - Выполнение запроса для заполнения таблицы - - - */
        doRefresh();
    }

    private void doRefresh() {
        DUAL.executeQuery();
    }

    /**
     * Заполнение панели инструментов
     */
    private void initToolBar() {
        /* - - - Стандартные операции  - - - */
        toolBar.setStandartActions(ActionFactory.ActionTypeEnum.CREATE,
                ActionFactory.ActionTypeEnum.VIEW,
                ActionFactory.ActionTypeEnum.UPDATE,
                ActionFactory.ActionTypeEnum.DELETE,
                ActionFactory.ActionTypeEnum.REFRESH);
    }

    /**
     * Открытие формы редактирования при выполнении операции ввода, просмотра, редактирования, удаления.
     * Запись передаётся форме как Data Object вместе с режимом операции.
     *
     * @param mode код операции.
     */
    private void doOperation(FormModeEnum mode) {
        PDual p = null;
        // Insert gets a new empty row; the other modes act on the dataset's current row.
        switch (mode) {
            case VM_INS:
                p = new PDual();
                break;
            case VM_EDIT:
            case VM_SHOW:
            case VM_DEL:
                p = dsDUAL.getCurrentRow();
                break;
        }

        // With no current row in a non-insert mode, no form is opened.
        if (p != null) {
            // The form is modal, and doFormResult applies its result to the dataset when it
            // closes.
            new FXFormLauncher(getTaskContext(), getViewContext(), EditDualController.class)
                    .dataObject(p)
                    .dialogMode(mode)
                    .initProperties(getInitProperties())
                    .callback(this::doFormResult)
                    .modal (true)
                    .show();
        }
    }

    /**
     * Вызывается как callback метод по закрытию формы диалогового окна
     *
     * @param ok       признак успешного (RET_OK) завершения операции.
     * @param ctrsv    контроллер окна диалога
     */
    private void doFormResult(FormReturnEnum ok, JInvFXFormController<PDual> ctrsv) {
        /* - - - Ответ положительный - внести изменения в dataset - - - */
        if (FormReturnEnum.RET_OK == ok) {
            // VM_SHOW is not listed, so view mode leaves the dataset unchanged.
            switch (ctrsv.getFormMode()) {
                case VM_INS:
                    // The new row goes after the current one in the local dataset.
                    dsDUAL.insertRow(ctrsv.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
                    break;
                case VM_EDIT:
                    dsDUAL.updateCurrentRow(ctrsv.getDataObject());
                    break;
                case VM_DEL:
                    // Removes whichever row is current when the dialog closes.
                    dsDUAL.removeCurrentRow();
                    break;
            }
        }
        // Focus returns to the table whatever the result.
        DUAL.requestFocus();
    }

}
