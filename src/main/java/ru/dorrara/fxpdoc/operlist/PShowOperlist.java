package ru.dorrara.fxpdoc.operlist;

import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.ISQLExpression;
import ru.dorrara.fx.form.AbstractBaseController;

/**
 * Setters for the parameters that open the operations list form; the getters and defaults are in
 * the base class.
 */
public class PShowOperlist extends PShowOperlistBase {

  /**
   * Сеттер для поля Where - где условие отбора
   *
   * @param Where
   */
  public void setWhere(String Where) {
    this.Where = Where;
  }
  /**
   * Stores the completed SQL text at call time, so later changes to the expression are not seen. A
   * null expression throws.
   */
  public void setWhere(ISQLExpression WhereExpr) {
    this.Where = WhereExpr.getCompletedSQL();
  }

  /**
   * Сеттер для поля WhereTitle - наименование условия отбора
   *
   * @param WhereTitle
   */
  public void setWhereTitle(String WhereTitle) {
    this.WhereTitle = WhereTitle;
  }

  /**
   * Сеттер для поля PartCurrentOnly - Показывать только текущую часть
   *
   * @param PartCurrentOnly
   */
  public void setPartCurrentOnly(Boolean PartCurrentOnly) {
    this.PartCurrentOnly = PartCurrentOnly;
  }

  /**
   * Сеттер для поля RestrictWhere - Ограничивать условия поиска
   *
   * @param RestrictWhere
   */
  public void setRestrictWhere(Boolean RestrictWhere) {
    this.RestrictWhere = RestrictWhere;
  }

  /**
   * Сеттер для поля DeleteAllowed - Разрешить удаление
   *
   * @param DeleteAllowed
   */
  public void setDeleteAllowed(Boolean DeleteAllowed) {
    this.DeleteAllowed = DeleteAllowed;
  }

  /**
   * Сеттер для поля AllowChangeIdSmr - Разрешить изменение счета из проводки
   *
   * @param AllowChangeIdSmr
   */
  public void setAllowChangeIdSmr(Boolean AllowChangeIdSmr) {
    this.AllowChangeIdSmr = AllowChangeIdSmr;
  }

  /**
   * Сеттер для поля TrnId - Отобрать по номеру проводки
   *
   * @param TrnId
   */
  public void setTrnId(TrnId TrnId) {
    this.TrnId = TrnId;
  }

  /**
   * Сеттер для поля MarkerId - Берем список проводок, отмеченных при
   * промежуточной выборке
   *
   * @param MarkerId
   */
  public void setMarkerId(Long MarkerId) {
    this.MarkerId = MarkerId;
  }

  /**
   * Сеттер для поля FormMode - Режим формы
   *
   * @param FormMode
   */
  public void setFormMode(AbstractBaseController.FormModeEnum FormMode) {
    this.FormMode = FormMode;
  }

  /**
   * Сеттер для поля ExecuteQuery - Выполнить поиск
   *
   * @param ExecuteQuery
   */
  public void setExecuteQuery(Boolean ExecuteQuery) {
    this.ExecuteQuery = ExecuteQuery;
  }

  /**
   * Сеттер для поля OrderBy - Предложение ORDER BY
   *
   * @param OrderBy
   */
  public void setOrderBy(String OrderBy) {
    this.OrderBy = OrderBy;
  }
}
