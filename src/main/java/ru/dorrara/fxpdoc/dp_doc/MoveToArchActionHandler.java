package ru.dorrara.fxpdoc.dp_doc;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.control.EditProcessingArgumentController;
import ru.dorrara.fxpdoc.control.PProcessingArgument;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHandler;

/**
 * Moves the current document or all marked documents to the archive, using the stored delete
 * options.
 */
public class MoveToArchActionHandler extends AbstractTableViewActionHandler<PDpXdoc>
{
    /**
    * Параметры настройки выполнения процедуры
    */
    private POptionsDelete opt;

    /**
     * Простейший конструктор обработчика.
     *
     * @param tab - таблица данных к которой относится обработчик.
     */
    public MoveToArchActionHandler(JInvTable<? extends PDpXdoc> tab)
    {
        super(tab);
    }

    @Override protected void customizeProcedure(EditProcessingArgumentController ctrl)
    {
        // Single mode shows the current document in the header; marked mode shows the count and
        // drops the print control.
        if(ctrl.getDataObject().getProcessingMode() == PProcessingArgument.ProcessingModeEnum.SINGLE)
        {
            // Режим обработки одиночного документа: показываем информацию о документе
            ctrl.getHeader().setText(getBundleString("HEADER_SINGLE", getAdapter().getCurRow().getSimpleDocInfo()));
        } else
        {
            ctrl.getHeader().setText(getBundleString("HEADER_MARKED", ctrl.getDataObject().getProcCnt()));
            ctrl.removePrintControl();
        }

        initOptions(ctrl);      // Параметры настройки

        // Options are loaded first because the check needs them; without action 3711 the dialog
        // stops with an alert.
        if(!opt.isAction(3711) )
        {
            throw new AlertException(opt.getActionError(ctrl.getTaskContext(), 3711));
        }

    }

    /**
     * Инициализация опций пользователя
     *
     * @param ctrl - контроллер редактирования параметров обработки
     */
    private void initOptions(EditProcessingArgumentController ctrl)
    {
        try{
            // Загрузка сохраненных параметров удаления
            opt = (POptionsDelete) PreferencesWorker.load(ctrl.getTaskContext(), POptionsDelete.class);
        } catch (Exception ex){
            // Wrapped unchecked because customizeProcedure cannot throw checked exceptions.
            throw new RuntimeException(ex);
        }
    }

    @Override public void doAction(PProcessingArgument param)
    {
        // Both branches call the delete procedures with To_Arch set to 1, so documents are
        // archived rather than deleted.
        if(param.getProcessingMode() == PProcessingArgument.ProcessingModeEnum.MARKED)
        {
            // Обработка помеченных документов
            new ParamMap().add("DelArg", param.getProcArg())
                    .add("ID_Marker", getTableView().getDataSetAdapter().getMarkerID())
                    .add("To_Arch", 1)
                    .execLongOps(getController(), "DP.DeleteMarked", this::doDeleteMarkedResult);
        }
        else
        {
            // Одиночная обработка документа
            new ParamMap().add("DelArg", param.getProcArg())
                    .add("ID_Doc", getDataSet().getCurrentRow().getID())
                    .add("To_Arch", 1)
                    .execParallel(getController(), "DP.DeleteDoc", this::doDeleteSingleResult);
        }
    }

    /**
     * Обработка результата перемещения в архив всех помеченных документов
     *
     * @param pm - параметры результата перемещения всех помеченных документов
     */
    private void doDeleteMarkedResult(ParamMap pm)
    {
        // Refresh runs before the alert so archived rows leave the table even when none were
        // counted.
        getTableView().getAction(ActionFactory.ActionTypeEnum.REFRESH).handle(); // Очистка от всех перемещенных документов

        int cnt = pm.getIntValue("cnt");
        // Zero archived documents is reported as an error.
        if (cnt == 0)
        {
            Alerts.error(getController(), getBundleString("ZERO_PROCESSED_DOCS"));
        } else
        {
            Alerts.info(getController(), getBundleString("DOCS_PROCESSED_SUCCESS", cnt));
        }

    }

    /**
     * Обработка результата перемещения в архив одиночного документа
     *
     * @param pm - параметры результата перемещения документа
     */
    private void doDeleteSingleResult(ParamMap pm)
    {
        // An ok value of 0 means success; any other value shows the returned error text.
        if (pm.getIntValue("ok") == 0)
        {
            // Информацию о документе берем до удаления строки из таблицы
            String docInfo = getAdapter().getCurRow().getSimpleDocInfo();
            // Removing the row changes the current row, so docInfo must be read before this call.
            getAdapter().removeCurrentRow();
            Alerts.info(getController(), null, getBundleString("DOC_PROCESSED_OK"), docInfo);

        } else
        {
            // Обновление связанных данных текущей строки
            getDataSet().refreshCurrentDependentData();
            Alerts.error(getController(), null, pm.getString("error"), getAdapter().getCurRow().getSimpleDocInfo());
        }
    }
}
