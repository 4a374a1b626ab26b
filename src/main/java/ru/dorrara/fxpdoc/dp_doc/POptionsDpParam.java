/*
 * Declares the deferred-payment parameters privilege as one role and one action code.
 * ROLE_ODB_RED_BALANCE is also the only role that POptionsDpProcess returns.
 */
package ru.dorrara.fxpdoc.dp_doc;

import ru.dorrara.bicomp.pref.PriviledgeBundle;

/**
 * Параметры привилегии для функции определение параметров отложенного платежа
 *
 */
public class POptionsDpParam extends PriviledgeBundle {

    public static final String ROLE_ODB_RED_BALANCE = "ODB_RED_BALANCE";
    public static final int ACTION_DP_PARAM = 352;

    @Override
    public String[] getRoleList() {
        return new String[]{
            ROLE_ODB_RED_BALANCE
        };
    }

    @Override
    public int[] getActionList() {
        return new int[]{
            ACTION_DP_PARAM,
        };
    }
}
