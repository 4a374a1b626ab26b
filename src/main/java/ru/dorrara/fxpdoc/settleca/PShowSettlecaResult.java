package ru.dorrara.fxpdoc.settleca;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;

/**
 * Класс PShowSettlecaResult
 * Класс для передачи выходящих параметров ShowSettleca
 */
public class PShowSettlecaResult extends PShowSettlecaBase {

  /**
   * The return signal is fixed at construction and has no setter.
   */
  private final AbstractBaseController.FormReturnEnum FormReturn;

  /**
   * Конструктор. Передаем в него сигнал о сохранении и исходный класс PShowSettleca
   *
   * @param ok сигнал об успешном сохранении
   * @param in исходный класс PShowSettleca
   */
  public PShowSettlecaResult(AbstractBaseController.FormReturnEnum ok, PShowSettleca in) {
    this.FormReturn = ok;
    initFrom(in);
  }

  /**
   * Вывод поля класса
   *
   * @return успешный сигнал результата сохранения
   */
  @Column(name = "FormReturn")
  public AbstractBaseController.FormReturnEnum getFormReturn() {
    return FormReturn;
  }


}
