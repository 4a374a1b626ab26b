/*
 * Declares the create privilege as the single action code ACTION_CREATE, which getActionList
 * returns in a new array on each call.
 */
package ru.dorrara.fxpdoc.dp_doc;

import ru.dorrara.bicomp.pref.OdbActionBundle;

/**
 * Параметры привилегии для функции Создать ОП
 *
 */
public class POptionsCreate extends OdbActionBundle {

    public static final int ACTION_CREATE = 686;

    @Override
    public int[] getActionList() {
        return new int[]{
                    ACTION_CREATE,
                };
    }
}
