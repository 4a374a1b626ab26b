/*
 * Applies per-document-type field rules, read from the database as PVXido rows, to the controls of
 * one form. getItems loads and caches the rows for a type; setRequiredProperty and clear then walk
 * them, find each control by the row's CSYSNAME through parseSysName, and set its required state
 * or empty it. All lookups go through the form's content pane, so it must be built before these
 * methods are called.
 */
package ru.dorrara.fxpdoc.ido;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Control;

import org.slf4j.LoggerFactory;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IValidatableControl;

/**Для использования валидация ИРС на распоряжениях.*/
public class IdoHelper {

    protected final AbstractBaseController<?> abc;

    /**
     * Filled once per type and never cleared here, so later database changes are not seen by the
     * same helper; a null type is a valid key.
     */
    private final Map<Long, List<PVXido>> cache = new HashMap<>();

    private Function<Control, Boolean> ignoreEmptyError;

    public IdoHelper(AbstractBaseController<?> abc) {
        this.abc = abc;
    }

    /**
     * Возвращает из базы параметры валидации
     */
    public List<PVXido> getItems(Long top) {
        // containsKey means an empty result is cached too; on a DataSetException nothing is stored
        // and the next call queries again.
        if (!cache.containsKey(top))
            try {
                cache.put(top, abc.populateDataSet(PVXido.class, null,
                        "IDOC_TYPE=?", "INUM", Arrays.asList(new Object[]{top}), 2).getRows());
            } catch (DataSetException ex) {
                throw new RuntimeException(ex);
            }
        return cache.get(top);
    }

    /**
     * Установка свойства исходя из значений REG и CTRL и типа формы(подпись или запрос ИРС)
     */
    public void setRequiredProperty(Long top, boolean postControlMode) {
        for (PVXido p : getItems(top)) {
            ObjectProperty<IValidatableControl.RequiredStateEnum> prop = parseSysName(p.getCSYSNAME());
            if (prop != null) {
                // Post-control mode uses CTRL, otherwise REG_NN; with CTRL true and REG_NN false
                // in post-control mode the control becomes required and also gets the shared
                // IgnoreEmptyError validator.
                boolean req = postControlMode ? p.is_CTRL() : p.is_REG_NN();
                prop.setValue(req ? IValidatableControl.RequiredStateEnum.REQUIRED : IValidatableControl.RequiredStateEnum.NOT_REQUIRED);
                if (req && postControlMode && !p.is_REG_NN()) {
                    if (ignoreEmptyError == null)
                        ignoreEmptyError = new IgnoreEmptyError();
                    IValidatableControl bean = getControl(prop);
                    // An existing custom validator is kept.
                    if (bean != null && bean.getCustomReqValidator() == null)
                        bean.setCustomReqValidator(ignoreEmptyError);
                }
            } else
                LoggerFactory.getLogger(getClass()).warn("Node {} not found in {}", p.getCSYSNAME(), abc.getClass());
        }
    }

    private IValidatableControl getControl(ObjectProperty<IValidatableControl.RequiredStateEnum> prop) {
        Object bean = prop.getBean();
        if (bean instanceof IValidatableControl)
            return (IValidatableControl) bean;
        LoggerFactory.getLogger(getClass()).warn("Bean of property {} is not IValidatableControl", prop);
        return null;
    }

    public ObjectProperty<IValidatableControl.RequiredStateEnum> parseSysName(String sysName) {
        // %S upper-cases the name, so "cAccAcc" is looked up as #CACCACC and control ids must be
        // upper case.
        Node node = abc.getContentPane().lookup(String.format("#%S", sysName));
        // A missing node gives null, which callers log; a node that is not an IValidatableControl
        // throws instead and stops the caller's whole loop.
        if (node == null)
            return null;
        else if (node instanceof IValidatableControl)
            return ((IValidatableControl) node).requiredStateProperty();
        else
            throw new UnsupportedOperationException(String.format("%s not IValidatableControl", node));
    }

    /**
     * Очистка полей с признаком CLEAR
     */
    public void clear(Long top) {
        for (PVXido p : getItems(top)) {
            if (p.is_CLEAR()) {
                ObjectProperty<IValidatableControl.RequiredStateEnum> prop = parseSysName(p.getCSYSNAME());
                if (prop != null) {
                    IValidatableControl bean = getControl(prop);
                    if (bean != null)
                        clear(bean);
                } else
                    LoggerFactory.getLogger(getClass()).warn("Node {} not found in {}", p.getCSYSNAME(), abc.getClass());
            }
        }
    }

    /**
     * Универсальная установка null
     */
    public void clear(IValidatableControl ctrl) {
        Controls.setValue(ctrl, null);
        // Revalidation runs only for JavaFX controls, so their error state matches the emptied
        // value.
        if (ctrl instanceof Control)
            abc.getValidMan().validateControl((Control) ctrl);
    }

    /**
     * Поле не обязательное для ввода аналитика, но одновременно зависит от CTRL
     */
    private static class IgnoreEmptyError implements Function<Control, Boolean> {

        @Override
        public Boolean apply(Control t) {
            return true;
        }

    }

}
