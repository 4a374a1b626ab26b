package ru.dorrara.fxpdoc.util;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.dataset.IDataSet;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.control.EditDeleteArgumentController;
import ru.dorrara.fxpdoc.control.PDeleteArgument;

/**
 * Базовый класс для действий удаления документов из таблицы
 * (одного текущего или всех отмеченных).
 */
public abstract class AbstractTableViewActionHelper<T> {

    private final JInvTable<T> table;
    private final JInvTableMarkedDeleteActionHelper worker;

    public AbstractTableViewActionHelper(JInvTable<T> table) {
        this.table = table;
        // The worker calls back into the abstract single and marked delete methods and owns the
        // event handling.
        worker = new JInvTableMarkedDeleteActionHelper(this::doActionSingle, this::doActionMarked);
        worker.setOnInitController(this::customizeDeleteForm);
    }

    /**
     * Логика удаления одного документа.
     * @param description описание операции
     */
    public abstract void doActionSingle(String description);

    /**
     * Логика удаления отмеченных документов.
     * @param description общее описание операции
     */
    public abstract void doActionMarked(String description);

    /**
     * Настройка формы ввода описания операции.
     * При удалении одного документа в заголовок добавляется его краткое описание.
     */
    public void customizeDeleteForm(EditDeleteArgumentController ctrl){
        // The header is extended only for single deletion and only when the row class implements
        // IPojoSimpleDocInfo; otherwise the cast would fail.
        if (ctrl.getDataObject().getDelMode() == PDeleteArgument.DeleteModeEnum.SINGLE &&
                IPojoSimpleDocInfo.class.isAssignableFrom(getDataSet().getRowClass())){
            String docInfo = ((IPojoSimpleDocInfo) getDataSet().getCurrentRow()).getSimpleDocInfo();
            ctrl.getHeader().setText(String.format("%s (%s)", ctrl.getHeader().getText(), docInfo));
        }
    }

    public JInvTable<T> getTableView(){
        return table;
    }

    public JInvFXFormController<?> getController(){
        return table.getController();
    }

    public IDataSet<T> getDataSet(){
        return table.getDataSetAdapter().getDataSet();
    }

    /**
     * The worker doubles as the ActionEvent handler to attach to a button or menu item.
     */
    protected JInvTableMarkedDeleteActionHelper getWorker(){return worker;}
    public EventHandler<ActionEvent> getEventHandler(){
        return getWorker();
    }

    /**
     * Subclasses report the outcome of a delete back to the worker.
     */
    protected void deleteSingleResult(boolean ok, String error){
        getWorker().deleteSingleResult(ok, error);
    }

    public void deleteMarkedResult(long cnt){
        getWorker().deleteMarkedResult(cnt);
    }

}
