/*
 * Base for action handlers on transaction tables. handle resolves the data-set adapter from the
 * event's control and stores it in dsfx, so subclasses must call super.handle before using dsfx or
 * getController. Helpers read the transaction type and number pair from a row by property name
 * through entity metadata. onRegisterResult inserts a newly registered transaction after the
 * current row and reloads it from the database.
 */
package ru.dorrara.fxpdoc.operlist;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.utils.converter.TypeConverter;

abstract class TrnActionHandler implements EventHandler<ActionEvent> {

    protected DSFXAdapter<Object> dsfx;
    
    /**
     * Throws a RuntimeException naming the property and class when the class has no such property,
     * so callers never get null.
     */
    protected IEntityProperty<Object, Object> getClassProperty(Class<?> cl, String name) {
        IEntityProperty<?, ?> prop;
        prop = EntityMetadataFactory.getEntityMetaData(cl).getProperty(name);
        if (prop == null) {
            throw new RuntimeException(String.format("Not found property '%s' for class: %s", name, cl));
        }
        return (IEntityProperty<Object, Object>)prop;
    }
    
    
    /**
     * ITRNTYPE is converted, so any value TypeConverter can turn into a Number works.
     */
    protected Number getTrnType(Object cr) {
        IEntityProperty<Object, Object> type_p;
        type_p = getClassProperty(cr.getClass(), "ITRNTYPE");
        return (Number)TypeConverter.convert(type_p.invokeGetter(cr), Number.class);
    }

    /**
     * Both ITRNNUM and ITRNANUM must exist on the row class; their values are converted to Long.
     */
    protected PTrnId getTrnId(Object cr) {
        IEntityProperty<Object, Object> num_p = getClassProperty(cr.getClass(), "ITRNNUM");
        IEntityProperty<Object, Object> anum_p = getClassProperty(cr.getClass(), "ITRNANUM");
    
        return new PTrnId((Long)TypeConverter.convert(num_p.invokeGetter(cr), Long.class)
                ,(Long)TypeConverter.convert(anum_p.invokeGetter(cr), Long.class));
    }
    
    @SuppressWarnings("unchecked")
    protected String getSimpleDocInfo(Object cr) {
        if (cr instanceof IPojoSimpleDocInfo) {
            return ((IPojoSimpleDocInfo)cr).getSimpleDocInfo();
        }
        return null;
    }

    protected AbstractBaseController<?> getController() {
        return Controls.getControllerFromControl(dsfx.getTable());
    }
    
    @Override
    public void handle(ActionEvent event) {
        this.dsfx = Controls.getDsAdapterFromControl(((JInvEvent)event).getControl());
        // A control without a data-set adapter stops the action with an alert.
        if (dsfx == null) throw new AlertException("dsfx is null ???");
    }

    protected void onRegisterResult(PRegisterResult ok) {
        // Results registered anywhere other than TRN are ignored.
        if (ok.getPlace() != RegisterPlaceEnum.TRN) return;
        
    
        Class<?> cl = dsfx.getDataSet().getRowClass();
        // A new instance of the data set's row class with only the two key properties set is
        // inserted after the current row; refreshCurrentRowFromDB then reloads the current row
        // from the database.
        Object nr = PojoUtil.newInstance(cl);
        
        getClassProperty(cl, "ITRNNUM").invokeSetter(nr, ok.getId().getNum());
        getClassProperty(cl, "ITRNANUM").invokeSetter(nr, ok.getId().getANum());
        
        dsfx.getDataSet().insertRow(nr, IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
        dsfx.refreshCurrentRowFromDB();
    }

    /**
     * The bundle is looked up by the runtime class, so each subclass reads its own strings. For
     * example, key UNSUPPORTED_BO1 with 99 fills the text's placeholder with 99.
     */
    public String getBundleString(String key, Object... param) {
        return String.format(getBundleString(key), param);
    }
    
    public String getBundleString(String key) {
        return AbstractBaseController.getResourceBundle(this.getClass()).getString(key);
    }

}
