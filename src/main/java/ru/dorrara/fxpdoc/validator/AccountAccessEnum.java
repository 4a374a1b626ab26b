/*
 * Access rights, each tied to the byte code (1 view, 2 debit, 3 credit) that is exchanged with the
 * stored procedure.
 */
package ru.dorrara.fxpdoc.validator;

/**
 * Права доступа
 */
public enum AccountAccessEnum {
    VIEW_ACCESS(1), DEBIT_ACCESS(2), CREDIT_ACCESS(3);

    private final byte plsql;

    private AccountAccessEnum(int plsql) {
        this.plsql = (byte) plsql;
    }

    public byte toPlsql() {
        return plsql;
    }

    /**
     * Null maps to null. A code with no matching constant throws an UnsupportedOperationException
     * naming it.
     */
    public static AccountAccessEnum fromPlsql(Byte val) {
        if (val == null) {
            return null;
        }
        for (AccountAccessEnum aa : values()) {
            if (aa.toPlsql() == val) {
                return aa;
            }
        }
        throw new UnsupportedOperationException(val.toString());
    }
}
