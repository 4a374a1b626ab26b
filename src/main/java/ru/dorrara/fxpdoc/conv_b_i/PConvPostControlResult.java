/*
 * Pairs the id and message kept by PRegisterResult with a boolean success flag, which is fixed at
 * construction and returned by isSuccess.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.fxpdoc.ido.PRegisterResult;

public class PConvPostControlResult extends PRegisterResult {

    final boolean ok;

    public PConvPostControlResult(boolean ok, ITrnId id, String message) {
        super(id, message);
        this.ok = ok;
    }

    public boolean isSuccess() {
        return ok;
    }

}
