/*
 * Sets up the lower detail pane for a master table of PTrm rows. init receives the master adapter
 * and toolbar, installs a multi-filter modifier, binds the filter fields, and builds two detail
 * tables: attributes through TRM_ATTR's own detail controller, and linked financial documents
 * through ViewVTrmLinkController. The attribute controller adds its master filter to the
 * multi-filter. The tab handlers switch each detail table's auto-requery on only while its tab is
 * selected. The link handler does nothing until init has created its controller.
 */
package ru.dorrara.fxpdoc.trmlist;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Tab;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.table.JInvTableTrnAttr;
import ru.dorrara.bicomp.util.JInvTableMultiFilterModifier;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;

@SuppressWarnings("unused")
public class ViewTrmLowerPaneController implements Initializable
{
    /**
     * FXML injects these controls by fx:id, so each field name must match the id in the markup.
     */
    @FXML private JInvTextField                     CTRMCLIENT_NAME;                //Контрагент
    @FXML private JInvTextField                     CTRMOWNA;                       //Владелец счёта
    @FXML private JInvTextField                     CTRMPURP;                       //Основание для создания документа
    @FXML private JInvTextField                     CTRMIDOPEN;                     //Ссылка на договор
    @FXML private JInvLongField                     ITRMANNEXDOC;                   //Приложения
    @FXML private JInvLongField                     ITRMANNEXLEAF;                  //Листов в приложениях
    @FXML private JInvTableTrnAttr<PVTrmAttr>       TRM_ATTR;                       //Реквизиты
    @FXML private JInvTable<PVTrmLink>              V_TRM_LINK;                     //Финансовые документы
    @FXML private JInvTextField                     CTRNPURP;                       //Назначение платежа

    /**
     * Master adapter from init, shared with both detail controllers and used by the attribute tab
     * handler for focus.
     */
    private DSFXAdapter<PTrm>                       dsfx;

    private ViewVTrmLinkController                  viewVTrmLinkController;

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {

    }

    /**
     * Must run after FXML injection because it uses the injected controls; the modifier is
     * installed before the attribute controller appends its master filter to the modifier's item
     * list.
     */
    public void init(DSFXAdapter<PTrm> dsfx, JInvToolBar toolBar) throws Exception
    {
        this.dsfx                                   = dsfx;

        //Адаптер модификатор добавляет к условию WHERE
        JInvTableMultiFilterModifier multiFilterModifier        = new JInvTableMultiFilterModifier();
        this.dsfx.setFilterModifier(multiFilterModifier);

        //Фильтры
        this.dsfx.bindControl(new Object[]{CTRMCLIENT_NAME, CTRMOWNA, CTRMPURP, ITRMANNEXDOC, ITRMANNEXLEAF, CTRMIDOPEN});

        // The third init argument is true here and false for the link table; the tab handlers
        // later toggle the same auto-requery setting.
        IDetailTableController<PVTrmAttr> attrDetailTableController   = TRM_ATTR.createDetailTableController(PVTrmAttr.class);
        attrDetailTableController.init(this.dsfx, toolBar, true);
        multiFilterModifier.getItems().add(attrDetailTableController.createMasterFilterModifier());

        viewVTrmLinkController                              = new ViewVTrmLinkController(V_TRM_LINK);
        viewVTrmLinkController.init(this.dsfx, toolBar, false);

        //Фильтр для вкладки "Документы"
        V_TRM_LINK.getDataSetAdapter().bindControl(new Object[]{CTRNPURP});
    }

    @FXML
    private void onPageParamSelectionChanged(Event ev)
    {
        // Fires when the tab is selected and when it is deselected, so isSelected tells which case
        // applies.
        Tab ctl = (Tab) ev.getSource();

        if (TRM_ATTR.getDetailTableController() != null)
        {
            TRM_ATTR.getDetailTableController().setAutoRequery(ctl.isSelected());

            if (ctl.isSelected())
            {
                // Deferred with runLater so focus is set after the tab switch finishes; focus goes
                // to the master table, not the attribute table.
                Platform.runLater(dsfx.getTable()::requestFocus);
            }
        }
    }

    @FXML
    private void onPageContSelectionChanged(Event ev)
    {
        Tab ctl = (Tab) ev.getSource();

        if (viewVTrmLinkController != null)
        {
            viewVTrmLinkController.setAutoRequery(ctl.isSelected());

            if (ctl.isSelected())
            {
                // Here focus goes to the link table itself once its tab is shown.
                Platform.runLater(V_TRM_LINK::requestFocus);
            }
        }
    }

}
