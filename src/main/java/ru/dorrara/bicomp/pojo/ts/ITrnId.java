package ru.dorrara.bicomp.pojo.ts;

import ru.dorrara.bicomp.util.TrnId;

/**
 * The key of a document (number and sub-number) as the PL/SQL blocks take it: an object with the
 * fields {@code Num} and {@code ANum}.
 */
public interface ITrnId {

    Long getNum();

    Long getANum();

    void setNum(Long num);

    void setANum(Long anum);

    /** The key as a block parameter; none for none. */
    static PTrnId toTrnId(ITrnId id) {
        // Builds a new PTrnId every time, even when the argument already is one; a null key gives
        // null.
        return id == null ? null : new PTrnId(id.getNum(), id.getANum());
    }

    /** The key as a block parameter; none for none. */
    static PTrnId toTrnId(TrnId id) {
        return id == null ? null : new PTrnId(id.getNum(), id.getANum());
    }
}
