package ru.dorrara.dataset.mark;

/**
 * Base of an entity ticked by one numeric key ({@link #getMarkLongID()}).
 */
public abstract class IDMarkable extends AbstractMarkable implements IIDMarkable {
}
