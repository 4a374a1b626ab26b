/*
 * Holds a registration outcome as an integer status together with the inherited id and message. 0
 * and 1 count as success, and only 1 also makes isNeedTheEditComms true. getPrintOption parses
 * RegPrintOption with the enum's database string converter.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPrintOptionEnum;

public class PConvRegisterResult extends PRegisterResult {

    final int ok;
    String RegPrintOption;

    public PConvRegisterResult(int ok, ITrnId id, String message) {
        super(id, message);
        this.ok = ok;
    }

    public RegisterPrintOptionEnum getPrintOption() {
        return RegisterPrintOptionEnum.getDatabaseStringConverter().fromString(RegPrintOption);
    }

    public boolean isSuccess() {
        // Example: status 1 gives success and needs edit, status 0 gives success without it, and
        // status 2 or -1 gives no success.
        return ok == 0 || ok == 1;
    }

    public boolean isNeedTheEditComms() {
        return ok == 1;
    }

    @Override
    protected void setMessage(String message) {
        super.setMessage(message);
    }

}
