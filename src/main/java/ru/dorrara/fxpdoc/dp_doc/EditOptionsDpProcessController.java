package ru.dorrara.fxpdoc.dp_doc;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvRadioGroup;

/**
 * Settings dialog for document processing options, with a header naming the chosen processing
 * protocol.
 */
public class EditOptionsDpProcessController extends JInvFXFormController<POptionsDpProcess>
{
    @FXML private Pane header;
    @FXML private JInvCalendar DATE_EXPLICITLY;

    private JInvRadioGroup OWNER_TYPE; // Радио кнопка для выбора режима обработки документов


    private JInvRadioGroup DATE_TYPE; // Радио кнопка задающая зависимость от календаря

    private AlertHeaderController headerCtrl; // Контроллер сообщения о выбраном протоколе обработки

    /**
     * Создание объекта репликации для вызова диалога настроек
     *
     * @return объект репликации с заполнеными данными
     * @throws Exception
     */
    @Override
    protected POptionsDpProcess configureDataObject() throws Exception
    {
        // Stored preferences are loaded into the existing data object, so getDataObject() must
        // already be non-null here.
        PreferencesWorker.load(getTaskContext(), getDataObject());
        // Устанавливаем оригинальную дату по умолчанию
        getDataObject().setDATE_TYPE(POptionsDpProcess.DateTypeEnum.ORIGINAL);
        // Returns the object directly without calling the base configureDataObject().
        return getDataObject();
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
        // Инициализация контролера сообщения
        headerCtrl = (AlertHeaderController) ControllerUtil.load(AlertHeaderController.class, header);
        // Установка сообщения о названии протокола обработки
        headerCtrl.setText(getDataObject().getTitle());
        // Подсвечиваем закрытые и текущий дни в календаре
        HighlightCloseDayDecorator.create(DATE_EXPLICITLY, getDataObject().getClosedDate(), getDataObject().getCurrentDate());
        // Инициализация радио кнопки зависимости от календаря
        DATE_TYPE = new JInvRadioGroup("DATE_TYPE", getContentPane());
        // The listener is attached after the group is built, so it reacts only to later changes,
        // not to the initial ORIGINAL value.
        DATE_TYPE.valueProperty().addListener(new DateTypeChangeListener());
        // Инициализация радио кнопки обработки документов
        OWNER_TYPE = new JInvRadioGroup("OWNER_TYPE", getContentPane());
        // Убираем режим неопределенности у всех флажков
        getContentPane().lookupAll("JInvCheckBoxString")
                .forEach(n -> ((JInvCheckBoxString) n).setAllowIndeterminate(false));
        // Устанавливаем фокус на кнопку OK
        lookupNode("#btOK").requestFocus();
    }

    /**
     * Слушатель события изменения значения радио кнопки DATE_TYPE
     */
    class DateTypeChangeListener implements ChangeListener<String>
    {
        /**
         * Keeps the explicit date consistent with the date type: ORIGINAL means no date, any other
         * type requires one.
         */
        @Override public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
        {
            if (POptionsDpProcess.DateTypeEnum.ORIGINAL.name().equals(newValue))
            {
                // Для оригинальной даты заблокируем ее и сбросим значение
                DATE_EXPLICITLY.setEditable(false);
                // The value is cleared before dropping the required flag, so no stale date is
                // saved for ORIGINAL.
                DATE_EXPLICITLY.setValue(null);
                DATE_EXPLICITLY.setRequired(false);
            } else
            {
                // Для указанной даты организуем проверку на обязательность и если нет явной даты - подставляем текущую.
                DATE_EXPLICITLY.setEditable(true);
                DATE_EXPLICITLY.setRequired(true);
                // An existing explicit date is kept when switching back; only an empty one is
                // filled with the current date.
                if (DATE_EXPLICITLY.getValue() == null)
                {
                    DATE_EXPLICITLY.setValue(getDataObject().getCurrentDate());
                }
            }
        }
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
