/*
 * Serializable holder for the four inputs passed when a procedure is launched: an end-of-day id,
 * the procedure's defint name, the end-of-day date and a chapter. It carries no logic, and each
 * value is set and read through its own setter and getter.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;
import java.time.LocalDate;

/**
 * Параметры для запуска процедуры
 */
public class PEodLogParam implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * ИД Завершения дня
   */
  private   Long              IEODID;
  /**
   * Имя дефинт вызываемой процедуры
   */
  private   String            CEODDEFINT;
  /**
   * Дата завершения дня
   */
  private   LocalDate         DEODDATE;
  /**
   * Глава
   */
  private   String            CEODCHAPTER ;

  /**
   * All four fields start null until their setters are called.
   */
  public PEodLogParam()
  {}

  public Long getIEODID()
  {
    return IEODID;
  }

  public void setIEODID(Long val)
  {
    this.IEODID = val;
  }

  public String getCEODDEFINT()
  {
    return CEODDEFINT;
  }

  public void setCEODDEFINT(String val)
  {
    this.CEODDEFINT = val;
  }

  public LocalDate getDEODDATE()
  {
    return DEODDATE;
  }

  public void setDEODDATE(LocalDate val)
  {
    this.DEODDATE = val;
  }

  public String getCEODCHAPTER()
  {
    return CEODCHAPTER;
  }

  public void setCEODCHAPTER(String val)
  {
    this.CEODCHAPTER = val;
  }
}
