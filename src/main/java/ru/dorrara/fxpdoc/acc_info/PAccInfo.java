/*
 * Holds the identity of one account (number, currency and IDSmr) plus a position date, as a
 * serializable bean whose getters carry the column names acc, cur, dat and idsmr. It converts to
 * and from AccountId: the three identity parts pass both ways, while PosDate exists only in this
 * class.
 */
package ru.dorrara.fxpdoc.acc_info;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Transient;

import ru.dorrara.bicomp.util.AccountId;

public class PAccInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    
    private String Account;
    private String Currency;
    private LocalDate PosDate;
    private String IDSmr;

    public PAccInfo() {
    }

    public PAccInfo(String Account, String Currency) {
        this(Account, Currency, null, null);
    }
    
    /**
     * Copies the three parts of an AccountId; the position date stays null.
     */
    public PAccInfo(AccountId acc){
        this(acc.getAcc(), acc.getCur(), null, acc.getIDSmr());
    }
    
    public PAccInfo(String Account, String Currency, LocalDate PosDate, String IDSmr) {
        this.Account = Account;
        this.Currency = Currency;
        this.PosDate = PosDate;
        this.IDSmr = IDSmr;
    }

    @Column(name = "acc")
    public String getAccount() {
        return Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    @Column(name = "cur")
    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String Currency) {
        this.Currency = Currency;
    }

    @Column(name = "dat")
    public LocalDate getPosDate() {
        return PosDate;
    }

    public void setPosDate(LocalDate PosDate) {
        this.PosDate = PosDate;
    }

    @Column(name = "idsmr")
    public String getIDSmr() {
        return IDSmr;
    }

    public void setIDSmr(String IDSmr) {
        this.IDSmr = IDSmr;
    }
    
    @Transient
    public AccountId getAccountId(){
        // @Transient keeps this derived value out of column mapping. A new AccountId is built from
        // the current fields on every call, so changes made through the setters show up in the
        // next result.
        return new AccountId(Account, Currency, IDSmr);
    }
    
    /**
     * Replaces the account, currency and IDSmr through the setters but leaves PosDate as it was.
     */
    public void setAccountId(AccountId acc) {
        setAccount(acc.getAcc());
        setCurrency(acc.getCur());
        setIDSmr(acc.getIDSmr());                
    }    
    
}
