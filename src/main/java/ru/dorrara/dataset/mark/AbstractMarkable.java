package ru.dorrara.dataset.mark;

import javax.persistence.Transient;

/**
 * The tick of a row, held on the row while it is loaded.
 */
public abstract class AbstractMarkable implements IMarkable {

    private boolean mark;

    @Transient
    @Override public boolean isMark() {
        return mark;
    }

    @Override public void setMark(boolean mark) {
        this.mark = mark;
    }
}
