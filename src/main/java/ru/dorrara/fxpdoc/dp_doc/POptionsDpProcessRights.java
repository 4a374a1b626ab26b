package ru.dorrara.fxpdoc.dp_doc;

import ru.dorrara.bicomp.pref.OdbActionBundle;

/**
 * Параметры привилегии для функции Заявка на одобрение. Контроль отложенного
 * платежа на обменность
 *
 */
public class POptionsDpProcessRights extends OdbActionBundle {

    public static final int ACTION_DP_PROCESS = 351;

    @Override
    public int[] getActionList() {
        return new int[]{
                    ACTION_DP_PROCESS,
                };
    }
}
