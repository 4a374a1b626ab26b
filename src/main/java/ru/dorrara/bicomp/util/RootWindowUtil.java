package ru.dorrara.bicomp.util;

import ru.dorrara.fx.form.AbstractBaseController;

/** The window a form shows in. */
public final class RootWindowUtil {

    private RootWindowUtil() {
    }

    /** Sets the form's title, and so the title of its window. */
    public static void setTitle(AbstractBaseController<?> controller, String title) {
        controller.setTitle(title);
        // A bound window title can't be set directly and would throw, so it is left to its
        // binding. A form without a stage only gets its own title.
        if (controller.getStage() != null && controller.getStage().titleProperty() != null && !controller.getStage().titleProperty().isBound())
            controller.getStage().setTitle(title);
    }
}
