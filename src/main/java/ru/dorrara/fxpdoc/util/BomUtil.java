/*
 * Writes audit messages through the MBUNCH.Put_AT procedure and logs SQL expression errors instead
 * of rethrowing them, so a failed write of that kind does not reach the caller.
 */
package ru.dorrara.fxpdoc.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.IExceptionInfo;

public class BomUtil {

    /**
     * Запись сообщения вызовом процедуры MBUNCH.Put_AT.
     * Сообщения длиннее 2000 символов обрезаются.
     */
    public static void putBomAT(TaskContext tc, String process, String ref, String msg){
        // Caps the message at 2000 characters: a 2500-character text becomes its first 1997
        // characters plus "...", exactly 2000.
        if (msg.length()>2000) msg = msg.substring(0, 1997)+"...";
        ParamMap pm = new ParamMap();
        pm.add ("Process", process);
        pm.add ("RecordRef", ref);
        pm.add ("Message", msg);
        try {
            pm.exec(tc, ParamMap.getPlsqlUrl(BomUtil.class), "MBUNCH.Put_AT");
        } catch (SQLExpressionException ex) {
            Logger.getLogger(BomUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void putBomAT(TaskContext tc, String process, String ref, Exception ex){
        final String bm;
        // Exceptions implementing IExceptionInfo contribute their message, content text and
        // detailed message; any other exception gives its toString and getMessage, one per line.
        if (ex instanceof IExceptionInfo)
            bm = String.format("%s\n%s\n%s", ex.getMessage(), ((IExceptionInfo) ex).getContentText(), ((IExceptionInfo) ex).getDetailedMessage());
        else
            bm = String.format("%s\n%s", ex.toString(), ex.getMessage());
        putBomAT(tc, process, ref, bm);
    }
}
