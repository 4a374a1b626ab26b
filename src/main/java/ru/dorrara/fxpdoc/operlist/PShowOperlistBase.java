package ru.dorrara.fxpdoc.operlist;

import java.lang.reflect.Field;

import javax.persistence.Column;

import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.utils.U;

/**
 * Pojo для передачи значений при открытии формы просмотра реестра операций
 * (ViewTrnController)
 *
 */
class PShowOperlistBase {

  /**
   * The fields stay null until set; the getters below supply the defaults. initFrom copies only
   * these fields, so a field added here is copied automatically.
   */
  protected String Where;
  protected String WhereTitle;
  protected Boolean PartCurrentOnly;
  protected Boolean RestrictWhere;
  protected Boolean DeleteAllowed;
  protected Boolean AllowChangeIdSmr;
  protected TrnId TrnId;
  protected Long MarkerId;
  protected AbstractBaseController.FormModeEnum FormMode;
  protected Boolean ExecuteQuery;
  protected String OrderBy;

  public PShowOperlistBase() {
  }

  /**
   * Геттер для поля Where - где условие отбора
   *
   * @return
   */
  @Column(name = "Where")
  public String getWhere() {
    return Where;
  }

  /**
   * Геттер для поля WhereTitle - наименование условия отбора
   *
   * @return
   */
  @Column(name = "WhereTitle")
  public String getWhereTitle() {
    return WhereTitle;
  }

  /**
   * Геттер для поля PartCurrentOnly - Показывать только текущую часть
   *
   * @return
   */
  @Column(name = "PartCurrentOnly")
  public Boolean isPartCurrentOnly() {
    // Null means false; only an explicit true enables it.
    return (Boolean) U.nvl(PartCurrentOnly, false);  // но если указали true то покажем true
  }

  /**
   * Геттер для поля RestrictWhere - Ограничивать условия поиска
   *
   * @return
   */
  @Column(name = "RestrictWhere")
  public Boolean isRestrictWhere() {
    // Null means true; only an explicit false turns the restriction off.
    return (Boolean) U.nvl(RestrictWhere, true);  // но если указали false то покажем false
  }

  /**
   * Геттер для поля DeleteAllowed - Разрешить удаление
   *
   * @return
   */
  @Column(name = "DeleteAllowed")
  public Boolean isDeleteAllowed() {
    // Deletion is allowed unless false is passed explicitly.
    return (Boolean) U.nvl(DeleteAllowed, true);  // но если указали false то покажем false
  }

  /**
   * Геттер для поля AllowChangeIdSmr - Разрешить изменение счета из проводки
   *
   * @return
   */
  @Column(name = "AllowChangeIdSmr")
  public Boolean isAllowChangeIdSmr() {
    return (Boolean) U.nvl(AllowChangeIdSmr, false);
  }

  /**
   * Геттер для поля TrnId - Отобрать по идентификатору проводки
   *
   * @return
   */
  @Column(name = "TrnId")
  public TrnId getTrnId() {
    return TrnId;
  }

  /**
   * Геттер для поля MarkerId - Берем список проводок, отмеченных при
   * промежуточной выборке
   *
   * @return
   */
  @Column(name = "MarkerId")
  public Long getMarkerId() {
    return MarkerId;
  }

  /**
   * Геттер для поля FormMode - Режим формы
   *
   * @return
   */
  @Column(name = "FormMode")
  public AbstractBaseController.FormModeEnum getFormMode() {
    // Null gives VM_NONE.
    return (AbstractBaseController.FormModeEnum) U.nvl(FormMode, AbstractBaseController.FormModeEnum.VM_NONE);
  }

  /**
   * Геттер для поля ExecuteQuery - Выполнить поиск.
   * Если передан TrnId или задано условие Where - тогда поиск будет выполнен в любом случае
   *
   * @return
   */
  @Column(name = "ExecuteQuery")
  public Boolean isExecuteQuery() {
    // When not set, the query runs if a TrnId or a Where was given. For example, Where set with
    // ExecuteQuery null gives true, while an explicit false still wins.
    return (Boolean) U.nvl(ExecuteQuery, (TrnId != null || Where != null));
  }

  /**
   * Геттер для поля OrderBy - Предложение ORDER BY
   *
   * @return
   */
  @Column(name = "OrderBy")
  public String getOrderBy() {
    return OrderBy;
  }

  /**
   * Копирует содержимое всех полей объекта PShowOperlistBase
   *
   * @param obj
   */
  protected final void initFrom(PShowOperlistBase obj) {
    // Only fields declared in this class are copied; fields added in subclasses are not copied.
    // Static fields, if any were added, would be written too.
    for (Field fld : PShowOperlistBase.class.getDeclaredFields()) {
      try {
        fld.set(this, fld.get(obj));
      } catch (IllegalArgumentException | IllegalAccessException | SecurityException ex) {
        // Access failures are rethrown unchecked; fields copied before the failing one stay
        // overwritten.
        throw new RuntimeException(ex);
      }
    }
  }

}
