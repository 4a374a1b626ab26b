/*
 * Maps rows of table POT, under an explicit entity name, to a portion identifier, an action
 * timestamp, a file name and a portion type. Because @Id sits on a getter, the persistence
 * provider reads and writes through the getter/setter pairs, so each setter has to stay a plain
 * assignment to its field.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Класс в котором хранится порция загруженых данных
 */
@Entity(name = "ru.dorrara.fxpdoc.settleca.PPotPortionNumLov")
@Table(name = "POT")
public class PPotPortionNumLov implements Serializable
{
  /**
   * A fixed UID keeps serialized instances readable across builds only while the field set stays
   * compatible; change it if the serialized form changes incompatibly.
   */
  private static final long serialVersionUID = 31082021112956L;

  /**
   * Primary key of POT; the column is declared not nullable, so a persisted row always has it.
   */
  private Long IPOTPORTION;
  private LocalDateTime DPOTACTION;
  private String CPOTFILENAME;
  private String CPOTPORTION_TYPE;

  /**
   * @return идентификатор порции
   */
  @Id
  @Column(name = "IPOTPORTION", nullable = false, length = 6)
  public Long getIPOTPORTION() {
    return IPOTPORTION;
  }

  /**
   * Marked unused because only the persistence provider calls it, by reflection under property
   * access; the same holds for the other suppressed setters.
   */
  @SuppressWarnings("unused")
  public void setIPOTPORTION(Long val) {
    this.IPOTPORTION = val;
  }

  /**
   * Дата загрузки порции
   */
  @Column(name = "DPOTACTION")
  public LocalDateTime getDPOTACTION() {
    return DPOTACTION;
  }

  @SuppressWarnings("unused")
  public void setDPOTACTION(LocalDateTime val) {
    this.DPOTACTION = val;
  }

  /**
   * Имя файла загрузки потока
   */
  @Column(name = "CPOTFILENAME", length = 128)
  public String getCPOTFILENAME() {
    return CPOTFILENAME;
  }

  @SuppressWarnings("unused")
  public void setCPOTFILENAME(String val) {
    this.CPOTFILENAME = val;
  }

  /**
   * Тип загруженного файла
   */
  @Column(name = "CPOTPORTION_TYPE")
  public String getCPOTPORTION_TYPE() {
    return CPOTPORTION_TYPE;
  }

  /**
   * Unlike the other setters it carries no suppression, but it is mapped the same way through its
   * getter.
   */
  public void setCPOTPORTION_TYPE(String CPOTPORTION_TYPE) {
    this.CPOTPORTION_TYPE = CPOTPORTION_TYPE;
  }
}
