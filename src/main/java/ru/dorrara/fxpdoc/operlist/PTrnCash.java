package ru.dorrara.fxpdoc.operlist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import javax.persistence.Column;

/**
 * Кассовые реквизиты для УИП
 *
 */
public class PTrnCash implements Serializable, SQLData {

    /**
     * Версия
     */
    private static final long serialVersionUID = 1L;

    /**
     * sql name
     */
    public static final String SQL_TYPE_NAME = "T_TRN_CASH";

    /**
     * CashierId или Id операциониста, создающего документ.
     */
    private String cashier;

    /**
     * cashierCred
     */
    private String cashierCred;

    /**
     * codeCred
     */
    private Long codeCred;

    /**
     * docnumCred
     */
    private Long docnumCred;

    /**
     * Получить cashier
     *
     * @return String
     */
    @Column(name = "CCASHIER", length = 30)
    public String getCashier() {
        return cashier;
    }

    /**
     * Установить cashier
     *
     * @param val
     */
    public void setCashier(String val) {
        cashier = val;
    }

    /**
     * Получить cashierCred
     *
     * @return String
     */
    @Column(name = "CCASHIER_CRED", length = 30)
    public String getCashierCred() {
        return cashierCred;
    }

    /**
     * Установить cashierCred
     *
     * @param val
     */
    public void setCashierCred(String val) {
        cashierCred = val;
    }

    /**
     * Получить codeCred
     *
     * @return Long
     */
    @Column(name = "ICODE_CRED")
    public Long getCodeCred() {
        return codeCred;
    }

    /**
     * Установить codeCred
     *
     * @param val
     */
    public void setCodeCred(Long val) {
        codeCred = val;
    }

    /**
     * Получить docnumCred
     *
     * @return Long
     */
    @Column(name = "IDOCNUM_CRED")
    public Long getDocnumCred() {
        return docnumCred;
    }

    /**
     * Установить docnumCred
     *
     * @param val
     */
    public void setDocnumCred(Long val) {
        docnumCred = val;
    }

    @Override
    public String getSQLTypeName() {
        // Must match the database object type name used when this class is mapped as SQLData.
        return SQL_TYPE_NAME;
    }

    @Override
    public void readSQL(SQLInput stream, String typeName) throws SQLException {
        // Attributes are read and written by position, so this order must match the attribute
        // order of T_TRN_CASH and of writeSQL.
        cashier = stream.readString();
        cashierCred = stream.readString();
        // readLong returns 0 for SQL NULL, so a null code comes back as 0 and not as null.
        codeCred = stream.readLong();
        docnumCred = stream.readLong();
    }

    @Override
    public void writeSQL(SQLOutput stream) throws SQLException {
        stream.writeString(cashier);
        stream.writeString(cashierCred);
        // A null codeCred or docnumCred is written as SQL NULL.
        stream.writeBigDecimal(codeCred == null ? null : BigDecimal.valueOf(codeCred));
        stream.writeBigDecimal(docnumCred == null ? null : BigDecimal.valueOf(docnumCred));
    }

}
