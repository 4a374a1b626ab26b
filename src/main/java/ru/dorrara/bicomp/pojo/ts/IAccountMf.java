package ru.dorrara.bicomp.pojo.ts;

/**
 * An account as the PL/SQL blocks give it (e.g. a row of the accounts a document may be paid
 * from): number, currency and the branch that keeps it.
 */
public interface IAccountMf {

    String getAcc();

    String getCur();

    /**
     * The branch keeping the account, given as text like the other two values.
     */
    String getIDSmr();
}
