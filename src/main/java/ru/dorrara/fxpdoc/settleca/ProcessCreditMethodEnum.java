package ru.dorrara.fxpdoc.settleca;

/**
 * Обозначение метода подбора POT при проведении авто-проведений и ручном проведении
 */
public enum ProcessCreditMethodEnum {
  /**
   * The comments on UAA and UEA are nearly the same; keep the constant names as they stand.
   */
  PA,//POT авто
  PAU,//POT авто уточненный
  UAA,//Уникальные авто по всей строой
  UEA,//Уникальные авто по всей строке
  MAN,//Ручной подбор
  TRA,//В текущей транзакции
  CAN//Авто-проведение отменено
}
