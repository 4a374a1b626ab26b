/*
 * Exposes a set of processing settings as one JPA entity, with one property per setting and the
 * mapping annotations placed on the getters. Each getter pairs a @Column mapping with a
 * @Preference declaration giving the preference name and, where present, a scope type, a default
 * value or an SQL macro. Most properties are String flags whose declared defaults are "Y" or "N";
 * one is a BigDecimal amount and one a LocalDate. Getters and setters only read and write the
 * backing field, so nothing in this class checks or converts values.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;


/**
 * Преференсы на состояние обработки транзакции<br>
 */

@SuppressWarnings("serial")
@Entity(name = "ru.dorrara.fxpdoc.cdcc.PPrefs")
public class PPrefs  implements Serializable {
    /**
     * Fixed serialization version, so changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException; every field type used here (String, BigDecimal,
     * LocalDate) is itself Serializable.
     */
    private static final long serialVersionUID = 31052019101604L;

    private String CDCC_AUTO_REFRESH;  // "Автоматическое обновление ПОС по транзакции" 
    private String CDCC_CHECK_TRN;  // "Проверка 'залезания' за контрсчета" 
    private String CDCC_PRNNTRM;
    private String CDCC_REVAL_NO_HOLES;
    private String CDCC_SMR_OVERDRAFT;
    private String EOD_DEFERRED_DYNAMIC_ACT; // Отложенные действия
    
	private String EOD_OVERDRAFT_LEND_ON_DEBT;
	private String EOD_OVERDRAFT_LIM_LOWER_REST;
    private String EOD_OVERDRAFT_SKIP_CARD2;
	private String EOD_OVERDRAFT_SKIP_PRTBLK;
	private String EOD_OVERDRAFT_SKIP_PRTBLK_D;
	private String EOD_OVERDRAFT_USE_CARDSUM_PAY_ONLY;
	private String EOD_OVERDRAFT_USE_HISTORY_SUM;
	private String EOD_OVERDRAFT_USE_SUM_A;
	private String EOD_OVERDRAFT_USE_SUM_B;
	private String EOD_OVERDRAFT_USE_SUM_PAY_ONLY;
	private String EOD_OVERDRAFT_USE_TURNOVER;
	private String EOD_PROCESS_OVERDRAFT_INT;
	private String EOD_PROCESS_OVERDRAFT_LIMIT;
	private String EOD_PROCESS_OVERDRAFT_LIM_AFTERLASTLEND;
	private String EOD_PROCESS_OVERDRAFT_LIM_HERETHERE;

    /**
     * The reserve group mixes types: String flags, a BigDecimal amount in EOD_RESERVE_SEPARATE_SUM
     * and a LocalDate in RESERVE_LAST_DAY.
     */
    private String EOD_RESERVE_PRTFCATQTY_IGNORE;
	private String EOD_RESERVE_HISTORY_LOG;
	private BigDecimal EOD_RESERVE_SEPARATE_SUM;
	private String EOD_RESERVE_SKIP_LAZY_CUR;
	private String EOD_RESERVE_SUM_EQ;
	private String EOD_RESERVE_WORK_DAY;
	private String IDOC_RESERVE_IFRS_MAKE_IFRS;
	private LocalDate RESERVE_LAST_DAY;
	private String EOD_RESERVE_CAT_QTY_SOURCE;
    
    /**
     * Public no-argument constructor, which JPA requires in order to instantiate the entity when
     * loading it.
     */
    public PPrefs() {super();}

    @Id
    @Preference(dbName="CDCC_AUTO_REFRESH")
    @Column(name = "CDCC_AUTO_REFRESH")
    public String getCDCC_AUTO_REFRESH() {return CDCC_AUTO_REFRESH;}
    public void setCDCC_AUTO_REFRESH(String val) {CDCC_AUTO_REFRESH = val;}
    
    /**
     * One of only three flags with a declared default of "Y"; the other two are
     * EOD_OVERDRAFT_USE_SUM_B and EOD_PROCESS_OVERDRAFT_LIM_AFTERLASTLEND.
     */
    @Preference(dbName="CDCC_CHECK_TRN", defaultValue = "Y")
    @Column(name = "CDCC_CHECK_TRN")
    public String getCDCC_CHECK_TRN() {return CDCC_CHECK_TRN;}
    public void setCDCC_CHECK_TRN(String val) {CDCC_CHECK_TRN = val;}

    @Preference(dbName="CDCC_PRNNTRM", defaultValue = "N")
    @Column(name = "CDCC_PRNNTRM")
    public String getCDCC_PRNNTRM() {return CDCC_PRNNTRM;}
    public void setCDCC_PRNNTRM(String val) {CDCC_PRNNTRM = val;}

    @Preference(dbName="CDCC_REVAL_NO_HOLES", defaultValue = "N")
    @Column(name = "CDCC_REVAL_NO_HOLES")
	public String getCDCC_REVAL_NO_HOLES() {return CDCC_REVAL_NO_HOLES;}
	/**
	 * Setters store the value exactly as given, null or any other string included, without
	 * checking it against the declared default.
	 */
	public void setCDCC_REVAL_NO_HOLES(String val) {this.CDCC_REVAL_NO_HOLES = val;}

    @Preference(dbName="CDCC_SMR_OVERDRAFT", defaultValue = "N")
    @Column(name = "CDCC_SMR_OVERDRAFT")
	public String getCDCC_SMR_OVERDRAFT() {return CDCC_SMR_OVERDRAFT;}
	public void setCDCC_SMR_OVERDRAFT(String val) {this.CDCC_SMR_OVERDRAFT = val;}

    /**
     * Declares neither a type nor a default value, like the identifier property above.
     */
    @Preference(dbName="EOD_DEFERRED_DYNAMIC_ACT")
    @Column(name = "EOD_DEFERRED_DYNAMIC_ACT")
    public String getEOD_DEFERRED_DYNAMIC_ACT() {return EOD_DEFERRED_DYNAMIC_ACT;}
    public void setEOD_DEFERRED_DYNAMIC_ACT(String val) {EOD_DEFERRED_DYNAMIC_ACT = val;}

    /**
     * In this and every later preference except IDOC_RESERVE_IFRS_MAKE_IFRS, the dbName and the
     * column name are the same string, so renaming one means renaming the other to keep them
     * matched.
     */
    @Preference(dbName="EOD_OVERDRAFT_LEND_ON_DEBT", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_OVERDRAFT_LEND_ON_DEBT")
	public String getEOD_OVERDRAFT_LEND_ON_DEBT() {return EOD_OVERDRAFT_LEND_ON_DEBT;}
	public void setEOD_OVERDRAFT_LEND_ON_DEBT(String val) {EOD_OVERDRAFT_LEND_ON_DEBT = val;}

    @Preference(dbName="EOD_OVERDRAFT_LIM_LOWER_REST", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_OVERDRAFT_LIM_LOWER_REST")
	public String getEOD_OVERDRAFT_LIM_LOWER_REST() {return EOD_OVERDRAFT_LIM_LOWER_REST;}
	public void setEOD_OVERDRAFT_LIM_LOWER_REST(String val) {EOD_OVERDRAFT_LIM_LOWER_REST = val;}

    @Preference(dbName="EOD_OVERDRAFT_SKIP_CARD2", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_OVERDRAFT_SKIP_CARD2")
	public String getEOD_OVERDRAFT_SKIP_CARD2() {return EOD_OVERDRAFT_SKIP_CARD2;}
	public void setEOD_OVERDRAFT_SKIP_CARD2(String val) {EOD_OVERDRAFT_SKIP_CARD2 = val;}

    @Preference(dbName="EOD_OVERDRAFT_SKIP_PRTBLK", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_OVERDRAFT_SKIP_PRTBLK")
	public String getEOD_OVERDRAFT_SKIP_PRTBLK() {return EOD_OVERDRAFT_SKIP_PRTBLK;}
	public void setEOD_OVERDRAFT_SKIP_PRTBLK(String val) {EOD_OVERDRAFT_SKIP_PRTBLK = val;}

    @Preference(dbName="EOD_OVERDRAFT_SKIP_PRTBLK_D", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_OVERDRAFT_SKIP_PRTBLK_D")
	public String getEOD_OVERDRAFT_SKIP_PRTBLK_D() {return EOD_OVERDRAFT_SKIP_PRTBLK_D;}
	public void setEOD_OVERDRAFT_SKIP_PRTBLK_D(String val) {EOD_OVERDRAFT_SKIP_PRTBLK_D = val;}

    @Preference(dbName="EOD_OVERDRAFT_USE_CARDSUM_PAY_ONLY", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_OVERDRAFT_USE_CARDSUM_PAY_ONLY")
	public String getEOD_OVERDRAFT_USE_CARDSUM_PAY_ONLY() {return EOD_OVERDRAFT_USE_CARDSUM_PAY_ONLY;}
	public void setEOD_OVERDRAFT_USE_CARDSUM_PAY_ONLY(String val) {EOD_OVERDRAFT_USE_CARDSUM_PAY_ONLY = val;}

    @Preference(dbName="EOD_OVERDRAFT_USE_HISTORY_SUM", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_OVERDRAFT_USE_HISTORY_SUM")
	public String getEOD_OVERDRAFT_USE_HISTORY_SUM() {return EOD_OVERDRAFT_USE_HISTORY_SUM;}
	public void setEOD_OVERDRAFT_USE_HISTORY_SUM(String val) {EOD_OVERDRAFT_USE_HISTORY_SUM = val;}

    @Preference(dbName="EOD_OVERDRAFT_USE_SUM_A", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_OVERDRAFT_USE_SUM_A")
	public String getEOD_OVERDRAFT_USE_SUM_A() {return EOD_OVERDRAFT_USE_SUM_A;}
	public void setEOD_OVERDRAFT_USE_SUM_A(String val) {EOD_OVERDRAFT_USE_SUM_A = val;}

    /**
     * Declared default is "Y", unlike the neighbouring EOD_OVERDRAFT_USE_SUM_A and
     * EOD_OVERDRAFT_USE_SUM_PAY_ONLY flags, which default to "N".
     */
    @Preference(dbName="EOD_OVERDRAFT_USE_SUM_B", type = PreferenceType.GLOBAL, defaultValue = "Y")
    @Column(name = "EOD_OVERDRAFT_USE_SUM_B")
	public String getEOD_OVERDRAFT_USE_SUM_B() {return EOD_OVERDRAFT_USE_SUM_B;}
	public void setEOD_OVERDRAFT_USE_SUM_B(String val) {EOD_OVERDRAFT_USE_SUM_B = val;}

    @Preference(dbName="EOD_OVERDRAFT_USE_SUM_PAY_ONLY", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_OVERDRAFT_USE_SUM_PAY_ONLY")
	public String getEOD_OVERDRAFT_USE_SUM_PAY_ONLY() {return EOD_OVERDRAFT_USE_SUM_PAY_ONLY;}
	public void setEOD_OVERDRAFT_USE_SUM_PAY_ONLY(String val) {EOD_OVERDRAFT_USE_SUM_PAY_ONLY = val;}

    @Preference(dbName="EOD_OVERDRAFT_USE_TURNOVER", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_OVERDRAFT_USE_TURNOVER")
	public String getEOD_OVERDRAFT_USE_TURNOVER() {return EOD_OVERDRAFT_USE_TURNOVER;}
	public void setEOD_OVERDRAFT_USE_TURNOVER(String val) {EOD_OVERDRAFT_USE_TURNOVER = val;}

    @Preference(dbName="EOD_PROCESS_OVERDRAFT_INT", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_PROCESS_OVERDRAFT_INT")
	public String getEOD_PROCESS_OVERDRAFT_INT() {return EOD_PROCESS_OVERDRAFT_INT;}
	public void setEOD_PROCESS_OVERDRAFT_INT(String val) {EOD_PROCESS_OVERDRAFT_INT = val;}

    @Preference(dbName="EOD_PROCESS_OVERDRAFT_LIMIT", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_PROCESS_OVERDRAFT_LIMIT")
	public String getEOD_PROCESS_OVERDRAFT_LIMIT() {return EOD_PROCESS_OVERDRAFT_LIMIT;}
	public void setEOD_PROCESS_OVERDRAFT_LIMIT(String val) {EOD_PROCESS_OVERDRAFT_LIMIT = val;}

    /**
     * Declared default is "Y", while the other EOD_PROCESS_OVERDRAFT flags default to "N".
     */
    @Preference(dbName="EOD_PROCESS_OVERDRAFT_LIM_AFTERLASTLEND", type = PreferenceType.GLOBAL, defaultValue = "Y")
    @Column(name = "EOD_PROCESS_OVERDRAFT_LIM_AFTERLASTLEND")
	public String getEOD_PROCESS_OVERDRAFT_LIM_AFTERLASTLEND() {return EOD_PROCESS_OVERDRAFT_LIM_AFTERLASTLEND;}
	public void setEOD_PROCESS_OVERDRAFT_LIM_AFTERLASTLEND(String val) {EOD_PROCESS_OVERDRAFT_LIM_AFTERLASTLEND = val;}

    @Preference(dbName="EOD_PROCESS_OVERDRAFT_LIM_HERETHERE", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_PROCESS_OVERDRAFT_LIM_HERETHERE")
	public String getEOD_PROCESS_OVERDRAFT_LIM_HERETHERE() {return EOD_PROCESS_OVERDRAFT_LIM_HERETHERE;}
	public void setEOD_PROCESS_OVERDRAFT_LIM_HERETHERE(String val) {EOD_PROCESS_OVERDRAFT_LIM_HERETHERE = val;}

    @Preference(dbName="EOD_RESERVE_PRTFCATQTY_IGNORE", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_RESERVE_PRTFCATQTY_IGNORE")
	public String getEOD_RESERVE_PRTFCATQTY_IGNORE() {return EOD_RESERVE_PRTFCATQTY_IGNORE;}
	public void setEOD_RESERVE_PRTFCATQTY_IGNORE(String val) { EOD_RESERVE_PRTFCATQTY_IGNORE = val;}

    @Preference(dbName="EOD_RESERVE_HISTORY_LOG", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_RESERVE_HISTORY_LOG")
	public String getEOD_RESERVE_HISTORY_LOG() {return EOD_RESERVE_HISTORY_LOG;}
	public void setEOD_RESERVE_HISTORY_LOG(String val) {EOD_RESERVE_HISTORY_LOG = val;}

    /**
     * This is the only GLOBAL preference here with no declared default, so the field starts as
     * null. It maps to BigDecimal, which keeps the decimal scale of an amount without
     * floating-point rounding.
     */
    @Preference(dbName="EOD_RESERVE_SEPARATE_SUM", type = PreferenceType.GLOBAL)
    @Column(name = "EOD_RESERVE_SEPARATE_SUM")
	public BigDecimal getEOD_RESERVE_SEPARATE_SUM() {return EOD_RESERVE_SEPARATE_SUM;}
	public void setEOD_RESERVE_SEPARATE_SUM(BigDecimal val) {EOD_RESERVE_SEPARATE_SUM = val;}

    @Preference(dbName="EOD_RESERVE_SKIP_LAZY_CUR", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_RESERVE_SKIP_LAZY_CUR")
	public String getEOD_RESERVE_SKIP_LAZY_CUR() {return EOD_RESERVE_SKIP_LAZY_CUR;}
	public void setEOD_RESERVE_SKIP_LAZY_CUR(String val) {EOD_RESERVE_SKIP_LAZY_CUR = val;}

    @Preference(dbName="EOD_RESERVE_SUM_EQ", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_RESERVE_SUM_EQ")
	public String getEOD_RESERVE_SUM_EQ() {return EOD_RESERVE_SUM_EQ;}
	public void setEOD_RESERVE_SUM_EQ(String val) {EOD_RESERVE_SUM_EQ = val;}

    @Preference(dbName="EOD_RESERVE_WORK_DAY", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "EOD_RESERVE_WORK_DAY")
	public String getEOD_RESERVE_WORK_DAY() {return EOD_RESERVE_WORK_DAY;}
	public void setEOD_RESERVE_WORK_DAY(String val) {EOD_RESERVE_WORK_DAY = val;}

    /**
     * The preference name contains a dot (IDOC_RESERVE_IFRS.MAKE_IFRS), while the column and
     * property use an underscore in its place because a Java identifier cannot contain a dot. The
     * two names therefore have to be kept in step by hand.
     */
    @Preference(dbName="IDOC_RESERVE_IFRS.MAKE_IFRS", type = PreferenceType.GLOBAL, defaultValue = "N")
    @Column(name = "IDOC_RESERVE_IFRS_MAKE_IFRS")
	public String getIDOC_RESERVE_IFRS_MAKE_IFRS() {return IDOC_RESERVE_IFRS_MAKE_IFRS;}
	public void setIDOC_RESERVE_IFRS_MAKE_IFRS(String val) {IDOC_RESERVE_IFRS_MAKE_IFRS = val;}

    /**
     * This is the only MACRO preference and it declares no default. Its macroGetter is an SQL
     * expression that takes EOD_BATCH.GET_EOD_DATE(), passes it to IDOC_RESERVE.LastDay and
     * formats the result with TO_CHAR as DD.MM.YYYY text, whereas the mapped property is a
     * LocalDate.
     */
    @Preference(dbName="RESERVE_LAST_DAY", type = PreferenceType.MACRO, macroGetter = "TO_CHAR (IDOC_RESERVE.LastDay (EOD_BATCH.GET_EOD_DATE ()), 'DD.MM.YYYY')")
    @Column(name = "RESERVE_LAST_DAY")
	public LocalDate getRESERVE_LAST_DAY() {return RESERVE_LAST_DAY;}
	public void setRESERVE_LAST_DAY(LocalDate val) {this.RESERVE_LAST_DAY = val;}

    /**
     * The only declared default here that is neither "Y" nor "N"; the value is the single letter
     * "O".
     */
    @Preference(dbName="EOD_RESERVE_CAT_QTY_SOURCE", type = PreferenceType.GLOBAL, defaultValue = "O")
    @Column(name = "EOD_RESERVE_CAT_QTY_SOURCE")
	public String getEOD_RESERVE_CAT_QTY_SOURCE() {return EOD_RESERVE_CAT_QTY_SOURCE;}
	public void setEOD_RESERVE_CAT_QTY_SOURCE(String val) {EOD_RESERVE_CAT_QTY_SOURCE = val;}



}
