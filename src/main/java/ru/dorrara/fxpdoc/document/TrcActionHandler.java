/*
 * Base for card-file table actions. handle stores the data-set adapter of the control that fired
 * the event in dsfx, and the other members rely on it, so subclasses must call super.handle first.
 * Row fields are read and written by property name through entity metadata, so any row class with
 * ITRCTYPE, ITRCNUM and ITRCANUM properties works. onRegisterResult adds a newly registered
 * document to the list when it belongs to the card file the view shows.
 */
package ru.dorrara.fxpdoc.document;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fxpdoc.document.PShowFileBase.StateEnum;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.utils.converter.TypeConverter;

public abstract class TrcActionHandler implements EventHandler<ActionEvent> {
   /**
    * Null until handle runs; set again on each event.
    */
   protected DSFXAdapter<Object> dsfx;

   @SuppressWarnings("unchecked")
    protected IEntityProperty<Object, Object> getClassProperty(Class<?> cl, String name) {
       IEntityProperty<?, ?> prop = EntityMetadataFactory.getEntityMetaData(cl).getProperty(name);
       if (prop == null) {
            throw new RuntimeException(String.format("Not found property '%s' for class: %s", name, cl));
        }
       return (IEntityProperty<Object, Object>) prop;
    }

   protected Number getTrcType(Object cr) {
       IEntityProperty<Object, Object> type_p = getClassProperty(cr.getClass(), "ITRCTYPE");
       return (Number) TypeConverter.convert(type_p.invokeGetter(cr), Number.class);
    }

   protected PTrnId getTrcId(Object cr) {
       IEntityProperty<Object, Object> num_p = getClassProperty(cr.getClass(), "ITRCNUM");
       IEntityProperty<Object, Object> anum_p = getClassProperty(cr.getClass(), "ITRCANUM");

       // The document id is built from ITRCNUM and ITRCANUM, each converted to Long.
       return new PTrnId(TypeConverter.convert(num_p.invokeGetter(cr), Long.class),
                TypeConverter.convert(anum_p.invokeGetter(cr), Long.class));
    }

    @Override
    public void handle(ActionEvent event) {
        // The event must be a JInvEvent, or the cast throws ClassCastException.
        dsfx = Controls.getDsAdapterFromControl(((JInvEvent)event).getControl());
    }

    protected ViewXTrcController getController() {
        return Controls.getControllerFromControl(dsfx.getTable());
    }

    protected void onRegisterResult(PRegisterResult result) {
        // A row is inserted only when the place matches the shown card: FILE1 with CARD1, or FILE2
        // with CARD2. For example, a FILE1 result while ARCHIVE1 is shown returns without changes.
        boolean ins = (result.getPlace() == RegisterPlaceEnum.FILE1 && getController().getDataObject().getState() == StateEnum.CARD1)
               || (result.getPlace() == RegisterPlaceEnum.FILE2 && getController().getDataObject().getState() == StateEnum.CARD2);
        if (!ins) return;

        Class<?> cl = dsfx.getDataSet().getRowClass();
        // The new row of the data set's row class gets only the two id fields. It is inserted
        // after the current row, and the remaining fields come from refreshCurrentRowFromDB, which
        // is called after the insert.
        Object newRow = PojoUtil.newInstance(cl);
        getClassProperty(cl, "ITRCNUM").invokeSetter(newRow, result.getId().getNum());
        getClassProperty(cl, "ITRCANUM").invokeSetter(newRow, result.getId().getANum());
        dsfx.getDataSet().insertRow(newRow, IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
        dsfx.refreshCurrentRowFromDB();
    }

    /**
     * Получить локализованную строку
     */
    public String getBundleString(String key, Object...param) {
        // The localized pattern is filled in with String.format, so the params must match its
        // placeholders.
        return String.format(getBundleString(key), param);
    }

    /**
     * Получить локализованную строку
     */
    public String getBundleString(String key) {
        // The bundle is looked up by the runtime class, so each subclass reads its own bundle.
        return AbstractBaseController.getResourceBundle(getClass()).getString(key);
    }
}
