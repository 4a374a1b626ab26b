package ru.dorrara.fxpdoc.settleca;

/**
 * Обозначение способа проведения транзита
 */
public enum ProcessTransitTypeEnum {
  /**
   * CANCEL corresponds to CAN in ProcessCreditMethodEnum.
   */
  PROCESS,//Проведение транзита
  CONVERT,//Конвертация транзита
  CANCEL//Авто-проведение отменено
}
