package ru.dorrara.fxpdoc.kostrep;

import java.util.Objects;

import javafx.event.ActionEvent;
import javafx.scene.Node;

import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.icons.IBaseIconDescriptor;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.meta.IEntityProperty;

/**
 * Кнопка "Печать документа" pop-up меню на формах доступа к табличной инфо-ции по сч.док-там (ТРЦ и ТРН)
 */
public abstract class AbstractActionPrintDoc<T extends IMarkable> implements IAction {

    protected final XXIDataSet<? extends T> ds;
    protected final PrintTypeEnum pt;

    /**
     * Панель с дополнительными настройками печати для диалога выбора
     */
    protected Node alertNode;

    /**
     * true = enabled, иначе false
     */
    protected boolean enabled = true;

    public AbstractActionPrintDoc(XXIDataSet<? extends T> ds, PrintTypeEnum pt) {
        this.ds = ds;
        this.pt = pt;
    }

    /**
     * Взять значение из столбца набора данных. Объект должен быть не null
     *
     * @param nameTypeField - имя поля для значения
     * @return Long -значение nameTypeField из текущей позиции datasource
     */
    public Long getBo1(String nameTypeField) {
        // Throws on an unknown property name even when there is no current row; the null check for
        // the row comes afterwards.
        IEntityProperty<T, ?> prop = PojoUtil.getEntityMetaData(ds.getRowClass()).getProperty(nameTypeField);
        Objects.requireNonNull(prop, String.format("No property %s in class %s", nameTypeField, ds.getRowClass()));
        T row = ds.getCurrentRow();
        if (row == null) return null;
        // The cast fails at run time if the property is not a Long column.
        return (Long) prop.invokeGetter(row);
    }

    @Override
    public void handle(ActionEvent event) {

        IJInvControl src = (IJInvControl) event.getSource();
        JInvFXFormController<?> ctrl = src.getController();
        boolean hasMarked = ds.hasMarkedRows();

        // Если ничего не выбрано или нет текущей строки
        if (!hasMarked && ds.getCurrentRow() == null) {
            Alerts.error(ctrl.getViewContext(), KostRepUtil.BundleStringEnum.NO_DOCS.getString());
            return;
        }

        // Commit is done only when marked rows exist, so the marker contents are visible to the
        // report that reads them by marker id.
        if (hasMarked) {
            ds.getTaskContext().commit();
        }
        KostRepUtil.AlertOneDocEnum ch;

        //Определяем ч/з узел либо напрямую
        configAlertNode();
        // The dialog is skipped only when the answer is unambiguous and there is no extra panel: a
        // current row alone means ONE, marked rows with no current row mean ALL.
        if (!hasMarked && ds.getCurrentRow() != null && alertNode == null) {
            ch = KostRepUtil.AlertOneDocEnum.ONE;
        } else if (hasMarked && ds.getCurrentRow() == null && alertNode == null) {
            ch = KostRepUtil.AlertOneDocEnum.ALL;
        } else {
            ch = KostRepUtil.showAlertOneDoc(ctrl.getViewContext(), alertNode);
        }

        // Any other dialog result, such as a cancel, prints nothing.
        if (ch == KostRepUtil.AlertOneDocEnum.ONE) {

            // The copy count is always 1 here.
            getActionPrintDoc(ctrl, 1).handle(event);
        } else if (ch == KostRepUtil.AlertOneDocEnum.ALL) {
            getActionPrintAllDoc(ctrl).handle(event);
        }
    }

    /**
     * Заполнение панели диалога. Вызывается в обработчике перед выбором действия.
     * По умолчанию - ничего не делает
     */
    protected void configAlertNode() {
    }

    @Override
    public IBaseIconDescriptor getIcon() {
        return new IconDescriptorBuilder(FontAwesome.fa_print, "printap").build();
    }

    public void setNextAction(IAction actionAfter) {
    }

    public IAction getNextAction() {
        return null;
    }

    @Override
    public void handle() {
        throw new UnsupportedOperationException();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean val) {
        enabled = val;
    }

    public String getTitle() {
        return pt.getTitle();
    }

    /**
     * Возвращает действие "Печать документа" для текущей строки.
     * @param abc контроллер печатной формы
     * @param copycnt Число копий
     * @return действие печати
     */
    protected abstract IAction getActionPrintDoc(AbstractBaseController<?> abc, long copycnt);

    /**
     * Возвращает действие "Печать всех документов".
     * @param abc контроллер печатной формы
     * @return действие печати
     */
    protected abstract IAction getActionPrintAllDoc(AbstractBaseController<?> abc);


    /**
     * Типы печатных форм
     */
    public enum PrintTypeEnum {
        /**
         * Печатная форма AP
         */
        TYPE_AP,
        /**
         * Печатная форма Oracle Reports
         */
        TYPE_ORACLE_REPORT;

        /**
         * Название печатной формы
         *
         * @return Текстовое описание печатной формы
         */
        public String getTitle() {
            if (this == TYPE_AP) {
                return KostRepUtil.BundleStringEnum.TOOLTIP_PRINTDOC.getString();
            } else if (this == TYPE_ORACLE_REPORT) {
                return KostRepUtil.BundleStringEnum.TOOLTIP_REPORT_PRINTDOC.getString();
            }
            // Reached only if a constant is added without a title branch above.
            return "???";
        }
    }

}
