package ru.dorrara.fxpdoc.dp_doc;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvRadioGroup;

/**
 * Settings dialog for report analysis options; values are read from and written back to the user's
 * stored preferences.
 */
public class EditOptionsAnalyzeController extends JInvFXFormController<POptionsAnalyze>
{
    @FXML private JInvCalendar DATE_PROC;   // Календарь для выбора даты обработки отчетов
    private JInvRadioGroup ORDER_BY;        // Радио кнопка для выбора режима сортировки отчета

    /**
     * Создание объекта репликации для вызова диалога настроек
     *
     * @return объект репликации с заполнеными данными
     * @throws Exception
     */
    @Override
    protected POptionsAnalyze configureDataObject() throws Exception
    {
        // Load stored preferences only when the caller has not supplied a data object, so a
        // passed-in object is kept as is.
        if(getDataObject() == null)
        {
            setDataObject(PreferencesWorker.load(getTaskContext(), POptionsAnalyze.class));
        }
        // An unset processing date defaults to the current date, so the calendar never opens
        // empty.
        if (getDataObject().getDATE_PROC() == null)
        {
            getDataObject().setDATE_PROC(getDataObject().getCurrentDate());
        }
        return super.configureDataObject();
    }

    /**
     * Основной метод инициализации данных диалога
     *
     * @throws Exception
     */
    @Override
    protected void init() throws Exception
    {
        // Инициализация всех необходимых данных вызывающим методом
        setTitle(getBundleString("EDIT.TITLE"));
        // Подсвечиваем закрытые и текущий дни в календаре
        HighlightCloseDayDecorator.create(DATE_PROC, getDataObject().getClosedDate(), getDataObject().getCurrentDate());
        ORDER_BY = new JInvRadioGroup("ORDER_BY", getContentPane());
        // Убираем режим неопределенности у всех флажков
        getContentPane().lookupAll("JInvCheckBoxString")
                .forEach(n -> ((JInvCheckBoxString) n).setAllowIndeterminate(false));
        // Устанавливаем фокус на кнопку OK
        lookupNode("#btOK").requestFocus();
    }

    /**
     * Выполнение всех необходимых действий при нажатии кнопки "Ок"
     *
     * @return истина при успешной отработке данного метода
     */
    @Override protected boolean onOK()
    {
        // Фиксация изменений формы в объекте данных
        getFXEntity().commit();
        // Захват данных и сохранение измененных параметров
        try {
            // A failed save is reported but does not keep the dialog open.
            PreferencesWorker.save(getTaskContext(), getDataObject());
        } catch (SQLExpressionException ex) {
            handleException(ex);
        }
        // Always true, so the dialog closes even when the save above failed.
        return true;
    }
}
