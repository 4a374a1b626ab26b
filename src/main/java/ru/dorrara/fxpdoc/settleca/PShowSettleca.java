package ru.dorrara.fxpdoc.settleca;

import ru.dorrara.fx.form.AbstractBaseController;

/**
 * Класс PShowSettleca
 * Класс для передачи входящих параметров ShowSettleca
 */
public class PShowSettleca extends PShowSettlecaBase {

  /**
   * Ввод поля класса
   *
   * @param WhereTitle заголовок
   */
  @SuppressWarnings("unused")
  public void setWhereTitle(String WhereTitle) {
    this.WhereTitle = WhereTitle;
  }

  /**
   * Ввод поля класса
   *
   * @param Id идентификатор
   */
  @SuppressWarnings("unused")
  public void setId(Long Id) {
    this.Id = Id;
  }

  /**
   * Ввод поля класса
   *
   * @param FormMode режим формы
   */
  @SuppressWarnings("unused")
  public void setFormMode(AbstractBaseController.FormModeEnum FormMode) {
    this.FormMode = FormMode;
  }

  /**
   * Ввод поля класса
   *
   * @param CorAcc параметры выборки
   */
  @SuppressWarnings("unused")
  public void setCorAcc(PCorAccParam CorAcc) {
    this.CorAcc = CorAcc;
  }


}
