/*
 * Extends the shared registration result with the completion code returned by the registration
 * procedure. The code drives three checks: success, a required edit of the payment purpose, and
 * red balance. A print option string is converted into RegisterPrintOptionEnum on request. The
 * completion code is set only through the constructor.
 */
package ru.dorrara.fxpdoc.int_r_i;

import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.ido.RegisterPrintOptionEnum;

public class PPlatRegisterResult extends PRegisterResult {

    /**
     * Compared case-sensitively, so "OK" or "ok" are not treated as success.
     */
    String               ok;              //Код завершения процедуры, значение "Ok" - признак успешного завершения
    String               RegPrintOption;  //Вариант печати (см. enum RegisterPrintOptionEnum)
    Boolean              RegPrint108XXX;  //Признак необходимости печати отчета 108XXX
    public static final String NEED_THE_EDIT_COMMS = "NEED_THE_EDIT_COMMS"; // Необходимо отредактировать назначение платежа
    public static final String REGISTER_OK = "Ok"; // Признак удачно зарегистрированного документа


    public PPlatRegisterResult(String ok, ITrnId id, RegisterPlaceEnum place, String message) {
        super(id, place, message);
        this.ok = ok;
    }

    /**
     * The stored string goes through the enum's database string converter; the cast is needed
     * because fromString is not typed to RegisterPrintOptionEnum.
     */
    public RegisterPrintOptionEnum getPrintOption() {
        return (RegisterPrintOptionEnum) RegisterPrintOptionEnum.getDatabaseStringConverter().fromString(RegPrintOption);
    }

    /**
     * A code of NEED_THE_EDIT_COMMS still counts as success, so callers check isNeedTheEditComms
     * after isSuccess. A null code gives false.
     */
    public boolean isSuccess() {
        return REGISTER_OK.equals(ok) || NEED_THE_EDIT_COMMS.equals(ok);
    }

    public boolean isNeedTheEditComms() {
        return NEED_THE_EDIT_COMMS.equals(ok);
    }

    /**
     * Any code starting with a minus sign counts, for example "-1", and such a code also makes
     * isSuccess false.
     */
    public boolean isRedBalance() {
        return ok != null && ok.startsWith("-");
    }

    @Override
    protected void setMessage(String message) {
        super.setMessage(message);
    }


}
