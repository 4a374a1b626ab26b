/*
 * Checks a document date against its registration date, both read from their calendar controls. If
 * the document date is after the registration date, or if registration comes more than ten days
 * after the document, the user is asked whether to continue. Declining rejects with the message,
 * and accepting or any in-range pair passes.
 */
package ru.dorrara.fxpdoc.validator;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.valid.Validator;

/**
 * Проверка дат документа
 */
public class DateDocValidator implements Validator<Object> {
    private final JInvCalendar dateDoc;
    private final JInvCalendar dateReg;

    /**
     * Конструктор
     *
     * @param dateDoc - карточка календаря документа
     * @param dateReg - карточка календаря регистрации
     */
    public DateDocValidator(JInvCalendar dateDoc, JInvCalendar dateReg) {
        this.dateDoc = dateDoc;
        this.dateReg = dateReg;
    }


    @Override
    public Result validate(Object value) {
        LocalDate doc = (LocalDate) Controls.getValue(dateDoc);
        LocalDate reg = (LocalDate) Controls.getValue(dateReg);
        // If either date is empty, no check is made and the value passes.
        if (doc != null && reg != null) {
            // The difference is the registration date minus the document date, in days. With
            // document on the 5th and registration on the 3rd it is -2, giving BIGGER. With
            // document on the 1st and registration on the 12th it is 11, giving OUTDATED. Values
            // from 0 to 10 pass.
            long diff = ChronoUnit.DAYS.between(doc, reg);
            if (diff < 0) {
                String err = getBundleString("BIGGER");
                if (!Alerts.yesNo(dateDoc.getController(), getBundleString("TITLE"), err)) {
                    return new Result(null, err);
                }
            } else if (diff > 10) {
                String err = getBundleString("OUTDATED");
                if (!Alerts.yesNo(dateDoc.getController(), getBundleString("TITLE"), err)) {
                    return new Result(null, err);
                }
            }
        }
        return null;
    }

    /**
     * Получить строку из бандла
     *
     * @param key ключ
     * @return строка
     */
    private String getBundleString(String key) {
        // The bundle is looked up on each call, keyed by this class.
        return AbstractBaseController.getResourceBundle(DateDocValidator.class).getString(key);
    }
}
