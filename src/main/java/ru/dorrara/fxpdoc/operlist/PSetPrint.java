package ru.dorrara.fxpdoc.operlist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;

/**
 * Класс правил печати реестра операций
 */
@Entity(name = "ru.dorrara.fxpdoc.operlist.POptionsSetPrint")
public class PSetPrint implements Serializable {

  /**
   * Each getter carries a Preference name under OPERLIST.SETPRINT, so print settings are stored
   * per field under these keys. Renaming a getter or its dbName loses settings already saved.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Поле P_TITLE
   */
  private String P_TITLE;
  /**
   * Поле SORT
   */
  private String SORT;
  /**
   * Поле NSTR_BOX
   */
  private String NSTR_BOX;
  /**
   * Поле BATCH_BOX
   */
  private String BATCH_BOX;
  /**
   * Поле DEBACC_BOX
   */
  private String DEBACC_BOX;
  /**
   * Поле DEBSUM_BOX
   */
  private String DEBSUM_BOX;
  /**
   * Поле KREDSUM_BOX
   */
  private String KREDSUM_BOX;
  /**
   * Поле KREDACC_BOX
   */
  private String KREDACC_BOX;
  /**
   * Поле DOCNUM_BOX
   */
  private String DOCNUM_BOX;
  /**
   * Поле REGDATE_BOX
   */
  private String REGDATE_BOX;
  /**
   * Поле EQUAL_BOX
   */
  private String EQUAL_BOX;
  /**
   * Поле DEBNAM_BOX
   */
  private String DEBNAM_BOX;
  /**
   * Поле BIC_BOX
   */
  private String BIC_BOX;
  /**
   * Поле DATE_BOX
   */
  private String DATE_BOX;
  /**
   * Поле VALDATE_BOX
   */
  private String VALDATE_BOX;
  /**
   * Поле DTRAN
   */
  private String DTRAN;
  /**
   * Поле TYPE_BOX
   */
  private String TYPE_BOX;
  /**
   * Поле OPER_BOX
   */
  private String OPER_BOX;
  /**
   * Поле PRINT_PURPOSE
   */
  private String PRINT_PURPOSE;
  /**
   * Поле CREDNAM_BOX
   */
  private String CREDNAM_BOX;
  /**
   * Поле MarkerId
   */
  private Long MarkerId;
  /**
   * Вспомогательное поле, в котором держим строку: order by ...
   */
  private String defaultOrderBy;

  public PSetPrint() {
  }
  // <editor-fold defaultstate="collapsed" desc="Геттеры">

  /**
   * Геттер для поля P_TITLE
   *
   * @return
   */
  @Id
  @Column(name = "P_TITLE")
  @Preference(dbName = "OPERLIST.SETPRINT.P_TITLE")
  public String getP_TITLE() {
    // P_TITLE is the identity column, so two settings rows with the same title collapse into one.
    return P_TITLE;
  }

  /**
   * Геттер для поля SORT
   *
   * @return
   */
  @Column(name = "SORT")
  @Preference(dbName = "OPERLIST.SETPRINT.SORT")
  public String getSORT() {
    // SORT has no declared length, unlike the one-character flag columns that follow.
    return SORT;
  }

  /**
   * Геттер для поля NSTR_BOX
   *
   * @return
   */
  @Column(name = "NSTR_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.NSTR_BOX")
  public String getNSTR_BOX() {
    // The *_BOX fields and the single-character fields DTRAN and PRINT_PURPOSE are length-1
    // strings holding one character each.
    return NSTR_BOX;
  }

  /**
   * Геттер для поля BATCH_BOX
   *
   * @return
   */
  @Column(name = "BATCH_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.BATCH_BOX")
  public String getBATCH_BOX() {
    return BATCH_BOX;
  }

  /**
   * Геттер для поля DEBACC_BOX
   *
   * @return
   */
  @Column(name = "DEBACC_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.DEBACC_BOX")
  public String getDEBACC_BOX() {
    return DEBACC_BOX;
  }

  /**
   * Геттер для поля DEBSUM_BOX
   *
   * @return
   */
  @Column(name = "DEBSUM_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.DEBSUM_BOX")
  public String getDEBSUM_BOX() {
    return DEBSUM_BOX;
  }

  /**
   * Геттер для поля KREDSUM_BOX
   *
   * @return
   */
  @Column(name = "KREDSUM_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.KREDSUM_BOX")
  public String getKREDSUM_BOX() {
    return KREDSUM_BOX;
  }

  /**
   * Геттер для поля KREDACC_BOX
   *
   * @return
   */
  @Column(name = "KREDACC_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.KREDACC_BOX")
  public String getKREDACC_BOX() {
    return KREDACC_BOX;
  }

  /**
   * Геттер для поля DOCNUM_BOX
   *
   * @return
   */
  @Column(name = "DOCNUM_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.DOCNUM_BOX")
  public String getDOCNUM_BOX() {
    return DOCNUM_BOX;
  }

  /**
   * Геттер для поля REGDATE_BOX
   *
   * @return
   */
  @Column(name = "REGDATE_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.REGDATE_BOX")
  public String getREGDATE_BOX() {
    return REGDATE_BOX;
  }

  /**
   * Геттер для поля EQUAL_BOX
   *
   * @return
   */
  @Column(name = "EQUAL_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.EQUAL_BOX")
  public String getEQUAL_BOX() {
    return EQUAL_BOX;
  }

  /**
   * Геттер для поля DEBNAM_BOX
   *
   * @return
   */
  @Column(name = "DEBNAM_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.DEBNAM_BOX")
  public String getDEBNAM_BOX() {
    return DEBNAM_BOX;
  }

  /**
   * Геттер для поля BIC_BOX
   *
   * @return
   */
  @Column(name = "BIC_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.BIC_BOX")
  public String getBIC_BOX() {
    return BIC_BOX;
  }

  /**
   * Геттер для поля DATE_BOX
   *
   * @return
   */
  @Column(name = "DATE_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.DATE_BOX")
  public String getDATE_BOX() {
    return DATE_BOX;
  }

  /**
   * Геттер для поля VALDATE_BOX
   *
   * @return
   */
  @Column(name = "VALDATE_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.VALDATE_BOX")
  public String getVALDATE_BOX() {
    return VALDATE_BOX;
  }

  /**
   * Геттер для поля DTRAN
   *
   * @return
   */
  @Column(name = "DTRAN", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.DTRAN")
  public String getDTRAN() {
    // DTRAN is a one-character flag like the *_BOX fields even though its name lacks the suffix.
    return DTRAN;
  }

  /**
   * Геттер для поля TYPE_BOX
   *
   * @return
   */
  @Column(name = "TYPE_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.TYPE_BOX")
  public String getTYPE_BOX() {
    return TYPE_BOX;
  }

  /**
   * Геттер для поля OPER_BOX
   *
   * @return
   */
  @Column(name = "OPER_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.OPER_BOX")
  public String getOPER_BOX() {
    return OPER_BOX;
  }

  /**
   * Геттер для поля PRINT_PURPOSE
   *
   * @return
   */
  @Column(name = "PRINT_PURPOSE", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.PRINT_PURPOSE")
  public String getPRINT_PURPOSE() {
    return PRINT_PURPOSE;
  }

  /**
   * Геттер для поля CREDNAM_BOX
   *
   * @return
   */
  @Column(name = "CREDNAM_BOX", length = 1)
  @Preference(dbName = "OPERLIST.SETPRINT.CREDNAM_BOX")
  public String getCREDNAM_BOX() {
    return CREDNAM_BOX;
  }

  /**
   * Геттер для поля MarkerId
   *
   * @return
   */
  public Long getMarkerId() {
    // MarkerId has no Column or Preference annotation, so it is neither mapped to a column nor
    // saved as a preference.
    return MarkerId;
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Сеттеры">
  /**
   * Сеттер для поля P_TITLE
   *
   * @param P_TITLE
   */
  public void setP_TITLE(String P_TITLE) {
    this.P_TITLE = P_TITLE;
  }

  /**
   * Сеттер для поля SORT
   *
   * @param SORT
   */
  public void setSORT(String SORT) {
    this.SORT = SORT;
  }

  /**
   * Сеттер для поля NSTR_BOX
   *
   * @param NSTR_BOX
   */
  public void setNSTR_BOX(String NSTR_BOX) {
    this.NSTR_BOX = NSTR_BOX;
  }

  /**
   * Сеттер для поля BATCH_BOX
   *
   * @param BATCH_BOX
   */
  public void setBATCH_BOX(String BATCH_BOX) {
    this.BATCH_BOX = BATCH_BOX;
  }

  /**
   * Сеттер для поля DEBACC_BOX
   *
   * @param DEBACC_BOX
   */
  public void setDEBACC_BOX(String DEBACC_BOX) {
    this.DEBACC_BOX = DEBACC_BOX;
  }

  /**
   * Сеттер для поля DEBSUM_BOX
   *
   * @param DEBSUM_BOX
   */
  public void setDEBSUM_BOX(String DEBSUM_BOX) {
    this.DEBSUM_BOX = DEBSUM_BOX;
  }

  /**
   * Сеттер для поля KREDSUM_BOX
   *
   * @param KREDSUM_BOX
   */
  public void setKREDSUM_BOX(String KREDSUM_BOX) {
    this.KREDSUM_BOX = KREDSUM_BOX;
  }

  /**
   * Сеттер для поля KREDACC_BOX
   *
   * @param KREDACC_BOX
   */
  public void setKREDACC_BOX(String KREDACC_BOX) {
    this.KREDACC_BOX = KREDACC_BOX;
  }

  /**
   * Сеттер для поля DOCNUM_BOX
   *
   * @param DOCNUM_BOX
   */
  public void setDOCNUM_BOX(String DOCNUM_BOX) {
    this.DOCNUM_BOX = DOCNUM_BOX;
  }

  /**
   * Сеттер для поля REGDATE_BOX
   *
   * @param REGDATE_BOX
   */
  public void setREGDATE_BOX(String REGDATE_BOX) {
    this.REGDATE_BOX = REGDATE_BOX;
  }

  /**
   * Сеттер для поля EQUAL_BOX
   *
   * @param EQUAL_BOX
   */
  public void setEQUAL_BOX(String EQUAL_BOX) {
    this.EQUAL_BOX = EQUAL_BOX;
  }

  /**
   * Сеттер для поля DEBNAM_BOX
   *
   * @param DEBNAM_BOX
   */
  public void setDEBNAM_BOX(String DEBNAM_BOX) {
    this.DEBNAM_BOX = DEBNAM_BOX;
  }

  /**
   * Сеттер для поля BIC_BOX
   *
   * @param BIC_BOX
   */
  public void setBIC_BOX(String BIC_BOX) {
    this.BIC_BOX = BIC_BOX;
  }

  /**
   * Сеттер для поля DATE_BOX
   *
   * @param DATE_BOX
   */
  public void setDATE_BOX(String DATE_BOX) {
    this.DATE_BOX = DATE_BOX;
  }

  /**
   * Сеттер для поля VALDATE_BOX
   *
   * @param VALDATE_BOX
   */
  public void setVALDATE_BOX(String VALDATE_BOX) {
    this.VALDATE_BOX = VALDATE_BOX;
  }

  /**
   * Сеттер для поля DTRAN
   *
   * @param DTRAN
   */
  public void setDTRAN(String DTRAN) {
    this.DTRAN = DTRAN;
  }

  /**
   * Сеттер для поля TYPE_BOX
   *
   * @param TYPE_BOX
   */
  public void setTYPE_BOX(String TYPE_BOX) {
    this.TYPE_BOX = TYPE_BOX;
  }

  /**
   * Сеттер для поля OPER_BOX
   *
   * @param OPER_BOX
   */
  public void setOPER_BOX(String OPER_BOX) {
    this.OPER_BOX = OPER_BOX;
  }

  /**
   * Сеттер для поля PRINT_PURPOSE
   *
   * @param PRINT_PURPOSE
   */
  public void setPRINT_PURPOSE(String PRINT_PURPOSE) {
    this.PRINT_PURPOSE = PRINT_PURPOSE;
  }

  /**
   * Сеттер для поля CREDNAM_BOX
   *
   * @param CREDNAM_BOX
   */
  public void setCREDNAM_BOX(String CREDNAM_BOX) {
    this.CREDNAM_BOX = CREDNAM_BOX;
  }

  /**
   * Сеттер для поля MarkerId
   *
   * @param MarkerId
   */
  public void setMarkerId(Long MarkerId) {
    this.MarkerId = MarkerId;
  }

  // </editor-fold>
  /**
   * Вспомогательный геттер.
   *
   * @return
   */
  @Transient
  public String getDefaultOrderBy() {
    // defaultOrderBy is marked Transient and is only held in memory. It is not stored with the
    // other settings.
    return defaultOrderBy;
  }

  /**
   * Вспомогательный сеттер.
   *
   * @param defaultOrderBy
   */
  public void setDefaultOrderBy(String defaultOrderBy) {
    this.defaultOrderBy = defaultOrderBy;
  }
}
