package ru.dorrara.fxpdoc.settleca;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.utils.U;

/**
 * Класс PShowSettlecaBase
 * Базовый класс для передачи входящих и исходящих параметров ShowSettleca
 * В классы наследники нам рекомендуется вводить только публичные поля класса
 */
class PShowSettlecaBase {

  /**
   * Заголовок
   */
  protected String WhereTitle;
  /**
   * Идентификатор
   */
  protected Long Id;
  /**
   * Параметры выборки
   */
  protected PCorAccParam CorAcc;
  /**
   * Режим формы
   */
  protected AbstractBaseController.FormModeEnum FormMode;

  /**
   * Вывод поля класса
   *
   * @return заголовок
   */
  @Column(name = "WhereTitle")
  public String getWhereTitle() {
    return WhereTitle;
  }

  /**
   * Вывод поля класса
   *
   * @return идентификатор
   */
  @Column(name = "Id")
  public Long getId() {
    return Id;
  }

  /**
   * Вывод поля класса
   *
   * @return параметры выборки
   */
  @SuppressWarnings("unused")
  @Column(name = "CorAcc")
  public PCorAccParam getCorAcc() {
    return CorAcc;
  }

  /**
   * Вывод поля класса
   *
   * @return если FormMode не определен, возвращаем VM_NONE
   */
  @SuppressWarnings("unused")
  @Column(name = "FormMode")
  public AbstractBaseController.FormModeEnum getFormMode() {
    return U.nvl(FormMode, AbstractBaseController.FormModeEnum.VM_NONE);
  }


  /**
   * Копируем значения из переданного класс
   *
   * @param obj копируемый класс PShowSettlecaBase
   */
  protected final void initFrom(PShowSettlecaBase obj) {
    // A null source leaves every field at its current value.
    if (obj == null) {
      return;
    }
    // поля класса защищенные, поэтому берем объявленные, а не только публичные
    Field[] fields = PShowSettlecaBase.class.getDeclaredFields();
    for (Field fld : fields) {
      if (Modifier.isStatic(fld.getModifiers())) {
        continue;
      }
      try {
        // The protected fields are accessed from their own declaring class, so no setAccessible
        // call is needed.
        fld.set(this, fld.get(obj));
      } catch (IllegalArgumentException | IllegalAccessException | SecurityException ex) {
        // A reflection failure is rethrown unchecked so the copy never half-succeeds silently.
        throw new RuntimeException(ex);
      }
    }

  }
}
