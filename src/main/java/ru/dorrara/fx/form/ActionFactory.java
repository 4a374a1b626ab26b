package ru.dorrara.fx.form;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;

import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.action.JInvAction;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.icons.IBaseIconDescriptor;
import ru.dorrara.icons.IconDescriptor;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.icons.enums.TTFChar;

/**
 * The standard actions of tables and toolbars, and the buttons and actions made for them.
 */
public final class ActionFactory {

    /**
     * Holds only static factories; it is never instantiated.
     */
    private ActionFactory() {
    }

    /** A standard action with the caption (and tooltip) and the icon its controls show. */
    public enum ActionTypeEnum {
        /**
         * CREATE and ADD share a caption and an icon. Only their names tell them apart, and the
         * names become button ids.
         */
        CREATE("Добавить", FontAwesome.fa_plus),
        CREATE_BY("Добавить по образцу", FontAwesome.fa_copy),
        VIEW("Просмотр", FontAwesome.fa_eye),
        UPDATE("Изменить", FontAwesome.fa_pencil),
        DELETE("Удалить", FontAwesome.fa_trash),
        REFRESH("Обновить", FontAwesome.fa_refresh),
        ADD("Добавить", FontAwesome.fa_plus),
        CLEAR("Очистить", FontAwesome.fa_remove),
        SEARCH("Поиск", FontAwesome.fa_search),
        PRINT("Печать", FontAwesome.fa_print),
        ALT_PRINT_LIST("Печать списка отмеченных", FontAwesome.fa_list_ol),
        SETTINGS("Настройки", FontAwesome.fa_cog),
        CONFIG("Параметры", FontAwesome.fa_cogs),
        IMPORT("Загрузить", FontAwesome.fa_sign_in),
        SAVE_FILE("Сохранить в файл", FontAwesome.fa_save),
        ACC_INFO("Информация о счете", FontAwesome.fa_info_circle),
        ACC_EXTRACT("Выписка по счету", FontAwesome.fa_list_alt),
        CLIENT_INFO("Карточка клиента", FontAwesome.fa_address_card),
        BOOK_PEN("Операции", FontAwesome.fa_folder_open_o),
        OP_USER("Операции исполнителя", FontAwesome.fa_user_secret);

        private final String caption;
        private final TTFChar glyph;

        ActionTypeEnum(String caption, TTFChar glyph) {
            this.caption = caption;
            this.glyph = glyph;
        }

        public String getCaption() {
            return caption;
        }

        /**
         * The tooltip is always the caption.
         */
        public String getTooltip() {
            return caption;
        }

        public IBaseIconDescriptor getIcon() {
            return IconDescriptor.of(glyph);
        }

        /** An action of this type with no handler: its icon and title. */
        public IAction getAction() {
            // This action has no handler. It carries the type's icon and title only.
            return new JInvAction<ActionEvent>(getIcon(), caption, null);
        }
    }

    /** An action of the standard type running the handler. */
    public static JInvAction<ActionEvent> createAction(ActionTypeEnum type, EventHandler<ActionEvent> handler) {
        return new JInvAction<>(type.getIcon(), type.getCaption(), handler);
    }

    /**
     * A toolbar button of the standard type running the handler. A button without a handler
     * runs the standard action of its type of the table its toolbar serves (the one with the
     * focus, else the first).
     */
    public static JInvButton createButton(ActionTypeEnum type, EventHandler<ActionEvent> handler) {
        // A null handler falls back to the table's action. That lambda casts the event source to
        // Node, so it expects to be fired by the button itself.
        JInvButton b = createButton(createAction(type, handler != null ? handler : e -> runTableAction((Node) e.getSource(), type, e)));
        // The id is the type's name, e.g. "DELETE", so the standard buttons of a bar can be looked
        // up by type.
        b.setId(type.name());
        return b;
    }

    /** A toolbar button running the action, showing its icon and tooltip. */
    public static JInvButton createButton(IAction action) {
        JInvButton b = new JInvButton(null, action);
        // The icon wins when there is one; the title is shown as text only on a button without an
        // icon.
        if (action.getIcon() != null)
            b.setGraphic(action.getIcon().getLabel());
        else
            b.setText(action.getTitle());
        if (action.getToolTip() != null)
            b.setTooltip(new Tooltip(action.getToolTip()));
        // A button outside focus traversal is not given the focus when pressed. The focus stays
        // where the user was, and runTableAction picks the table that has it.
        b.setFocusTraversable(false);
        return b;
    }

    /** A toolbar button with the glyph (named as the older picture of the icon) running the handler. */
    public static JInvButton createButton(TTFChar glyph, String name, EventHandler<ActionEvent> handler, String tooltip) {
        JInvAction<ActionEvent> a = new JInvAction<>(new IconDescriptor(glyph, name, null, null), tooltip, handler);
        return createButton(a);
    }

    /** A toolbar button with the icon running the handler. */
    public static JInvButton createButton(IBaseIconDescriptor icon, EventHandler<ActionEvent> handler, String tooltip) {
        return createButton(new JInvAction<>(icon, tooltip, handler));
    }

    /** Runs the standard action of the table that the toolbar holding the button serves. */
    private static void runTableAction(Node button, ActionTypeEnum type, ActionEvent cause) {
        Node bar = button;
        // Walks up to the nearest enclosing JInvToolBar; a button outside any toolbar runs
        // nothing.
        while (bar != null && !(bar instanceof JInvToolBar))
            bar = bar.getParent();
        // A bar not yet placed in a scene has no tables to find.
        if (bar == null || bar.getScene() == null)
            return;
        JInvTable<?> target = null;
        // Scans every node of the scene. The first table served by this bar is kept unless a
        // focused one comes later, so a focused table wins over the first.
        for (Node n : bar.getScene().getRoot().lookupAll("*"))
            if (n instanceof JInvTable && ((JInvTable<?>) n).getToolBar() == bar && (target == null || n.isFocused()))
                target = (JInvTable<?>) n;
        // A bar that serves no table runs nothing.
        if (target != null)
            target.runAction(type, JInvEvent.PlaceType.TOOLBAR, cause);
    }
}
