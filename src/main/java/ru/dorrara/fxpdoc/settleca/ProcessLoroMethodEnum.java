package ru.dorrara.fxpdoc.settleca;

/**
 * Обозначение метода подбора проводки при проведении в DEBET/CRESIT
 */
public enum ProcessLoroMethodEnum {
  /**
   * MAN_2 and MAN_20 differ only in selecting by purpose of payment.
   */
  AUTO,//Автоматически по Payment ID
  UAA,//Автоматически уникальный лоро в группе
  UEA,//Автоматически уникальный лоро в справочнике
  MAN_2,//Ручной выбор проводки лоро
  MAN_20//Ручной выбор проводки лоро по целевому назначению
}
