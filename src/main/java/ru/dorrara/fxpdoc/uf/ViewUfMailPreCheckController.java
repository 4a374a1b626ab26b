/*
 * Shows a detail table of PUfMailPreCheck rows that follows a master data set, and shows extra
 * information on each row's IDGROUP cell. The nested helper, a subclass of
 * AbstractDetailTableController, does all data-set and requery work, and the public methods pass
 * straight through to it. The cell renderer gives a row the "pdoc-green-style" id when its CREASON
 * is set. It also attaches a tooltip whose text is built only when asked for, by a converter that
 * runs the server block IDGROUP_INFO for the row's mail and group. init must be called after FXML
 * injection and before any other public method.
 */
package ru.dorrara.fxpdoc.uf;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.control.AbstractDetailTableController;
import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.stringconverter.ReadOnlyStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fxpdoc.util.PdocTableStyle;

@SuppressWarnings("unused")
public class ViewUfMailPreCheckController implements Initializable, IDetailTableController<PUfMailPreCheck> {
    @FXML
    private JInvTable<PUfMailPreCheck> UF_MAIL_PRE_CHECK;

    @FXML
    private JInvTableColumn<PUfMailPreCheck, Long> IDGROUP;

    private ViewUfMailPreCheckControllerHelper helper;

    /**
     * Left empty because setup needs the master adapter and toolbar, which only arrive through
     * init.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {/* ignore */}

    public void init(DSFXAdapter<?> dsfxMasterTable, JInvToolBar toolBar, boolean autoRequery) throws Exception {
        // The helper is created only here, so setAutoRequery, getRowClass, getTableView and
        // getDataSetLink throw NullPointerException if called before init.
        helper = new ViewUfMailPreCheckControllerHelper(UF_MAIL_PRE_CHECK, PUfMailPreCheck.class);
        helper.init(dsfxMasterTable, toolBar, autoRequery);

        // The stylesheet gives a look to the style id the IDGROUP renderer puts on cells.
        UF_MAIL_PRE_CHECK.getStylesheets().add(PdocTableStyle.getStylesheet());
        IDGROUP.setCellRenderer(new IDGroupCellRenderer());
    }

    @Override
    public void setAutoRequery(boolean autoRequery) {
        helper.setAutoRequery(autoRequery);
    }

    @Override
    public Class<PUfMailPreCheck> getRowClass() {
        return helper.getRowClass();
    }

    public JInvTable<PUfMailPreCheck> getTableView() {
        return helper.getTableView();
    }

    @Override
    public IDataSetLink<?> getDataSetLink() {
        return helper.getDataSetLink();
    }

    static class ViewUfMailPreCheckControllerHelper extends AbstractDetailTableController<PUfMailPreCheck> {
        public ViewUfMailPreCheckControllerHelper(JInvTable<PUfMailPreCheck> table, Class<PUfMailPreCheck> rowClass) {
            super(table, rowClass);
        }

        /**
         * Passes only the master adapter and the requery flag on to the inherited two-argument
         * init.
         */
        public void init(DSFXAdapter<?> dsfxMasterTable, JInvToolBar toolBar, boolean autoRequery) throws Exception {
            init(dsfxMasterTable, autoRequery);
        }
    }

    private static class IDGroupCellRenderer implements BiConsumer<JInvTableCell<PUfMailPreCheck, Long>, Long> {
        private final IDGroupStringConverter scIDGroup = new IDGroupStringConverter();

        @Override
        public void accept(JInvTableCell<PUfMailPreCheck, Long> cell, Long val) {
            // The style depends on the whole row's CREASON, so the row item is read from the cell
            // rather than from the column value; it is null when the cell sits on an empty row.
            PUfMailPreCheck p = (PUfMailPreCheck) cell.getTableRow().getItem();

            if (p != null && p.getCREASON() != null) {
                cell.setId("pdoc-green-style");
            } else {
                // Cells are reused for other rows, so the id must be cleared, or a reused cell
                // would keep the green style of an earlier row.
                cell.setId("");
            }
            // The supplier returns the cell itself, so the converter reads whichever row the cell
            // shows at the moment the tooltip text is needed.
            cell.setTooltip(new JInvTooltipValue(() -> cell, scIDGroup));
        }
    }

    private static class IDGroupStringConverter extends ReadOnlyStringConverter<JInvTableCell<PUfMailPreCheck, Long>>
    {
        ResourceBundle resources;
        URL PLSQL_URL;
        boolean init;

        /**
         * Loads the bundle and the server URL on first use; the flag stops this from running again
         * for the same converter.
         */
        private void init()
        {
            resources = AbstractBaseController.getResourceBundle(ViewUfMailPreCheckController.class);
            PLSQL_URL = ParamMap.getPlsqlUrl(ViewUfMailPreCheckController.class);
            init = true;
        }

        @Override
        public String toString(JInvTableCell<PUfMailPreCheck, Long> cell)
        {
            // A reused cell may be bound to an empty row; its tooltip stays blank.
            PUfMailPreCheck p = (PUfMailPreCheck) cell.getTableRow().getItem();
            if (p == null)
            {
                return "";
            }

            // The block takes the row's mail id and group id, and its outputs are read back from
            // this same map.
            ParamMap pm = new ParamMap();
            pm.add("id_mail", p.getIDMAIL());
            pm.add("id_group", p.getIDGROUP());

            try
            {
                if (!init)
                {
                    init();
                }
                // Runs with the task context of the controller that owns the table, and calls init
                // first the first time so PLSQL_URL and resources are set.
                pm.exec(((JInvTable<?>) cell.getTableView()).getController().getTaskContext(), PLSQL_URL, "IDGROUP_INFO");
            }
            catch (SQLExpressionException ex)
            {
                ((JInvTable<?>) cell.getTableView()).getController().handleException(ex);
                // A failed call is passed to the table's controller to handle, and the tooltip
                // stays blank.
                return "";
            }

            String descr = pm.getString("descr");
            String reason = pm.getString("reason");

            // Without a reason, the tooltip is just the description. Otherwise the bundle pattern
            // IDGROUP_INFO gets descr as its first argument and reason as its second; a pattern of
            // "%s: %s" would give "descr: reason".
            if (reason == null)
            {
                return descr;
            }

            return String.format(resources.getString("IDGROUP_INFO"), descr, reason);
        }
    }
}
