package ru.dorrara.bicomp.tablecolumn;

/**
 * A column of account numbers. It names, besides its own property, the properties of the row
 * that hold the account's currency ({@code fieldNameCur}) and its branch ({@code fieldNameIdSmr}),
 * so that the account of a row is known in full (e.g. for the account menu of the table).
 */
public class JInvTableColumnAccountNum<S, T> extends JInvTableColumnBiComp<S, T> {

    /**
     * Each holds the name of a row property, not a value. It stays null until the view sets it.
     */
    private String fieldNameCur;
    private String fieldNameIdSmr;

    /** The property of the account's currency. */
    public String getFieldNameCur() {
        return fieldNameCur;
    }

    public void setFieldNameCur(String fieldNameCur) {
        this.fieldNameCur = fieldNameCur;
    }

    /** The property of the account's branch. */
    public String getFieldNameIdSmr() {
        return fieldNameIdSmr;
    }

    public void setFieldNameIdSmr(String fieldNameIdSmr) {
        this.fieldNameIdSmr = fieldNameIdSmr;
    }
}
