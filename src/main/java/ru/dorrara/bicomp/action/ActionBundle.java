package ru.dorrara.bicomp.action;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the actions of this package ({@code res/Action.properties}).
 */
final class ActionBundle {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("ru/dorrara/bicomp/action/res/Action");

    private ActionBundle() {
    }

    static String getString(String key, Object... args) {
        // MessageFormat is used only when there are arguments, so quotes and braces in a plain
        // text are shown as they are.
        return args.length == 0 ? BUNDLE.getString(key) : MessageFormat.format(BUNDLE.getString(key), args);
    }
}
