/*
 * Base for toolbar or menu handlers that act on a document table. handle stores the table's
 * data-set adapter taken from the event's control. The helpers then read ITYPE and ID from any row
 * type by entity-metadata property lookup, and load stored options. When registration happens in
 * DP, onRegisterResult adds the new document to the table. Subclasses call super.handle first,
 * because every helper reads the stored adapter.
 */
package ru.dorrara.fxpdoc.dp_doc;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.utils.converter.TypeConverter;

/**
 * Базовый класс для обработчиков операций с документами
 */
public abstract class DpDocActionHandler implements EventHandler<ActionEvent> {
  /**
   * Null until handle runs; loadOptions and onRegisterResult both go through it.
   */
  protected DSFXAdapter<Object> dsfx;

  /**
   * Получение свойства по имени
   * Генерирует Runtime в случае отсутствия свойства
   * 
   * @return IEntityProperty - возвращаемое свойство
   */
  protected IEntityProperty<Object, Object> getClassProperty(Class<?> cl, String name) {
    // The lookup goes by property name on the row's class; an unknown name throws a
    // RuntimeException with the name and class rather than returning null.
    IEntityProperty<?, ?> prop = EntityMetadataFactory.getEntityMetaData(cl).getProperty(name);
    if (prop == null) {
      throw new RuntimeException(String.format("Not found property '%s' for class: %s", name, cl));
    }

    return (IEntityProperty<Object, Object>)prop;
  }
  
  /**
   * Получение типа документа 
   */
  protected Number getDpDocType(Object cr) {
    IEntityProperty<Object, Object> typeProp = getClassProperty(cr.getClass(), "ITYPE");
    // The getter result is converted by TypeConverter, so a row storing ITYPE as a different
    // numeric type still yields a Number.
    return TypeConverter.convert(typeProp.invokeGetter(cr), Number.class);
  }
  
  /**
   * Получение номера (ID) документа
   */
  protected Long getId(Object cr) {
    IEntityProperty<Object, Object> idProp = getClassProperty(cr.getClass(), "ID");
    return TypeConverter.convert(idProp.invokeGetter(cr), Long.class);
  }
  
  @Override
  public void handle(ActionEvent event) {
    // The event must be a JInvEvent, otherwise the cast throws ClassCastException; the adapter
    // comes from the control that fired it.
    this.dsfx = Controls.getDsAdapterFromControl(((JInvEvent)event).getControl());
  }

  /**
   * Загрузить настройки приложения
   */
  protected <P> P loadOptions(Class<P> cl) {
    try {
      return PreferencesWorker.load(dsfx.getTaskContext(), cl);
    } catch (Exception ex) {
      // Checked load failures are wrapped, so a missing or unreadable options set aborts the
      // handler.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Действия после регистрации документов
   */
  protected void onRegisterResult(PRegisterResult ok) {
    // Results registered anywhere other than DP are ignored, since they produce no dp_doc row to
    // show.
    if (ok.getPlace() != RegisterPlaceEnum.DP) {
      return;
    }
    
    Class<?> cl = dsfx.getDataSet().getRowClass();
    Object newRow = PojoUtil.newInstance(cl);
    ((IEntityProperty)getClassProperty(cl, "ID")).invokeSetter(newRow, ok.getId().getNum());
    
    dsfx.getDataSet().insertRow(newRow, IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
    dsfx.refreshCurrentRowFromDB();
  }

  /**
   * Получить строку ресурса<BR/>
   * В случае если строка содержит параметры, выполнить соответсвующую подстановку
   */
  public String getBundleString(String key, Object... param) {
    // Formats the bundle text with the arguments, e.g. key UNSUPPORTED_BO1 with a type value; a
    // call with only a key resolves to the one-argument overload below.
    return String.format(getBundleString(key), param);
  }

  /**
   * Получить строку ресурса
   */
  public String getBundleString(String key) {
    // The bundle is looked up by the runtime class, so each subclass reads the bundle tied to its
    // own class.
    return AbstractBaseController.getResourceBundle(this.getClass()).getString(key);
  }
}
