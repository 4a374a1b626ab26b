/*
 * Maps a row for changing a transaction attribute: the marker id as key, a batch number, an
 * erase-marks flag, and the attribute's name, value and id. Mapping sits on the getters; the
 * setters only store values.
 */
package ru.dorrara.fxpdoc.operlist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * The explicit entity name is the full class name, which is what references to this mapping must
 * use.
 */
@Entity(name = "ru.dorrara.fxpdoc.operlist.PChangeAttr")
public class PChangeAttr implements Serializable {

  public PChangeAttr() {
  }

  private static final long serialVersionUID = 1L;
  // <editor-fold defaultstate="collapsed" desc="Поля">
  /**
   * Поле MarkerId
   */
  private Long MarkerId;
  /**
   * Поле BATNUM
   */
  private Long BATNUM;
  /**
   * Поле ERASE_MARKS
   */
  private String ERASE_MARKS;
  /**
   * Поле ATTR_NAME
   */
  private String ATTR_NAME;
  /**
   * Поле ATTR_VALUE
   */
  private String ATTR_VALUE;
  /**
   * Поле ID_ATTR
   */
  private Long ID_ATTR;
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Геттеры">
  @Id
  @Column(name = "MarkerId")
  public Long getMarkerId() {
    // MarkerId is the only @Id, so rows are told apart by marker alone.
    return MarkerId;
  }

  @Column(name = "BATNUM", length = 4)
  public Long getBATNUM() {
    return BATNUM;
  }

  @Column(name = "ERASE_MARKS")
  public String getERASE_MARKS() {
    return ERASE_MARKS;
  }

  @Column(name = "ATTR_NAME", length = 250)
  public String getATTR_NAME() {
    return ATTR_NAME;
  }

  @Column(name = "ATTR_VALUE", length = 2000)
  public String getATTR_VALUE() {
    // ATTR_VALUE is mapped with length 2000, and ATTR_NAME with 250.
    return ATTR_VALUE;
  }

  @Column(name = "ID_ATTR")
  public Long getID_ATTR() {
    return ID_ATTR;
  }

  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Сеттеры">
  public void setMarkerId(Long val) {
    MarkerId = val;
  }

  public void setBATNUM(Long val) {
    BATNUM = val;
  }

  public void setERASE_MARKS(String val) {
    ERASE_MARKS = val;
  }

  public void setATTR_NAME(String val) {
    ATTR_NAME = val;
  }

  public void setATTR_VALUE(String val) {
    ATTR_VALUE = val;
  }

  public void setID_ATTR(Long val) {
    ID_ATTR = val;
  }
  // </editor-fold>
}
