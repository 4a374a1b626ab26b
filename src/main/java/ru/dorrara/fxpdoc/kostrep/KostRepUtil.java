/*
 * Static helpers for print actions that work on marked rows. They read localized strings from the
 * class's resource bundle and show confirmation dialogs, one offering one or all documents and one
 * confirming printing with a printer choice. They also ensure that marked rows share exactly one
 * document type and call named stored procedures held in the class's PLSQL XML resource. Most
 * SQLExpressionException failures are wrapped in RuntimeException, but both ClearMrk overloads
 * declare them. When the type check finds zero or several types, it throws
 * StopExecuteActionBiCompException carrying a bundle message, which ends the current action.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.net.URL;
import java.time.LocalDate;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.stringconverter.PrinterStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.dataset.mark.MarkDescriptor;
import ru.dorrara.dataset.mark.MarkModeEnum;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.converter.TypeConverter;

public class KostRepUtil
{
    /**
     * Shared by every getBundleString overload; a missing key makes ResourceBundle.getString throw
     * MissingResourceException.
     */
    protected static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(KostRepUtil.class);
    /**
     * Location of the named procedures run by callStoredProc, getMrkCount and ClearMrk.
     */
    protected static final URL PLSQL_XML = ParamMap.getPlsqlUrl(KostRepUtil.class);

    public static final String DATEFORMAT_GERMAN = "dd.MM.yyyy";
    public static final String DATEFORMAT_GERMAN_SHORT = "dd.MM.yy";

    public KostRepUtil() {}

    /**
     * Result of showAlertOneDoc; CANCEL covers every outcome other than the two document buttons.
     */
    public static enum AlertOneDocEnum
    {
        ONE, ALL, CANCEL
    }

    /**
     * Each constant's name is used directly as its bundle key.
     */
    public static enum BundleStringEnum
    {
        NO_DOCS, NO_MARKED_DOCS, NO_SUPPORT_MARK, MORE_MARKED_BO1, REPORT_IS_NOT_DEFINED, TOOLTIP_REPORT_PRINTDOC, TOOLTIP_REPORT_PRINTLIST, TOOLTIP_PRINTDOC, TOOLTIP_PRINTLIST, TITLE_PRINT, PRINT_RET_OK, SEND_TO_PRINTER, CONFIRM_PRINT, PRINTER;

        private BundleStringEnum()
        {
        }

        public String getString()
        {
            return KostRepUtil.getBundleString(this);
        }

        /**
         * For SEND_TO_PRINTER, an empty first argument is replaced by the default printer's name,
         * or by a fixed message when there is no default printer, before formatting. Other
         * constants are formatted with the arguments as given.
         */
        public String getString(Object... args)
        {
            if ((this == SEND_TO_PRINTER) && ("".equals(args[0])))
            {
                return javafx.print.Printer.getDefaultPrinter() != null ? getString(new Object[]{javafx.print.Printer.getDefaultPrinter().getName()}) : getString("No Default Printer Found");
            }
            return KostRepUtil.getBundleString(this, args);
        }
    }

    /**
     * Positional-parameter variant; the overload below passes named parameters from a map.
     */
    protected static void callStoredProc(String name, TaskContext tc, Object... param)
    {
        try
        {
            SQLExpressionFactory.INSTANCE().execute(PLSQL_XML, name, tc.getConnection(), param);
        }
        catch (SQLExpressionException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    protected static void callStoredProc(String name, TaskContext tc, Map<String, Object> param)
    {
        try
        {
            SQLExpressionFactory.INSTANCE().execute(PLSQL_XML, name, tc.getConnection(), param);
        }
        catch (SQLExpressionException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    private static String getBundleString(String key)
    {
        return BUNDLE.getString(key);
    }

    private static String getBundleString(BundleStringEnum key)
    {
        return getBundleString(key.name());
    }

    /**
     * The bundle text is used as a String.format pattern, so its placeholders must match the
     * arguments.
     */
    private static String getBundleString(String key, Object... args)
    {
        return String.format(BUNDLE.getString(key), args);
    }

    private static String getBundleString(BundleStringEnum key, Object... args)
    {
        return getBundleString(key.name(), args);
    }

    /**
     * Shows a confirmation with three buttons and maps the pressed button back by identity.
     */
    public static AlertOneDocEnum showAlertOneDoc(ViewContext vc, Node node)
    {
        javafx.scene.control.ButtonType one = new javafx.scene.control.ButtonType(getBundleString("ONE_DOC"), javafx.scene.control.ButtonBar.ButtonData.OK_DONE);
        javafx.scene.control.ButtonType all = new javafx.scene.control.ButtonType(getBundleString("ALL_DOC"), javafx.scene.control.ButtonBar.ButtonData.OK_DONE);
        javafx.scene.control.ButtonType brk = new javafx.scene.control.ButtonType(getBundleString("CANCEL"), javafx.scene.control.ButtonBar.ButtonData.CANCEL_CLOSE);
        javafx.scene.control.ButtonType showAlert = Alerts.showAlert(vc, javafx.scene.control.Alert.AlertType.CONFIRMATION, getBundleString("CHOICE"), getBundleString("AL_ONE_DOC"), node, null, new javafx.scene.control.ButtonType[]{one, all, brk});

        return showAlert == one ? AlertOneDocEnum.ONE : showAlert == all ? AlertOneDocEnum.ALL : AlertOneDocEnum.CANCEL;
    }

    /**
     * Items are the converter's keys, and -1 is preselected; confirmPrintAndSelectPrinter treats
     * -1 as no specific printer.
     */
    protected static JInvComboBoxSimple<Long> newPrinterChoiceControl()
    {
        PrinterStringConverter sc = new PrinterStringConverter();

        JInvComboBoxSimple<Long> prn_id = new JInvComboBoxSimple<Long>();
        prn_id.setConverter((StringConverter) sc);
        prn_id.getItems().addAll(sc.keySet());
        prn_id.setValue(Long.valueOf(-1L));
        return prn_id;
    }

    /**
     * Returns null unless YES is pressed. With YES, it returns "" when -1 is still selected, which
     * is the same empty value that SEND_TO_PRINTER.getString replaces with the default printer.
     * Otherwise it returns the converter's text for the chosen key.
     */
    public static String confirmPrintAndSelectPrinter(ViewContext vc, String question)
    {
        JInvComboBoxSimple<Long> prn_id = newPrinterChoiceControl();

        HBox node = new HBox(5.0D, new Node[]{new ru.dorrara.fx.form.controls.JInvLabel(BundleStringEnum.PRINTER.getString()), prn_id});
        node.setAlignment(javafx.geometry.Pos.CENTER_LEFT);

        if (Alerts.showAlert(vc, javafx.scene.control.Alert.AlertType.CONFIRMATION, BundleStringEnum.CONFIRM_PRINT.getString(), question, node, null, new javafx.scene.control.ButtonType[]{javafx.scene.control.ButtonType.YES, javafx.scene.control.ButtonType.NO}) == javafx.scene.control.ButtonType.YES)
        {
            if (((Long) prn_id.getValue()).longValue() == -1L) return "";
            return (String) prn_id.getConverter().toString(prn_id.getValue());
        }

        return null;
    }

    /**
     * Runs the named query of the given class with the marker id as its only parameter and counts
     * the loaded rows. The query classes here select DISTINCT types, so the count is the number of
     * distinct types. For example, marked documents of types 3 and 5 give two rows and
     * MORE_MARKED_BO1, and no rows gives NO_DOCS. The dataset is closed before either exception is
     * thrown.
     */
    public static long getDistinctMarkedType(XXIDataSet<? extends IMarkable> ds, Class<? extends AbstractPDistinctMarkedType> cl)
    {
        Long bo1 = null;

        int rowCount;
        try (SQLDataSet<AbstractPDistinctMarkedType> dsMrk = new SQLDataSet(ds.getTaskContext(), cl))
        {
            dsMrk.setParameter(0, ds.getMarkerID());
            dsMrk.executeQuery();

            rowCount = dsMrk.getLoadedRowCount();
            if (rowCount == 1)
                bo1 = ((AbstractPDistinctMarkedType) dsMrk.getCurrentRow()).getITYPE();
        }
        catch (DataSetException ex)
        {
            throw new RuntimeException(ex);
        }

        if (rowCount == 0)
            throw new StopExecuteActionBiCompException(BundleStringEnum.NO_DOCS.getString());

        if (rowCount != 1)
            throw new StopExecuteActionBiCompException(BundleStringEnum.MORE_MARKED_BO1.getString());

        return bo1.longValue();
    }

    /**
     * MIN/MAX variant: maps the null result to NO_DOCS and the Long.MAX_VALUE sentinel to
     * MORE_MARKED_BO1.
     */
    public static long getDistinctMarkedType(XXIDataSet<? extends IDistinctMarkedPrintType> ds)
    {
        Long bo1 = IDistinctMarkedPrintType.getMarkedPrintType(ds.getRowClass(), ds.getTaskContext(), ds.getMarkerID());
        if (bo1 == null)
            throw new StopExecuteActionBiCompException(BundleStringEnum.NO_DOCS.getString());

        if (bo1.longValue() == Long.MAX_VALUE)
            throw new StopExecuteActionBiCompException(BundleStringEnum.MORE_MARKED_BO1.getString());

        return bo1.longValue();
    }

    /**
     * Runs UTIL.MRK_Count and narrows its long "cnt" output to int.
     */
    public static int getMrkCount(TaskContext tc, long markerId, int mode)
    {
        try
        {
            return new ParamMap().add("mrk_id", Long.valueOf(markerId)).add("mode", Integer.valueOf(mode)).exec(tc, PLSQL_XML, "UTIL.MRK_Count").getLong("cnt").intValue();
        }
        catch (SQLExpressionException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public static void ClearMrk(TaskContext tc, long markerId, int mode) throws SQLExpressionException
    {
        new ParamMap().add("mrk_id", Long.valueOf(markerId)).add("mode", Integer.valueOf(mode)).exec(tc, PLSQL_XML, "ClearMrkWithMode");
    }

    /**
     * Same procedure as the overload above, with a null mode.
     */
    public static void ClearMrk(TaskContext tc, long markerId) throws SQLExpressionException
    {
        new ParamMap().add("mrk_id", Long.valueOf(markerId)).add("mode", null).exec(tc, PLSQL_XML, "ClearMrkWithMode");
    }

    /**
     * Calls the ToMrk procedure with the marker id as its single positional argument.
     */
    public static void TrnToMrk(TaskContext tc, long markerId)
    {
        callStoredProc("ToMrk", tc, new Object[]{Long.valueOf(markerId)});
    }

    /**
     * Requires a dataset that supports marking. In either mark mode, a null table runs TrnToMrk.
     * Otherwise the procedure receives the table name and the key column names, plus the second
     * key column for MRK_ID2. Any other mark mode does nothing.
     */
    public static void ToMrk(XXIDataSet<? extends IMarkable> ds, String table)
    {
        if (!ds.isSupportMark())
        {
            throw new UnsupportedOperationException(BundleStringEnum.NO_SUPPORT_MARK.getString());
        }

        if ((ds.getMarkMode() == MarkModeEnum.MRK_ID2) || (ds.getMarkMode() == MarkModeEnum.MRK_ID))
        {
            if (table == null)
                TrnToMrk(ds.getTaskContext(), ds.getMarkerID());
            else
            {
                String[] markKeyColumns = new MarkDescriptor(ds.getRowClass()).getMarkKeyColumns();

                Map<String, Object> map = new ParamMap();
                map.put("id_mrk", Long.valueOf(ds.getMarkerID()));
                map.put("id1", markKeyColumns[0]);
                map.put("table", table);

                if (ds.getMarkMode() == MarkModeEnum.MRK_ID2)
                {
                    map.put("id2", markKeyColumns[1]);
                    callStoredProc("ID2TableToMrk", ds.getTaskContext(), map);
                }
                else
                {
                    callStoredProc("IDTableToMrk", ds.getTaskContext(), map);
                }
            }
        }
    }

    /**
     * Uses the same pattern as DATEFORMAT_GERMAN.
     */
    public static String convertToGermanString(LocalDate date)
    {
        return TypeConverter.convertToString(date, "dd.MM.yyyy");
    }
}
