/*
 * Read model of a bank document together with the POT row that its iBnkPortionID points to, filled
 * by a named native SQL query rather than by a table mapping. The query joins POT to BNK where
 * iPotID equals iBnkPortionID and takes the document id as its single positional parameter. It
 * returns the POT correspondent account, currency, date and portion next to the document's own
 * fields. getSimpleDocInfo produces the same kind of summary as PBnk, from number, date and sum.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Transient;

import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * The query name equals the entity name, so the query is looked up with that fully qualified
 * string; its only parameter is the IBNKID of the wanted document, so only rows of that one
 * document come back.
 */
@Entity(name="ru.dorrara.fxpdoc.settleca.PBnkCurrent")
@NamedNativeQuery(
    name = "ru.dorrara.fxpdoc.settleca.PBnkCurrent",
    query = "SELECT P.IDSmr, P.cPotCorAcc, P.cPotCur, P.dPotDebarkat, P.iPotPortion, B.cBnkDc, B.cBnkState2, B.iBnkType, B.iBnkID, B.cBnkUniqueNum, iBnkDocNum, dBnkDoc, mBnkSum, cBnkAcc904, dBnkTransfer904 " +
    		"FROM POT P " +
    		"JOIN BNK B ON (P.iPotID = B.iBnkPortionID) " +
    		"WHERE iBnkID = ?"
)

public class PBnkCurrent implements IPojoSimpleDocInfo, Serializable{

	private static final long serialVersionUID = 10092021135246L;
	
	/**
	 * Field names are upper case like the column names in the query; the unqualified columns
	 * iBnkDocNum, dBnkDoc, mBnkSum, cBnkAcc904 and dBnkTransfer904 resolve against whichever of
	 * POT or BNK holds them.
	 */
	private String IDSMR;
	private String CPOTCORACC;
	private String CBNKACC904;
	private String CPOTCUR;
	private LocalDate DPOTDEBARKAT;
	private LocalDate DBNKDOC;
	private LocalDate DBNKTRANSFER904;
	private Long IPOTPORTION;
	private Long IBNKDOCNUM;
	private String CBNKDC;
	private String CBNKSTATE2;
	private Long IBNKTYPE;
	private Long IBNKID;
	private String CBNKUNIQUENUM;
	private BigDecimal MBNKSUM;

    @Column(name = "CPOTCORACC", length = 25)
    public String getCPOTCORACC() {
        return CPOTCORACC;
    }

    public void setCPOTCORACC(String val) {
        CPOTCORACC = val;
    }

    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR() {
        return IDSMR;
    }

    public void setIDSMR(String val) {
        this.IDSMR = val;
    }

    @Column(name = "CPOTCUR", nullable = false, length = 3)
    public String getCPOTCUR() {
        return CPOTCUR;
    }

    public void setCPOTCUR(String val) {
        this.CPOTCUR = val;
    }

    @Column(name = "DPOTDEBARKAT", nullable = false)
    public LocalDate getDPOTDEBARKAT() {
        return DPOTDEBARKAT;
    }

    public void setDPOTDEBARKAT(LocalDate val) {
        this.DPOTDEBARKAT = val;
    }

    @Column(name = "IPOTPORTION", nullable = false, length = 6)
    public Long getIPOTPORTION() {
        return IPOTPORTION;
    }

    public void setIPOTPORTION(Long val) {
        this.IPOTPORTION = val;
    }

    @Column(name = "CBNKDC", nullable = false, length = 1)
    public String getCBNKDC() {
        return CBNKDC;
    }

    public void setCBNKDC(String val) {
        this.CBNKDC = val;
    }

    @Column(name = "CBNKSTATE2", length = 1)
    public String getCBNKSTATE2() {
        return CBNKSTATE2;
    }

    public void setCBNKSTATE2(String val) {
        this.CBNKSTATE2 = val;
    }

    @Column(name = "IBNKTYPE", nullable = false, length = 3)
    public Long getIBNKTYPE() {
        return IBNKTYPE;
    }

    public void setIBNKTYPE(Long val) {
        this.IBNKTYPE = val;
    }

    /**
     * IBNKID serves as the identity, so two results for the same document id are one entity within
     * a persistence context.
     */
    @Id
    @Column(name = "IBNKID", nullable = false, length = 12)
    public Long getIBNKID() {
        return IBNKID;
    }

    public void setIBNKID(Long val) {
        this.IBNKID = val;
    }

    @Column(name = "CBNKUNIQUENUM", length = 30)
    public String getCBNKUNIQUENUM() {
        return CBNKUNIQUENUM;
    }

    public void setCBNKUNIQUENUM(String val) {
        this.CBNKUNIQUENUM = val;
    }

    @Column(name = "CBNKACC904", length = 30)
    public String getCBNKACC904() {
        return CBNKACC904;
    }

    public void setCBNKACC904(String val) {
        this.CBNKACC904 = val;
    }

    @Column(name = "IBNKDOCNUM", length = 7, updatable = false)
    public Long getIBNKDOCNUM() {
        return IBNKDOCNUM;
    }

    public void setIBNKDOCNUM(Long val) {
        this.IBNKDOCNUM = val;
    }

    @Column(name = "MBNKSUM", nullable = false, length = 18, updatable = false)
    public BigDecimal getMBNKSUM() {
        return MBNKSUM;
    }

    public void setMBNKSUM(BigDecimal val) {
        this.MBNKSUM = val;
    }

    @Column(name = "DBNKDOC", updatable = false)
    public LocalDate getDBNKDOC() {
        return DBNKDOC;
    }

    public void setDBNKDOC(LocalDate val) {
        this.DBNKDOC = val;
    }

    @Column(name = "DBNKTRANSFER904", updatable = false)
    public LocalDate getDBNKTRANSFER904() {
        return DBNKTRANSFER904;
    }

    public void setDBNKTRANSFER904(LocalDate val) {
        this.DBNKTRANSFER904 = val;
    }

	@Transient
	@Override
	public String getSimpleDocInfo(){
		// Reads the fields directly instead of through the getters; for the same number, date and
		// sum the text matches PBnk.getSimpleDocInfo.
		return PDocUtl.getSimpleDocInfo(IBNKDOCNUM, DBNKDOC, MBNKSUM);
	}

}
