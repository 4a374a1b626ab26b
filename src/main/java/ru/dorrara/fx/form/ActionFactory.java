package ru.dorrara.fx.form;

/**
 * The standard actions of tables and toolbars.
 */
public final class ActionFactory {

    private ActionFactory() {
    }

    /** A standard action with the caption its button shows. */
    public enum ActionTypeEnum {
        CREATE("Добавить"),
        CREATE_BY("Добавить по образцу"),
        VIEW("Просмотр"),
        UPDATE("Изменить"),
        DELETE("Удалить"),
        REFRESH("Обновить");

        private final String caption;

        ActionTypeEnum(String caption) {
            this.caption = caption;
        }

        public String getCaption() {
            return caption;
        }
    }
}
