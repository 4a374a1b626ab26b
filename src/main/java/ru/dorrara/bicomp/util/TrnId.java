package ru.dorrara.bicomp.util;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;

import ru.dorrara.bicomp.pojo.ts.ITrnId;

/**
 * The key of a document (a transaction or a card-file entry): its number and its sub-number.
 * As a parameter or a row of a cursor it is read by the columns {@code Num} and {@code ANum}.
 */
@Entity
public class TrnId implements ITrnId, Serializable {

    /**
     * Kept at 1 so serialized keys stay readable as long as the fields stay Num and ANum.
     */
    private static final long serialVersionUID = 1L;

    private Long Num;
    private Long ANum;

    public TrnId() {
    }

    public TrnId(Number num, Number anum) {
        // Any Number, e.g. a BigDecimal from a cursor, is narrowed to long and any fraction
        // dropped; null stays null.
        this.Num = num == null ? null : num.longValue();
        this.ANum = anum == null ? null : anum.longValue();
    }

    @Column(name = "Num")
    @Override public Long getNum() { return Num; }
    @Override public void setNum(Long val) { this.Num = val; }

    @Column(name = "ANum")
    @Override public Long getANum() { return ANum; }
    @Override public void setANum(Long val) { this.ANum = val; }

    @Override
    public boolean equals(Object o) {
        // Only another TrnId can be equal. Two keys whose parts are both null are equal.
        return o instanceof TrnId && Objects.equals(Num, ((TrnId) o).Num) && Objects.equals(ANum, ((TrnId) o).ANum);
    }

    /** Whether the row is the document of the key: a key itself, or a row that gives its key ({@code getTrnId()}, else its {@link ITrnId} number and sub-number). */
    public static boolean equals(Object row, TrnId id) {
        if (row == null || id == null)
            return row == id;
        if (row instanceof TrnId)
            return row.equals(id);
        try {
            // Only a public getTrnId is found. If it throws, the row is tried as an ITrnId below,
            // the same as when it has no such method.
            Object k = row.getClass().getMethod("getTrnId").invoke(row);
            if (k instanceof ITrnId)
                return Objects.equals(((ITrnId) k).getNum(), id.Num) && Objects.equals(((ITrnId) k).getANum(), id.ANum);
        } catch (ReflectiveOperationException ex) {
            // a row without its key as getTrnId()
        }
        return row instanceof ITrnId && Objects.equals(((ITrnId) row).getNum(), id.Num) && Objects.equals(((ITrnId) row).getANum(), id.ANum);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. A key changed by its setters while held in a hash set or
        // map is no longer found there.
        return Objects.hash(Num, ANum);
    }

    /** {@code Num/ANum}, as the users see a document's number. */
    @Override
    public String toString() {
        // A missing part shows as "null", e.g. "12/null".
        return Num + "/" + ANum;
    }
}
