/*
 * Holds one conversion order as a persistence entity, with the mapping annotations on the getters.
 * TOP is the identifier and also feeds two derived values, getTrnType and getBvb, through the
 * static converters at the end of the class. The converters sort the same group of TOP codes (20,
 * 32, 33, 35, 36, 37) in different ways: into a transaction code, a one-character chapter code, or
 * a position number. Customer attributes, the cash recipient and the attribute and category lists
 * are mapped as relations, and all other members are plain columns.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.db.entity.ProxyFor;
import ru.dorrara.fxpdoc.control.PCustomerAttr;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;

@Entity(name = "ru.dorrara.fxpdoc.conv_b_i.PTrnEntity")
public class PConvEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long TOP;
    private Long SOP;
    private Long BAT_NUM;
    private Long DOC_NUM;
    /**
     * Of the three dates, only DATE_REG is mapped with nullable = false. DATE_DOC and DATE_VAL may
     * stay null.
     */
    private LocalDate DATE_DOC, DATE_REG, DATE_VAL;
    private String ACC_DEB, ACC_SALE;
    private String CUR_DEB; // валюта дебета
    private String ACC_DEB_INNO;
    /**
     * ACC_CRED must not be null. ACC_BUY and ACC_CRED2 carry no such constraint, and neither do
     * CUR_CRED2 and SUMMA_CRED2, which go with ACC_CRED2.
     */
    private String ACC_CRED, ACC_BUY, ACC_CRED2;
    private String CUR_CRED, CUR_CRED2;
    private String ACC_CRED_INNO;

    private BigDecimal SUMMA_DEB, SUMMA_CRED, SUMMA_CRED2;
    private String VO, NPL;
    private String ACC_DEB_NAME, ACC_CRED_NAME;
    private String CASH_SYMBOL;

    private Long ANNEX_LEAF;
    private Long ANNEX_DOC;
    private String CASHER;
    private Integer CRS_TYPE;
    private BigDecimal RATE_REAL;

    private PCustomerAttr CustomerAttr;
    private PExternCorrespondent CASH_REC;
    private String CASH_REC_OKATO;

    private List<PTrnAttr> TrnAttr;
    private List<Pcg> CatGrp;
    private Long ICALLBACK;

    @Column(name = "ANNEX_LEAF")
    public Long getANNEX_LEAF() {
        return ANNEX_LEAF;
    }

    public void setANNEX_LEAF(Long ANNEX_LEAF) {
        this.ANNEX_LEAF = ANNEX_LEAF;
    }

    @Column(name = "ANNEX_DOC")
    public Long getANNEX_DOC() {
        return ANNEX_DOC;
    }

    public void setANNEX_DOC(Long ANNEX_DOC) {
        this.ANNEX_DOC = ANNEX_DOC;
    }

    @Column(name = "ACC_DEB_NAME")
    public String getACC_DEB_NAME() {
        return ACC_DEB_NAME;
    }

    public void setACC_DEB_NAME(String ACC_DEB_NAME) {
        this.ACC_DEB_NAME = ACC_DEB_NAME;
    }

    @Column(name = "ACC_CRED_NAME")
    public String getACC_CRED_NAME() {
        return ACC_CRED_NAME;
    }

    public void setACC_CRED_NAME(String ACC_CRED_NAME) {
        this.ACC_CRED_NAME = ACC_CRED_NAME;
    }

    @Column(name = "ACC_CRED_INNO")
    public String getACC_CRED_INNO() {
        return ACC_CRED_INNO;
    }

    public void setACC_CRED_INNO(String ACC_CRED_INNO) {
        this.ACC_CRED_INNO = ACC_CRED_INNO;
    }

    @Column(name = "ACC_DEB_INNO")
    public String getACC_DEB_INNO() {
        return ACC_DEB_INNO;
    }

    public void setACC_DEB_INNO(String ACC_DEB_INNO) {
        this.ACC_DEB_INNO = ACC_DEB_INNO;
    }

    /**
     * TOP is the primary key and may not be null. Changing it also changes what getTrnType and
     * getBvb return, because both compute from getTOP on every call.
     */
    @Id
    @Column(name = "TOP", nullable = false, length = 3)
    public Long getTOP() {
        return TOP;
    }

    public void setTOP(Long val) {
        this.TOP = val;
    }

    /**
     * Transient, so it has no column of its own. It passes TOP through convertConvTopToTrn: TOP 33
     * gives 20, TOP 37 gives 35, and TOP 36 gives 36.
     */
    @Transient
    @ProxyFor(columnName = "TOP")
    public Long getTrnType() {
        return convertConvTopToTrn(getTOP());
    }

    /**
     * Transient, computed from TOP by convertConvTopToBvb. TOP 32 gives CHAPTER_B, and TOP 21
     * gives null.
     */
    @Transient
    @ProxyFor(columnName = "TOP")
    public String getBvb() {
        return convertConvTopToBvb(getTOP());
    }

    @Column(name = "SOP", length = 3)
    public Long getSOP() {
        return SOP;
    }

    public void setSOP(Long val) {
        this.SOP = val;
    }

    @Column(name = "BAT_NUM", length = 4)
    public Long getBAT_NUM() {
        return BAT_NUM;
    }

    public void setBAT_NUM(Long val) {
        this.BAT_NUM = val;
    }

    @Column(name = "DOC_NUM", length = 16)
    public Long getDOC_NUM() {
        return DOC_NUM;
    }

    public void setDOC_NUM(Long val) {
        this.DOC_NUM = val;
    }

    @Column(name = "DATE_DOC")
    public LocalDate getDATE_DOC() {
        return DATE_DOC;
    }

    public void setDATE_DOC(LocalDate val) {
        this.DATE_DOC = val;
    }

    @Column(name = "DATE_REG", nullable = false)
    public LocalDate getDATE_REG() {
        return DATE_REG;
    }

    public void setDATE_REG(LocalDate val) {
        this.DATE_REG = val;
    }

    @Column(name = "DATE_VAL")
    public LocalDate getDATE_VAL() {
        return DATE_VAL;
    }

    public void setDATE_VAL(LocalDate val) {
        this.DATE_VAL = val;
    }

    @Column(name = "CUR_DEB", nullable = false, length = 3)
    public String getCUR_DEB() {
        return CUR_DEB;
    }

    public void setCUR_DEB(String val) {
        this.CUR_DEB = val;
    }

    @Column(name = "CUR_CRED", nullable = false, length = 3)
    public String getCUR_CRED() {
        return CUR_CRED;
    }

    public void setCUR_CRED(String val) {
        this.CUR_CRED = val;
    }

    @Column(name = "CUR_CRED2", length = 3)
    public String getCUR_CRED2() {
        return CUR_CRED2;
    }

    public void setCUR_CRED2(String val) {
        this.CUR_CRED2 = val;
    }

    @Column(name = "ACC_DEB", nullable = false, length = 25)
    public String getACC_DEB() {
        return ACC_DEB;
    }

    public void setACC_DEB(String val) {
        this.ACC_DEB = val;
    }

    @Column(name = "ACC_SALE", length = 25)
    public String getACC_SALE() {
        return ACC_SALE;
    }

    public void setACC_SALE(String val) {
        this.ACC_SALE = val;
    }

    @Column(name = "SUMMA_DEB")
    public BigDecimal getSUMMA_DEB() {
        return SUMMA_DEB;
    }

    public void setSUMMA_DEB(BigDecimal val) {
        this.SUMMA_DEB = val;
    }

    @Column(name = "SUMMA_CRED")
    public BigDecimal getSUMMA_CRED() {
        return SUMMA_CRED;
    }

    public void setSUMMA_CRED(BigDecimal val) {
        this.SUMMA_CRED = val;
    }

    @Column(name = "SUMMA_CRED2")
    public BigDecimal getSUMMA_CRED2() {
        return SUMMA_CRED2;
    }

    public void setSUMMA_CRED2(BigDecimal val) {
        this.SUMMA_CRED2 = val;
    }

    @Column(name = "ACC_CRED", nullable = false, length = 25)
    public String getACC_CRED() {
        return ACC_CRED;
    }

    public void setACC_CRED(String val) {
        this.ACC_CRED = val;
    }

    @Column(name = "ACC_CRED2", length = 25)
    public String getACC_CRED2() {
        return ACC_CRED2;
    }

    public void setACC_CRED2(String val) {
        this.ACC_CRED2 = val;
    }

    @Column(name = "ACC_BUY", length = 25)
    public String getACC_BUY() {
        return ACC_BUY;
    }

    public void setACC_BUY(String val) {
        this.ACC_BUY = val;
    }

    @Column(name = "VO", length = 2)
    public String getVO() {
        return VO;
    }

    public void setVO(String val) {
        this.VO = val;
    }

    @Column(name = "NPL", length = 1024)
    public String getNPL() {
        return NPL;
    }

    public void setNPL(String val) {
        this.NPL = val;
    }

    @Column(name = "CASH_SYMBOL", length = 2)
    public String getCASH_SYMBOL() {
        return CASH_SYMBOL;
    }

    public void setCASH_SYMBOL(String val) {
        this.CASH_SYMBOL = val;
    }

    @Column(name = "CASHER", length = 30)
    public String getCASHER() {
        return CASHER;
    }

    public void setCASHER(String val) {
        this.CASHER = val;
    }

    @Column(name = "CRS_TYPE")
    public Integer getCRS_TYPE() {
        return CRS_TYPE;
    }

    public void setCRS_TYPE(Integer val) {
        this.CRS_TYPE = val;
    }

    @Column(name = "RATE_REAL", length = 3)
    public BigDecimal getRATE_REAL() {
        return RATE_REAL;
    }

    public void setRATE_REAL(BigDecimal val) {
        this.RATE_REAL = val;
    }

    @OneToOne
    @Column(name = "CustomerAttr")
    public PCustomerAttr getCustomerAttr() {
        return CustomerAttr;
    }

    public void setCustomerAttr(PCustomerAttr CustomerAttr) {
        this.CustomerAttr = CustomerAttr;
    }

    /**
     * The accessor is named getCashRec, not getCASH_REC. Under property access that name is what
     * the mapping follows, and the column is still set to CASH_REC.
     */
    @OneToOne
    @Column(name = "CASH_REC")
    public PExternCorrespondent getCashRec() {
        return CASH_REC;
    }

    public void setCashRec(PExternCorrespondent val) {
        this.CASH_REC = val;
    }

    @Column(name = "CASH_REC_OKATO", length = 11)
    public String getCASH_REC_OKATO() {
        return CASH_REC_OKATO;
    }

    public void setCASH_REC_OKATO(String CASH_REC_OKATO) {
        this.CASH_REC_OKATO = CASH_REC_OKATO;
    }

    @OneToMany(targetEntity = PTrnAttr.class)
    @Column(name = "TrnAttr")
    public List<PTrnAttr> getTrnAttr() {
        return TrnAttr;
    }

    public void setTrnAttr(List<PTrnAttr> TrnAttr) {
        this.TrnAttr = TrnAttr;
    }

    @OneToMany(targetEntity = Pcg.class)
    @Column(name = "CatGrp")
    public List<Pcg> getCatGrp() {
        return CatGrp;
    }

    public void setCatGrp(List<Pcg> CatGrp) {
        this.CatGrp = CatGrp;
    }

    @Column(name = "ICALLBACK")
    public Long getICALLBACK() {
        return ICALLBACK;
    }

    public void setICALLBACK(Long ICALLBACK) {
        this.ICALLBACK = ICALLBACK;
    }

    //////////////////////////////////////////////////////////////////
    //static методы-конвертеры для вычисления всяких отдельных мелких параметров
    //////////////////////////////////////////////////////////////////

    public static Long convertConvTopToTrn(Long type) {
        // Folds 32 and 33 into 20, and 37 into 35. Any other value is returned as given, null
        // included.
        if (type != null) {
            // The switch compares type.intValue(), so only the low 32 bits of the Long are matched
            // against the cases.
            switch (type.intValue()) {
                case 32:
                case 33:
                    return 20L;
                case 37:
                    return 35L;
            }
        }
        return type;
    }

    /**
     * Gives a one-character code for each known TOP. 20, 32 and 33 share CHAPTER_B, while 35, 36
     * and 37 each get their own letter. Unknown codes and null give null. Because 33 maps to 20
     * and both map to CHAPTER_B, a TOP and its convertConvTopToTrn result agree here for that
     * group. That is not the case for 37, whose letter differs from that of 35.
     */
    public static String convertConvTopToBvb(Long type) {
        if (type != null) {
            switch (type.intValue()) {
                case 20:
                case 32:
                case 33:
                    return CHAPTER_B;
                case 35:
                    return "\u0412";
                case 36:
                    return "\u0421";
                case 37:
                    return "\u0422";
            }
        }
        return null;
    }

    public final static String CHAPTER_B = "\u0411";
    //преобразование кода операции в порядковый номер
    public static String convertConvTypeToTopNum(Long type) {
        // Numbers the same groups as convertConvTopToBvb, in the same order: 20, 32 and 33 give
        // "0", 35 gives "1", 36 gives "2" and 37 gives "3". Any other value, and null, gives null.
        if (type != null) {
            switch (type.intValue()) {
                case 20:
                case 32:
                case 33:
                    return "0";
                case 35:
                    return "1";
                case 36:
                    return "2";
                case 37:
                    return "3";
            }
        }
        return null;
    }

}
