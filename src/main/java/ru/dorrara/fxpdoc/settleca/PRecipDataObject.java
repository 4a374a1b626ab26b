/*
 * Carries the details for a calculation outside persistence: a PartEnum part, a bank identifier
 * BnkID and a title string. Its plain getters and setters do no checks, so any field may be null.
 * The fixed UID lets instances be serialized.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;

/**
 * Класс  PRecipDataObject
 *
 * Класс в котором хранятся данные реквизитов для тех или иных расчетов.
 *
 */
public class PRecipDataObject implements Serializable {
  
    private static final long serialVersionUID = 1L;
    private PartEnum part;
    private Long BnkID;
    private String TitleInfo;

  public PartEnum getPart() {
    return part;
  }

  public void setPart(PartEnum iPART) {
    this.part = iPART;
  }

  public Long getBnkID() {
    return BnkID;
  }

  public void setBnkID(Long iBnkID) {
    BnkID = iBnkID;
  }

  public String getTitleInfo() {
    return TitleInfo;
  }

  public void setTitleInfo(String iTitleInfo) {
    TitleInfo = iTitleInfo;
  }
}
