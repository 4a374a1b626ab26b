package ru.dorrara.bicomp.action;

import java.util.function.Consumer;

import ru.dorrara.fx.form.controls.JInvTable;

/**
 * An action that opens a list form whose table context menu the caller sets up.
 */
public interface IActionBiCompContextMenuInitializable {

    /**
     * The callback gets the list form's table so it can add its menu items.
     */
    void setContextMenuInit(Consumer<JInvTable<?>> contextMenuInit);
}
