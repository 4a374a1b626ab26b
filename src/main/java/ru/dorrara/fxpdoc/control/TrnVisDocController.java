/*
 * Shows PTrnVisDoc rows linked to the master data set. On the first setAutoRequery call the
 * options are loaded. When access audit is "Y", the IDGROUP column gets a renderer that attaches a
 * tooltip showing the row's CREASON through a localized format.
 */
package ru.dorrara.fxpdoc.control;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.ReadOnlyStringConverter;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.DataLinkUtil;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.utils.U;

public class TrnVisDocController implements IDetailTableController<PTrnVisDoc>, Initializable {

    @FXML
    private JInvTable<PTrnVisDoc>      TRN_VISDOC;
    @FXML
    private JInvTableColumn<PTrnVisDoc, Long> IDGROUP;

    /**
     * Null until the load succeeds; it also guards checkInitComplete, so the load and the renderer
     * setup happen once.
     */
    private PTrnVisDocOptions             opt;

    private DSFXAdapter<?>      dsfxTrn;
    private IDataSetLink<?>     linkTrn;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        ControllerUtil.localize(getClass(), TRN_VISDOC);
    }

    @Override
    public void setAutoRequery(boolean bl) {
        try {
            // On failure the form handles the exception and the query settings still apply; the
            // load is retried on the next call.
            checkInitComplete();
        } catch (Exception ex) {
            TRN_VISDOC.getController().handleException(ex);
        }
        linkTrn.setAutoRequery(bl);
        if (bl) TRN_VISDOC.executeQuery();
    }

    private void checkInitComplete() throws Exception{
        if (opt == null) {
            this.opt = PreferencesWorker.load(dsfxTrn.getTaskContext(), PTrnVisDocOptions.class);
            if ("Y".equals(opt.getAccessAudit())) {
                IDGROUP.setCellRenderer(this::idGroupCellRenderer);
            }
        }
    }

    @Override
    public Class<PTrnVisDoc> getRowClass() {
        return PTrnVisDoc.class;
    }

    @Override
    public JInvTable<PTrnVisDoc> getTableView() {
        return TRN_VISDOC;
    }

    @Override
    public IDataSetLink<?> getDataSetLink() {
        return linkTrn;
    }

    @Override
    public void init(DSFXAdapter<?> dsfx, JInvToolBar toolBar, boolean autoRequery) throws Exception {

        this.dsfxTrn = dsfx;

        SQLDataSet<PTrnVisDoc> ds = new SQLDataSet<>(dsfxTrn.getTaskContext(), PTrnVisDoc.class);

        DSFXAdapter.bind(ds, TRN_VISDOC);

        linkTrn = DataLinkUtil.linkDataSet(dsfxTrn.getDataSet(), ds, autoRequery);
    }

    /**
     * A tooltip is set on every render, with or without a reason. Its value is resolved lazily:
     * the row item while the cell holds a value, and null for an empty cell.
     */
    private void idGroupCellRenderer(JInvTableCell<PTrnVisDoc, Long> cell, Long val) {
        JInvTooltipValue<?> tv = new JInvTooltipValue<>(
                () -> cell.getItem() == null ? null : cell.getTableRow().getItem());
        tv.setToolTipConverter(new IdGroupToolTipStringConverter());
        cell.setTooltip(tv);
    }

    /**
     * A static nested converter, so it uses no controller state; it only turns a row into tooltip
     * text.
     */
    static class IdGroupToolTipStringConverter extends ReadOnlyStringConverter<PTrnVisDoc> {
        @Override
        public String toString(PTrnVisDoc pojo) {
            // The CREASON resource is a format pattern, and a null reason becomes an empty string.
            // A pattern such as "Reason: %s" therefore yields "Reason: " rather than "Reason:
            // null".
            return String.format(RESOURCE.getString("CREASON"), U.nvl(pojo.getCREASON(), ""));
        }
    }

    private static final ResourceBundle RESOURCE = AbstractBaseController.getResourceBundle(TrnVisDocController.class);
}
