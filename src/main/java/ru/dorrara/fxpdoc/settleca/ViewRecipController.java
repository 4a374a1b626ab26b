/*
 * Shows a paged, filterable table of recipient rows for the form's data object. init sets the
 * title and creates a ReaderDataSet fed by RecipDataSupplier. It then binds that dataset to the
 * RECIP table and the five filter fields, and loads the table. The supplier runs the "BuildRecip"
 * procedure with the part and bank id to get a row total. The RecipDataReader it returns then
 * pulls pages through "GetPartRecip" using a 1-based from/to range until from passes that total.
 */
package ru.dorrara.fxpdoc.settleca;

import java.util.List;
import java.util.function.Function;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.IDataReader;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.ReaderDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;

public class ViewRecipController extends JInvFXFormController<PRecipDataObject> {

    // <editor-fold defaultstate="collapsed" desc="Fields from FXML">
    @FXML
    private JInvTable<PRecip> RECIP;

    @FXML
    private JInvToolBar toolBar;

    // <editor-fold defaultstate="collapsed" desc="filter">
    @FXML
    private JInvTextField CBNKINN;

    @FXML
    private JInvTextField CBNKNAME;

    @FXML
    private JInvTextField CTRNINN;

    @FXML
    private JInvTextField CTRNNAME;

    @FXML
    private JInvTextArea CTRNPURP;
    // </editor-fold>

    private IDataSet<PRecip> dsRECIP;

    // </editor-fold>

    private void initDataSet() throws Exception {
        // Rows come only through RecipDataSupplier. This must run before DSFXAdapter.bind below,
        // which reads dsRECIP.
        dsRECIP = new ReaderDataSet<>(PRecip.class, new RecipDataSupplier());
    }

    @Override
    protected void init() throws Exception {
        // The bundle's VIEW.TITLE pattern gets the data object's title info as its one argument.
        setTitle(getBundleString("VIEW.TITLE", new Object[]{getDataObject().getTitleInfo()}));
        initDataSet();
        DSFXAdapter<PRecip> dsfx = DSFXAdapter.bind(dsRECIP, RECIP);
        dsfx.setEnableFilter(true);

        dsfx.bindControl(CBNKINN);
        dsfx.bindControl(CBNKNAME);
        dsfx.bindControl(CTRNINN);
        dsfx.bindControl(CTRNNAME);
        dsfx.bindControl(CTRNPURP);

        // Инициализация панелей и кнопок в toolBar`e
        initToolBar();

        RECIP.setToolBar(toolBar);
        // The toolbar's refresh action and the first load both go through doRefresh, so the table
        // query is the only reload path.
        RECIP.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());

        // Загрузка таблицы платежей
        doRefresh();
    }

    private void doRefresh() {
        RECIP.executeQuery();
    }

    private void initToolBar() {
    }

    /**
     * The supplier starts a read. It passes the data object's part and bank id to "BuildRecip" and
     * reads back the "ok", "error" and "total" outputs.
     */
    private class RecipDataSupplier implements Function<IDataSet<PRecip>, IDataReader<PRecip>> {
        @Override
        public IDataReader<PRecip> apply(IDataSet<PRecip> ds) {
            ParamMap pm = new ParamMap();
            pm.add("Part", getDataObject().getPart());
            pm.add("ID_Bnk", getDataObject().getBnkID());
            try {
                pm.exec(ViewRecipController.this, "BuildRecip");
            } catch (SQLExpressionException ex) {
                // Function.apply cannot throw checked exceptions, so the SQL expression error is
                // rethrown unchecked.
                throw new RuntimeException(ex);
            }

            // Any "ok" value other than 1 stops the read with an AlertException that carries the
            // procedure's "error" text, and no reader is created.
            if (pm.getIntValue("ok") != 1) {
                throw new AlertException(pm.getString("error"));
            }

            return new RecipDataReader(pm.getIntValue("total"));
        }
    }

    private class RecipDataReader implements IDataReader<PRecip> {
        private final int total;

        /**
         * from is the 1-based number of the next row to fetch.
         */
        private int from = 1;

        public RecipDataReader(int total) {
            this.total = total;
        }

        @Override
        public boolean isEOF() {
            // A total of 0 makes the reader finish at once, because from starts at 1.
            return from > total;
        }

        @Override
        public void close() throws DataSetException {
        }

        @Override
        public List<PRecip> getNextPage(int nRowCount) {
            ParamMap pm = new ParamMap();
            pm.put("from", from);
            // The upper bound is clamped to total. For example, with total 120 and pages of 50,
            // the ranges are 1–50, 51–100 and 101–120.
            pm.put("to", Math.min(from + nRowCount - 1, total));

            try {
                pm.exec(ViewRecipController.this, "GetPartRecip");
            } catch (SQLExpressionException ex) {
                throw new RuntimeException(ex);
            }

            List<PRecip> recip = pm.getList("TabRecip");
            // from moves by the number of rows actually returned, not by nRowCount. An empty page
            // therefore leaves from, and isEOF, unchanged.
            from += recip.size();
            return recip;
        }
    }

}
