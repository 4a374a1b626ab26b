/*
 * Builds ready-made print controls and actions for document screens: buttons, a menu button and a
 * context menu, plus IAction objects that callers attach themselves. Two families are produced.
 * Plain ActionPrint actions either get a consumer object that supplies the print input, or have a
 * report type id and a parameter array set directly. The ActionPrintOracleReport* actions get
 * typed fields set on their action object, or, for the list-wide variants, a pre-callback that
 * fills those fields when the action runs. Factories that take a controller wire its context into
 * the action before returning it, and the only static state is the resource bundle.
 */
package ru.dorrara.fxpdoc.util;

import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.action.IActionPrintConsumer;
import ru.dorrara.bicomp.action.JInvButtonPrint;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.dataset.mark.IIDMarkable;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.controls.JInvMenuButton;
import ru.dorrara.fx.form.controls.JInvMenuItem;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.ActionPrintMarkedList;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportDpDoc;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportDpDocAll;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportDpDocParam;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrc;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrcAll;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrcParam;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrn;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrnAll;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrnParam;
import ru.dorrara.fxpdoc.kostrep.AbstractActionPrintDoc;
import ru.dorrara.fxpdoc.kostrep.ActionPrintCurrentTrnDocConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintDpDocDocConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintMarkedListConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintOracleReportAllDpDocDocConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintOracleReportAllTrcDocConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintOracleReportAllTrnDocConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintOracleReportTrnDoc;
import ru.dorrara.fxpdoc.kostrep.ActionPrintOracleReportTrnMarkedList;
import ru.dorrara.fxpdoc.kostrep.ActionPrintTrcDocConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintTrnAllDocConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintTrnDoc;
import ru.dorrara.fxpdoc.kostrep.ActionPrintTrnDocConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintUfMailDocConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintVdcDocConsumer;
import ru.dorrara.fxpdoc.kostrep.ActionPrintVdcListConsumer;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;

public class KostRep {

    /**
     * Same as the three-argument form with a null table name; the null goes straight into
     * ActionPrintMarkedListConsumer.
     */
    public static JInvButtonPrint newPrintMarkedListButton(long reportTypeId, XXIDataSet<? extends IMarkable> ds) {
        return newPrintMarkedListButton(reportTypeId, ds, null);
    }

    /**
     * Marks the button as a list report with the given report type id, then replaces its consumer
     * with one built from the data set and table name. The cast assumes the button's built-in
     * action is an ActionPrint; any other action type would throw ClassCastException here.
     */
    public static JInvButtonPrint newPrintMarkedListButton(long reportTypeId, XXIDataSet<? extends IMarkable> ds, String table) {
        JInvButtonPrint ap = new JInvButtonPrint();
        ap.setListReport(true);
        ap.setReportTypeId(reportTypeId);
        ((ActionPrint) ap.getAction()).setActionConsumer(new ActionPrintMarkedListConsumer(ds, table));
        ap.setToolTipText(KostRepUtil.BundleStringEnum.TOOLTIP_PRINTLIST.getString());
        return ap;
    }

    /**
     * Wraps the data set in an ActionPrintTrnDoc handler and delegates to newPrintDocButton, so it
     * gets that method's icon, "printap" argument and tooltip.
     */
    public static javafx.scene.control.Button newPrintTrnDocButton(XXIDataSet<? extends IID2Markable> ds) {
        return newPrintDocButton(new ActionPrintTrnDoc(ds));
    }

    /**
     * Creates a print-icon button through ActionFactory with the handler as its action; the cast
     * relies on createButton returning a Button for this call.
     */
    public static Button newPrintDocButton(AbstractActionPrintDoc<? extends IMarkable> handler) {
        return (Button) ActionFactory.createButton(FontAwesome.fa_print, "printap", handler, KostRepUtil.BundleStringEnum.TOOLTIP_PRINTDOC.getString());
    }

    /**
     * Configures the print request directly rather than through a consumer. The report type id
     * comes from ApReport.getReportTypeID(100, bo1), and the parameters are a four-slot array. For
     * num = 42 and anum = 3 the array is {"42", "3", null, filter}, where the filter text refers
     * to :p1 and :p2, so slot order matters.
     */
    public static IAction newActionPrintTrnDoc(AbstractBaseController<?> abc, long bo1, long num, long anum) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc.getViewContext(), abc.getTaskContext());
        act.getActionObject().setTypeID(ApReport.getReportTypeID(100L, bo1));
        act.getActionObject().setParam(new String[]{Long.toString(num), Long.toString(anum), null, "TRN.iTrnNum = :p1 AND TRN.iTrnANum = :p2"});
        return act;
    }

    /**
     * Unlike the four-argument overload, no report type or parameters are set here;
     * ActionPrintTrnDocConsumer receives the task context and both numbers and supplies the print
     * input instead.
     */
    public static IAction newActionPrintTrnDoc(AbstractBaseController<?> abc, long num, long anum) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc.getViewContext(), abc.getTaskContext());
        act.setActionConsumer(new ActionPrintTrnDocConsumer(abc.getTaskContext(), num, anum));
        return act;
    }

    /**
     * Hands the whole data set to ActionPrintTrnAllDocConsumer, so the choice of rows to print is
     * left to that consumer.
     */
    public static IAction newActionPrintAllTrnDoc(AbstractBaseController<?> abc, XXIDataSet<? extends IID2Markable> trn) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc.getViewContext(), abc.getTaskContext());
        act.setActionConsumer(new ActionPrintTrnAllDocConsumer(trn));
        return act;
    }

    /**
     * Oracle-report counterpart of newPrintTrnDocButton: same pattern with
     * ActionPrintOracleReportTrnDoc.
     */
    public static javafx.scene.control.Button newPrintOracleReportTrnDocButton(XXIDataSet<? extends IID2Markable> ds) {
        return newPrintOracleReportDocButton(new ActionPrintOracleReportTrnDoc(ds));
    }

    /**
     * Same as newPrintDocButton apart from the "print1" argument and the report tooltip.
     */
    public static Button newPrintOracleReportDocButton(AbstractActionPrintDoc<? extends IMarkable> handler) {
        return (Button) ActionFactory.createButton(FontAwesome.fa_print, "print1", handler, KostRepUtil.BundleStringEnum.TOOLTIP_REPORT_PRINTDOC.getString());
    }

    /**
     * Defaults to one copy and a null idsmr.
     */
    public static IAction newActionPrintOracleReportTrnDoc(AbstractBaseController<?> abc, long num, long anum) {
        return newActionPrintOracleReportTrnDoc(abc, num, anum, 1, null);
    }

    /**
     * Sets num, anum, copy count and idsmr on the action object now, so they are fixed when the
     * action is built. setActionContext takes the controller itself here, not its view and task
     * contexts.
     */
    public static IAction newActionPrintOracleReportTrnDoc(AbstractBaseController<?> abc, long num, long anum, long copycnt, String idsmr) {
        ActionPrintOracleReportTrn act = new ActionPrintOracleReportTrn();
        act.setActionContext(abc);
        act.getActionObject().setTRN_Num(num);
        act.getActionObject().setTRN_ANum(anum);
        act.getActionObject().setCopyCount(copycnt);
        act.getActionObject().setIdSmr(idsmr);
        return act;
    }

    /**
     * Instead of fixed numbers, registers a pre-callback consumer over the data set; filling the
     * action object's fields is left to that callback.
     */
    public static IAction newActionPrintOracleReportAllTrnDoc(AbstractBaseController<?> abc, XXIDataSet<? extends IID2Markable> trn) {
        ActionPrintOracleReportTrnAll act = new ActionPrintOracleReportTrnAll();
        act.setActionContext(abc);
        act.setActionPreCallback(new ActionPrintOracleReportAllTrnDocConsumer(trn));
        return act;
    }

    /**
     * Consumer-based like the three-argument newActionPrintTrnDoc, but bo1 is passed to the
     * consumer instead of going into a report type id.
     */
    public static IAction newActionPrintTrcDoc(AbstractBaseController<?> abc, long num, long anum, long bo1) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc.getViewContext(), abc.getTaskContext());
        act.setActionConsumer(new ActionPrintTrcDocConsumer(num, anum, bo1));
        return act;
    }

    /**
     * Fixes num, anum and copycnt at build time as in newActionPrintOracleReportTrnDoc. rep is the
     * value handed to setTypePrint, and there is no idsmr.
     */
    public static IAction newActionPrintOracleReportTrcDoc(AbstractBaseController<?> abc, long num, long anum, long copycnt, ActionPrintOracleReportTrcParam.ReportEnum rep) {
        ActionPrintOracleReportTrc act = new ActionPrintOracleReportTrc();
        act.setActionContext(abc);
        act.getActionObject().setTrc_Num(num);
        act.getActionObject().setTrc_ANum(anum);
        act.getActionObject().setCopyCount(copycnt);
        act.getActionObject().setTypePrint(rep);
        return act;
    }

    /**
     * Like newActionPrintOracleReportAllTrnDoc, but the pre-callback also receives rep.
     */
    public static IAction newActionPrintOracleReportAllTrcDoc(AbstractBaseController<?> abc, XXIDataSet<? extends IID2Markable> trn, ActionPrintOracleReportTrcParam.ReportEnum rep) {
        ActionPrintOracleReportTrcAll act = new ActionPrintOracleReportTrcAll();
        act.setActionContext(abc);
        act.setActionPreCallback(new ActionPrintOracleReportAllTrcDocConsumer(trn, rep));
        return act;
    }

    /**
     * Takes boxed Long ids, unlike most factories here, so a null can reach
     * ActionPrintDpDocDocConsumer unchanged.
     */
    public static IAction newActionPrintDpDocDoc(AbstractBaseController<?> abc, Long id, Long bo1) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc.getViewContext(), abc.getTaskContext());
        act.setActionConsumer(new ActionPrintDpDocDocConsumer(id, bo1));
        return act;
    }

    /**
     * Sets a single id and a copy count; no overload supplies a default copy count.
     */
    public static IAction newActionPrintOracleReportDpDocDoc(AbstractBaseController<?> abc, long id, long copycnt) {
        ActionPrintOracleReportDpDoc act = new ActionPrintOracleReportDpDoc();
        act.setActionContext(abc);
        act.getActionObject().setId(id);
        act.getActionObject().setCopyCount(copycnt);
        return act;
    }

    /**
     * Accepts IIDMarkable rows, where the Trn and Trc list variants require IID2Markable.
     */
    public static IAction newActionPrintOracleReportAllDpDocDoc(AbstractBaseController<?> abc, XXIDataSet<? extends IIDMarkable> dp) {
        ActionPrintOracleReportDpDocAll act = new ActionPrintOracleReportDpDocAll();
        act.setActionContext(abc);
        act.setActionPreCallback(new ActionPrintOracleReportAllDpDocDocConsumer(dp));
        return act;
    }

    /**
     * Identical to the four-argument newActionPrintTrnDoc except that 108 instead of 100 goes to
     * getReportTypeID together with bo1.
     */
    public static IAction newActionPrintTrnDoc108(AbstractBaseController<?> abc, long bo1, long num, long anum) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc.getViewContext(), abc.getTaskContext());
        act.getActionObject().setTypeID(ApReport.getReportTypeID(108L, bo1));
        act.getActionObject().setParam(new String[]{Long.toString(num), Long.toString(anum), null, "TRN.iTrnNum = :p1 AND TRN.iTrnANum = :p2"});
        return act;
    }

    /**
     * Same shape as newActionPrintDpDocDoc, using ActionPrintUfMailDocConsumer.
     */
    public static IAction newActionPrintUfMailDoc(AbstractBaseController<?> abc, Long id, Long bo1) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc.getViewContext(), abc.getTaskContext());
        act.setActionConsumer(new ActionPrintUfMailDocConsumer(id, bo1));
        return act;
    }

    /**
     * List-report button: sets the report type id and installs the consumer from
     * newActionPrintVdcList. It relies on the same ActionPrint cast as newPrintMarkedListButton.
     */
    public static JInvButtonPrint newPrintVdcListButton(long reportTypeId, XXIDataSet<? extends IID2Markable> ds) {
        JInvButtonPrint ap = new JInvButtonPrint();
        ap.setListReport(true);
        ap.setReportTypeId(reportTypeId);
        ((ActionPrint) ap.getAction()).setActionConsumer(newActionPrintVdcList(ds));
        return ap;
    }

    /**
     * Single-document counterpart. List report is switched off and no report type id is set, so
     * the button keeps whatever id JInvButtonPrint starts with.
     */
    public static JInvButtonPrint newPrintVdcDocButton(XXIDataSet<? extends IID2Markable> ds) {
        JInvButtonPrint ap = new JInvButtonPrint();
        ap.setListReport(false);
        ((ActionPrint) ap.getAction()).setActionConsumer(newActionPrintVdcDoc(ds));
        return ap;
    }

    private static IActionPrintConsumer newActionPrintVdcList(XXIDataSet<? extends IID2Markable> ds) {
        return new ActionPrintVdcListConsumer(ds);
    }

    private static IActionPrintConsumer newActionPrintVdcDoc(XXIDataSet<? extends IID2Markable> ds) {
        return new ActionPrintVdcDocConsumer(ds);
    }

    /**
     * Arrays.asList wraps the varargs array without copying, so the list keeps argument order;
     * with no arguments the menu button gets an empty list.
     */
    public static JInvMenuButton newPrintMenuButton(IAction... actions) {
        JInvMenuButton mb = new JInvMenuButton();
        mb.init(ActionFactory.ActionTypeEnum.PRINT, Arrays.asList(actions));
        return mb;
    }

    public static JInvMenuButton newPrintTrnMenuButton(XXIDataSet<? extends IID2Markable> ds, long reportTypeId) {
        // Builds four actions over the same data set. Argument order here becomes the order of the
        // list passed to init: ActionPrintOracleReportTrnDoc,
        // ActionPrintOracleReportTrnMarkedList, ActionPrintTrnDoc, and ActionPrintMarkedList for
        // table "TRN_MF".
        return newPrintMenuButton(new ActionPrintOracleReportTrnDoc(ds), new ActionPrintOracleReportTrnMarkedList(ds), new ActionPrintTrnDoc(ds), new ActionPrintMarkedList(reportTypeId, ds, "TRN_MF"));
    }

    /**
     * Loaded when the class is initialized. A missing bundle makes getBundle throw
     * MissingResourceException, which fails class initialization, so any later use of KostRep also
     * fails.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("ru/dorrara/fxpdoc/util/res/KostRep");

    /**
     * Builds a three-item menu bound to the table's controller and data set adapter. None of its
     * actions captures a row when the menu is built, so one menu can serve whatever row is current
     * at click time.
     */
    public static Menu newPrintCurrentTrnDocMenu(JInvTable<? extends IID2Markable> tab) {
        Menu menu = new Menu(BUNDLE.getString("MENU_PRINT"));

        ActionPrintOracleReportTrn actrdf = new ActionPrintOracleReportTrn();
        actrdf.setActionContext(tab.getController());
        // Runs before printing. With no current row it throws StopExecuteActionBiCompException to
        // abandon the action; otherwise it copies the row's two mark ids into num and anum and
        // fixes the copy count at 1. For example, a row with ids 42 and 3 yields num 42, anum 3,
        // one copy.
        actrdf.setActionPreCallback((param) -> {
            IID2Markable cr = tab.getDataSetAdapter().getCurRow();
            if (cr == null) {
                throw new StopExecuteActionBiCompException();
            }
            param.setTRN_Num(cr.getMarkLongID1());
            param.setTRN_ANum(cr.getMarkLongID2());
            param.setCopyCount(1L);
        });
        JInvMenuItem mirdf = new JInvMenuItem(BUNDLE.getString("MENU_ITEM_PRINT"));
        mirdf.setAction(actrdf);

        ActionPrint actap = new ActionPrint();
        actap.setActionContext(tab.getController());
        // Gets the adapter rather than a row, so any row lookup is left to the consumer.
        actap.setActionConsumer(new ActionPrintCurrentTrnDocConsumer(tab.getDataSetAdapter()));
        JInvMenuItem miap = new JInvMenuItem(BUNDLE.getString("MENU_ITEM_ALTPRINT"));
        miap.setAction(actap);

        ActionPrint actap108 = new ActionPrint();
        actap108.setActionContext(tab.getController());
        // Anonymous subclass that changes only getTableId, returning 108; all other behaviour
        // comes from ActionPrintCurrentTrnDocConsumer.
        actap108.setActionConsumer(new ActionPrintCurrentTrnDocConsumer(tab.getDataSetAdapter()) {
            @Override
            protected int getTableId() {
                return 108;
            }
        });
        JInvMenuItem miap108 = new JInvMenuItem(BUNDLE.getString("MENU_ITEM_PRINT108XXX"));
        miap108.setAction(actap108);

        menu.setGraphic(IconFactory.getLabel(FontAwesome.fa_print));
        // The array order sets the order in which the items appear in the menu.
        menu.getItems().addAll(new MenuItem[]{mirdf, miap, miap108});

        return menu;
    }
}
