package ru.dorrara.bicomp.pojo.ts;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * A document key passed to and from the PL/SQL blocks by its columns {@code Num} and {@code ANum}.
 */
@Entity
public class PTrnId implements ITrnId, Serializable {

    private static final long serialVersionUID = 1L;

    private Long Num;
    private Long ANum;

    public PTrnId() {
    }

    /**
     * Takes any Number, so a database value of any numeric class fits; longValue drops a fraction,
     * so 12.7 becomes 12.
     */
    public PTrnId(Number num, Number anum) {
        this.Num = num == null ? null : num.longValue();
        this.ANum = anum == null ? null : anum.longValue();
    }

    @Column(name = "Num")
    @Override public Long getNum() { return Num; }
    public void setNum(Long val) { this.Num = val; }

    @Column(name = "ANum")
    @Override public Long getANum() { return ANum; }
    public void setANum(Long val) { this.ANum = val; }

    @Override
    public boolean equals(Object o) {
        // Two keys are equal when both parts are equal, and null matches null.
        return o instanceof PTrnId && Objects.equals(Num, ((PTrnId) o).Num) && Objects.equals(ANum, ((PTrnId) o).ANum);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Num, ANum);
    }

    /** {@code Num/ANum}, as the users see a document's number. */
    @Override
    public String toString() {
        // Num 15 and ANum 2 give 15/2; a missing part shows as null.
        return Num + "/" + ANum;
    }
}
