/*
 * Declares the delete privilege as two action codes, ACTION_DELETE and then ACTION_MOVE_TO_ARCH,
 * which getActionList returns in that order in a new array on each call.
 */
package ru.dorrara.fxpdoc.dp_doc;

import ru.dorrara.bicomp.pref.OdbActionBundle;

/**
 * Параметры привилегии для функции Удалить документ
 *
 */
public class POptionsDelete extends OdbActionBundle {

    public static final int ACTION_DELETE = 353;
    public static final int ACTION_MOVE_TO_ARCH = 3711;

    @Override
    public int[] getActionList() {
        return new int[]{
                    ACTION_DELETE,
                    ACTION_MOVE_TO_ARCH,
                };
    }
}
