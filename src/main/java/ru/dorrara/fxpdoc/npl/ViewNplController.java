/*
 * Browser for payment purposes: one tab lists NPL rows, another lists the NPL_PARAM rows of the
 * current NPL row. Both data sets get the task context and row class and are bound to their tables
 * with filtering. They are linked by ID, so the parameter set follows the selected NPL row. One
 * toolbar serves both tables, and its actions open EditNplController or EditNplParamController.
 * The parameter tab reloads only when opened with a current NPL row. Without one, it sends the
 * user back to the first tab.
 */
package ru.dorrara.fxpdoc.npl;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import ru.dorrara.bicomp.util.JInvTableActionHelper;
import ru.dorrara.dataset.DataLinkBuilder;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;

/**
 * Назначение платежа
 */
public class ViewNplController extends JInvFXBrowserController {

    @FXML
    private JInvTable<PNpl>			tbNPL;
    @FXML
    private JInvToolBar				toolBarNPL;
    @FXML
    private JInvTable<PNplParam>	tbNPL_PARAM;
    @FXML
    private TabPane 				tabPaneNPL;
    @FXML
    private JInvTextField CNPLFORM;

    /**
     * Created once per controller. They need a task context and row class from initDataSet before
     * any binding or query.
     */
    private final XXIDataSet<PNpl> 		dsNPL = new XXIDataSet<>();
    private final XXIDataSet<PNplParam> dsNPL_PARAM = new XXIDataSet<>();

    /**
     * Инициализация набора данных
     */
    private void initDataSet() throws Exception{
        dsNPL.setTaskContext(this.getTaskContext());
        dsNPL.setRowClass(PNpl.class);
        dsNPL_PARAM.setTaskContext(this.getTaskContext());
        dsNPL_PARAM.setRowClass(PNplParam.class);
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("VIEW.TITLE"));
        // The floating style class only changes the tab pane's look.
        tabPaneNPL.getStyleClass().add("floating");

        initDataSet();
        DSFXAdapter<PNpl> dsfx = DSFXAdapter.bind(dsNPL, tbNPL, null, false);
        dsfx.setEnableFilter(true);
        // Ties the CNPLFORM text field to this adapter as well as the NPL table.
        dsfx.bindControl(CNPLFORM);
        DSFXAdapter<PNplParam> dsfx1 = DSFXAdapter.bind(dsNPL_PARAM, tbNPL_PARAM, null, false);
        dsfx1.setEnableFilter(true);

        // Makes the parameter set depend on the current PNpl row: its ID is matched against the
        // parameters' ID column.
        DataLinkBuilder.linkDataSet(dsNPL, dsNPL_PARAM, PNpl::getID, "ID", false );

        initToolBar ();

        // Both tables share one toolbar, whose standard actions come from initToolBar.
        tbNPL.setToolBar(toolBarNPL);
        JInvTableActionHelper.create(tbNPL, EditNplController.class);
        tbNPL_PARAM.setToolBar(toolBarNPL);
        // Supplies the template for new parameters. With no current NPL row it returns null;
        // otherwise the new PNplParam already carries that row's ID.
        JInvTableActionHelper.create(tbNPL_PARAM, EditNplParamController.class, ()->{
            if ( dsfx.getCurRow()==null ) {
                return null;
            } else {
                PNplParam p = new PNplParam();
                p.setID( dsfx.getCurRow().getID() );
                return p;
            }
        });

        // Loads the NPL list and focuses its table as the last step of init.
        doRefreshNPL ();
    }

    private void doRefreshNPL () {
        tbNPL.executeQuery();
        tbNPL.requestFocus();
    }

    private void doRefreshNPL_PARAM () {
        try {
            dsNPL_PARAM.executeQuery();
        } catch (Throwable th) {
            handleException(th);
        }
        tbNPL_PARAM.requestFocus();
    }


    /**
     * Инициализация панели кнопок
     */
    private void initToolBar () {
        toolBarNPL.setStandartActions(
                ActionFactory.ActionTypeEnum.CREATE, ActionFactory.ActionTypeEnum.CREATE_BY,
                ActionFactory.ActionTypeEnum.VIEW, ActionFactory.ActionTypeEnum.UPDATE,
                ActionFactory.ActionTypeEnum.DELETE
        );
    }

    /**
     * Перейти на вкладку NPL
     */
    @FXML
    private void onPgNpl (Event event) {
        Tab t = (Tab) event.getSource();
        if (t.isSelected())
            Platform.runLater(() -> tbNPL.requestFocus());
    }

    /**
     * Перейти на вкладку NPL_PARAM
     */
    @FXML
    private void onPgParam (Event event) {
        Tab t = (Tab) event.getSource();
        if ( t.isSelected() ) {
            // Parameters have no meaning without a current NPL row, so the tab cannot stay open
            // empty.
            if ( dsNPL.getCurrentRow()==null ) {
                // Без выбранной записи NPL возвращаемся на первую вкладку
                TabPane tp = t.getTabPane();
                tp.getSelectionModel().selectFirst();
            } else {
                // The parameter query runs later on the JavaFX thread, after the tab switch, and
                // then focuses the parameter table.
                Platform.runLater(() -> doRefreshNPL_PARAM ());
            }
        }
    }

}
