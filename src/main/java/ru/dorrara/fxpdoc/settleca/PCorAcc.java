/*
 * Describes one correspondent account row: branch id, account number, currency and name. The rows
 * come from two native lookups that differ only in their source table, XMCA or XMCA_MF.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;

/**
 * Registered under this explicit entity name rather than its own package path, so lookups by
 * entity name must use this exact string.
 */
@Entity(name = "ru.dorrara.fxdebarkat.debarkat.PCorAcc")
@NamedNativeQueries ({
    // Both queries keep only rows in the currency returned by UTIL.Get_Base_Cur and drop rows
    // whose cAccPrizn equals the escaped character. Their selected column names match the mapped
    // properties.
    @NamedNativeQuery (
            name = "RG_CORACCS",
            query = "SELECT IDSmr, cMcaAcc, cMcaCur, cAccName " +
                    "FROM XMCA " +
                    "WHERE cMcaCur = UTIL.Get_Base_Cur () " +
                    "AND cAccPrizn != '\u0417' "
    ),
    @NamedNativeQuery (
            name = "RG_CORACCS_MF",
            query = "SELECT IDSmr, cMcaAcc, cMcaCur, cAccName " +
                    "FROM XMCA_MF " +
                    "WHERE cMcaCur = UTIL.Get_Base_Cur () " +
                    "AND cAccPrizn != '\u0417' "
    )
})
public class PCorAcc implements Serializable {
    private static final long serialVersionUID = 7_032_019_090_806L;

    private String     IDSMR;
    private String    CMCAACC;
    private String    CMCACUR;
    private String   CACCNAME;

    // Constant names are spelled exactly like the two query names, so name() yields a declared
    // query name.
    public static enum QueryNameEnum{
        RG_CORACCS,
        RG_CORACCS_MF
    }

    // IDSMR, CMCAACC and CMCACUR together form the key, so one account number can recur across
    // branches or currencies.
    @Id
    @Column (name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR() {
        return IDSMR;
    }
    public void setIDSMR(String val){
        this.IDSMR = val;
    }

    @Id
    @Column (name = "CMCAACC", nullable = false, length = 25)
    public String getCMCAACC() {
        return CMCAACC;
    }
    public void setCMCAACC(String val){
        this.CMCAACC = val;
    }

    @Id
    @Column (name = "CMCACUR", nullable = false, length = 3)
    public String getCMCACUR() {
        return CMCACUR;
    }
    public void setCMCACUR(String val){
        this.CMCACUR = val;
    }

    @Column (name = "CACCNAME", length = 500)
    public String getCACCNAME() {
        return CACCNAME;
    }
    public void setCACCNAME(String val){
        this.CACCNAME = val;
    }
}
