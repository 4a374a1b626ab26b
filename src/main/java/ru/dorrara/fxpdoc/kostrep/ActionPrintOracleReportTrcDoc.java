/*
 * Oracle Reports print button for Trc rows that lets the user choose the print type in a dialog
 * panel. configAlertNode builds the panel once and keeps it in alertNode, so the inherited handler
 * always shows the choice dialog. The panel holds the print type in a radio group and the
 * keep-sorting flag in a check box. getActionPrintDoc passes the chosen type for the current row.
 * getActionPrintAllDoc adds a preCallback that also clears the ordering when the box is unchecked.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.layout.VBox;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.controls.JInvCheckBox;
import ru.dorrara.fx.form.controls.JInvRadioButton;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrcAll;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrcAllParam;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrcParam;
import ru.dorrara.fxpdoc.document.PShowFileBase;
import ru.dorrara.fxpdoc.util.KostRep;

/**
 * Кнопка "Печать документа" pop-up меню на форме доступа
 * к табличной инфе по Trc
 * <p>
 * Вид печатной формы - Oracle Reports
 *
 */
public class ActionPrintOracleReportTrcDoc extends AbstractActionPrintDoc<IID2Markable> {

    /**
     * Form state that decides which print type is preselected when the panel is first built.
     */
    private final PShowFileBase.StateEnum state;

    public ActionPrintOracleReportTrcDoc(XXIDataSet<? extends IID2Markable> ds, PShowFileBase.StateEnum state) {
        super(ds, PrintTypeEnum.TYPE_ORACLE_REPORT);
        this.state = state;
    }

    @Override
    protected void configAlertNode() {

        // Built only on the first call. Later calls reuse the same panel, so the user's last type
        // and sort choice stay selected.
        if (alertNode == null) {
            AlertNode vbox = new AlertNode();
            vbox.init();
            alertNode = vbox;
        }
    }

    //Выбранный в диалоге тип печати
    private ActionPrintOracleReportTrcParam.ReportEnum getTypePrint() {
        // The selected radio's value is a ReportEnum name set in init, so valueOf maps it back.
        // configAlertNode must have run first.
        return ActionPrintOracleReportTrcParam.ReportEnum.valueOf(((AlertNode) alertNode).typePrint.getValue());
    }

    private boolean isUseSort() {
        return ((AlertNode) alertNode).use_sort.isSelected();
    }

    @Override
    protected IAction getActionPrintDoc(AbstractBaseController<?> abc, long copycnt) {
        // Identifies the document by the current row's two long mark IDs and prints one copy of
        // the type chosen in the dialog.
        return KostRep.newActionPrintOracleReportTrcDoc(
                abc,
                ds.getCurrentRow().getMarkLongID1(),
                ds.getCurrentRow().getMarkLongID2(),
                1,
                getTypePrint());
    }

    @Override
    protected IAction getActionPrintAllDoc(AbstractBaseController<?> abc) {

        ActionPrintOracleReportTrcAll act = new ActionPrintOracleReportTrcAll();

        act.setActionContext(abc);
        // The print type is read now, when the action is built, while the sort flag is read later,
        // inside preCallback.accept.
        act.setActionPreCallback(new preCallback(ds, getTypePrint()));
        return act;
    }

    /**
     * Панель диалога:
     * - типы печати
     * - признак учета сортировки
     */
    class AlertNode extends VBox {

        JInvRadioGroup typePrint;
        JInvCheckBox use_sort;

        AlertNode() {
            super(5);
        }

        void init() {

            setPadding(new Insets(5, 5, 5, 5));

            /* Печать: */
            typePrint = new JInvRadioGroup(null, null);

            // One radio per ReportEnum constant, labelled from BUNDLE under the constant's name
            // and valued with that name so getTypePrint can map it back.
            for (ActionPrintOracleReportTrcParam.ReportEnum e : ActionPrintOracleReportTrcParam.ReportEnum.values()) {
                JInvRadioButton rb = new JInvRadioButton(BUNDLE.getString(e.name()));
                rb.setValue(e.name());
                typePrint.getToggles().add(rb);
                getChildren().add(rb);
            }

            // Default by state: CARD1 gives RQACCEPT, CARD2 gives ADVICE, and the archive states,
            // VCTRL and any other state give ALONE.
            ActionPrintOracleReportTrcParam.ReportEnum currTypePrint;

            //Тип печати по умолчанию в зависимости от состояния
            if (state == PShowFileBase.StateEnum.ARCHIVE1 || state == PShowFileBase.StateEnum.ARCHIVE2) {
                currTypePrint = ActionPrintOracleReportTrcParam.ReportEnum.ALONE; // Отдельно
            } else if (state == PShowFileBase.StateEnum.CARD1) {
                currTypePrint = ActionPrintOracleReportTrcParam.ReportEnum.RQACCEPT; // Приема поручения
            } else if (state == PShowFileBase.StateEnum.CARD2) {
                currTypePrint = ActionPrintOracleReportTrcParam.ReportEnum.ADVICE; // Об исполнении
            } else if (state == PShowFileBase.StateEnum.VCTRL) {
                currTypePrint = ActionPrintOracleReportTrcParam.ReportEnum.ALONE; // Отдельно
            } else {
                currTypePrint = ActionPrintOracleReportTrcParam.ReportEnum.ALONE; // Отдельно
            }

            typePrint.setValue(currTypePrint.name());

            /* Учитывать сортировку: */
            use_sort = new JInvCheckBox(BUNDLE.getString("USE_SORT"));
            // Sorting is kept by default; unchecking the box makes preCallback blank the ordering.
            use_sort.selectedProperty().set(true);
            getChildren().add(use_sort);

            prefWidth(500);
        }
    }

    /**
     * Предобработка параметров печати.
     * Отрабатывает USE_SORT и функцию super
     */
    class preCallback extends ActionPrintOracleReportAllTrcDocConsumer {

        public preCallback(XXIDataSet<? extends IMarkable> trc, ActionPrintOracleReportTrcParam.ReportEnum rep) {
            super(trc, rep);
        }

        @Override
        public void accept(ActionPrintOracleReportTrcAllParam t) {
            // The parent fills marker, type and ordering first, and stops the print if nothing is
            // marked. Only then is the ordering replaced by an empty string when sorting is off.
            super.accept(t);
            if (!isUseSort()) {
                t.setOrderBy("");
            }
        }
    }

    /**
     * Таблица локализации
     */
    protected static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(ActionPrintOracleReportTrcDoc.class);
}
