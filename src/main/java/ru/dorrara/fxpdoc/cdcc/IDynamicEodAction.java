package ru.dorrara.fxpdoc.cdcc;

/**
 * Пометка - является ли данное действие динамическим.
 */
public interface IDynamicEodAction {

    /**
     * True when the action is dynamic; implementations read this from a Y/N column.
     */
    boolean isDynamicEodAction();
}
