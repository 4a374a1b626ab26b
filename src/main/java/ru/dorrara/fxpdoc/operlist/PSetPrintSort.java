package ru.dorrara.fxpdoc.operlist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * Base for the choices of sort order in the print settings. CLABEL is the text shown and the
 * identity; CCOLUMN is the column or expression sorted on.
 */
abstract class PSetPrintSort implements Serializable {

  private static final long serialVersionUID = 1L;
// <editor-fold defaultstate="collapsed" desc="Поля">
  /**
   * Поле cLabel
   */
  private String CLABEL;
  /**
   * Поле cColumn
   */
  private String CCOLUMN;
// </editor-fold>

  public PSetPrintSort() {
  }
// <editor-fold defaultstate="collapsed" desc="Геттеры">
  /**
   * Геттер для поля cLabel
   *
   * @return
   */
  @Id
  @Column(name = "CLABEL", length = 2000)
  public String getCLABEL() {
    // Being the identity, duplicate labels from a query would be merged.
    return CLABEL;
  }

  /**
   * Геттер для поля cColumn
   *
   * @return
   */
  @Column(name = "CCOLUMN", length = 2000)
  public String getCCOLUMN() {
    return CCOLUMN;
  }
// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Сеттеры">
  /**
   * Сеттер для поля cLabel
   *
   * @param val
   */
  public void setCLABEL(String val) {
    CLABEL = val;
  }

  /**
   * Сеттер для поля cColumn
   *
   * @param val
   */
  public void setCCOLUMN(String val) {
    CCOLUMN = val;
  }
  // </editor-fold>  
}
