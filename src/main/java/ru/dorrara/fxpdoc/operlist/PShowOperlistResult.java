package ru.dorrara.fxpdoc.operlist;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;

/**
 * Класс POJO-обертка для результата формы параметров УИП
 *
 */
public class PShowOperlistResult extends PShowOperlistBase {

    /**
     * Результат закрытия формы
     */
    private final AbstractBaseController.FormReturnEnum FormReturn;

    /**
     * Конструктор класса.
     *
     * @param ok признак нажатия кнопки Ok
     * @param ctrl контроллер формы, из данных которого заполняется объект
     */

    public PShowOperlistResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowOperlist> ctrl) {
        // The close result is kept apart from the data fields so the caller can tell Ok from
        // cancel and still read the entered parameters.
        FormReturn = ok;
        // Copies the parameters from the form's data object at construction; later edits on the
        // form are not seen by this result.
        initFrom(ctrl.getDataObject());
    }

    /**
     * Получить признак нажатия кнопки Ok
     *
     * @return результат закрытия формы
     */
    @Column(name = "FormReturn")
    public AbstractBaseController.FormReturnEnum getFormReturn() {
        // Exposed as a column so the result can be read by name like the other parameter fields.
        return FormReturn;
    }

}
