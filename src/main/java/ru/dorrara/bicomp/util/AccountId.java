package ru.dorrara.bicomp.util;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;

import ru.dorrara.bicomp.pojo.ts.IAccountMf;

/**
 * An account of the bank: its number, its currency and the branch that keeps it. As a parameter
 * it is put in by the columns {@code Acc}, {@code Cur} and {@code IDSmr}.
 */
@Entity
public class AccountId implements Serializable, IAccountMf {

    private static final long serialVersionUID = 1L;

    private String Acc;
    private String Cur;
    private String IDSmr;

    public AccountId() {
    }

    public AccountId(String acc, String cur) {
        // The branch is left null. Such an id does not equal one of the same account with its
        // branch set.
        this(acc, cur, null);
    }

    public AccountId(String acc, String cur, String idSmr) {
        this.Acc = acc;
        this.Cur = cur;
        this.IDSmr = idSmr;
    }

    /** The account of an account row. */
    public AccountId(IAccountMf acc) {
        // The row must not be null, since its three values are read at once.
        this(acc.getAcc(), acc.getCur(), acc.getIDSmr());
    }

    @Column(name = "Acc")
    public String getAcc() { return Acc; }
    public void setAcc(String val) { this.Acc = val; }

    @Column(name = "Cur")
    public String getCur() { return Cur; }
    public void setCur(String val) { this.Cur = val; }

    @Column(name = "IDSmr")
    public String getIDSmr() { return IDSmr; }
    public void setIDSmr(String val) { this.IDSmr = val; }

    @Override
    public boolean equals(Object o) {
        // All three parts count, the branch included: the same number and currency in two branches
        // are two accounts. A null part equals only null.
        return o instanceof AccountId && Objects.equals(Acc, ((AccountId) o).Acc) && Objects.equals(Cur, ((AccountId) o).Cur)
                && Objects.equals(IDSmr, ((AccountId) o).IDSmr);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Acc, Cur, IDSmr);
    }

    /** The number and the currency, as the users see an account. */
    @Override
    public String toString() {
        // Without a currency only the number shows. A null number shows as "null".
        return Cur == null ? String.valueOf(Acc) : Acc + " " + Cur;
    }
}
