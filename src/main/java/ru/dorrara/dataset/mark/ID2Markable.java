package ru.dorrara.dataset.mark;

/**
 * Base of an entity ticked by two numeric keys ({@link #getMarkLongID1()}, {@link #getMarkLongID2()}).
 */
public abstract class ID2Markable extends AbstractMarkable implements IID2Markable {
}
