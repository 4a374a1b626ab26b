/*
 * Collects the parameters for generating documents: transaction date, creation date and list ID.
 * Defaults are loaded through a server "init" call that also supplies the closed and current
 * dates, the available lists and a print marker ID. On OK, after a yes/no confirmation, the form
 * data and the marker are sent to IDOC_SR.Generate_Doc as a long operation. The result is then
 * presented by a relay chain of error, operation-list and audit steps. A toolbar button opens the
 * list editor modally and reloads the list combo box when it closes.
 */
package ru.dorrara.fxpdoc.sendrest;

import javafx.event.Event;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.stringconverter.ListStringConverter;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.JInvComboBoxUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.icons.enums.FontAwesome;

public class EditSendRestController extends JInvFXFormController<PSendRest> 
{
//-Control
    @FXML
    private JInvCalendar                   DTran;
    @FXML
    private JInvCalendar                   DCreate;
    @FXML
    private JInvComboBoxSimple<Long>       ListID;
    @FXML
    private JInvToolBar                    toolBar;                
//-Fields
    private long PrintMarkerID;
    
    @Override
    protected void init() throws Exception
    {
        setName("SENDREST");
        setTitle(getBundleString("TITLE"));
//-Init        
        ParamMap pm = new ParamMap();
        pm.exec(this, "init");
        // The marker returned by init is passed to generation, and the result steps use it to find
        // the generated rows.
        PrintMarkerID = pm.getLong("PrintMarkerID");
//-DTran/DCreate
        HighlightCloseDayDecorator.create(DTran,   pm.getLocalDate("ClosedDate"), pm.getLocalDate("CurrentDate"));
        // Both calendars highlight days relative to the closed date and the current date from
        // init.
        HighlightCloseDayDecorator.create(DCreate, pm.getLocalDate("ClosedDate"), pm.getLocalDate("CurrentDate"));
        // Dates are defaulted to the current date only when empty, so existing values are kept.
        if (getDataObject().getDTran()   == null) getDataObject().setDTran(pm.getLocalDate("CurrentDate"));
        if (getDataObject().getDCreate() == null) getDataObject().setDCreate(pm.getLocalDate("CurrentDate"));
//-ListID        
        ListStringConverter<PDnvSrList, Long> sc = new ListStringConverter<>(pm.getList("CurSrList", PDnvSrList.class), PDnvSrList::getID, PDnvSrList::getCDESCRIPTION);
        JInvComboBoxUtil.createAutoCompletionBinding(ListID, sc);
        // With no lists available, ListID stays null.
        if (getDataObject().getListID() == null && !sc.keySet().isEmpty())
            getDataObject().setListID(sc.firstKey());
//-toolBar       
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_cog, "", ev -> onConfig(ev), getBundleString("CONFIG_TOOLTIP")));        
    }
    
    private void onConfig(Event ev)
    {
        // Commits the pending edits into the data object before the modal form opens.
        getFXEntity().commit();
        // The callback runs whatever the modal form returns, because onConfigResult ignores its
        // result argument.
        new FXFormLauncher<ViewDnvSrListController>(this, ViewDnvSrListController.class).callback(this::onConfigResult).doModal();
    }

    private void onConfigResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<?> ctrl) 
    {
        SQLDataSet<PDnvSrList> ds;
        try
        {
            // Reloads the lists ordered by CDESCRIPTION, since the config form may have changed
            // them.
            ds = populateDataSet(PDnvSrList.class, null, null, "CDESCRIPTION", 2);
        } catch (DataSetException ex)
        {
            handleException(ex); 
            return;
        }
        ListStringConverter<PDnvSrList, Long> sc = new ListStringConverter<>(ds.getRows(), PDnvSrList::getID, PDnvSrList::getCDESCRIPTION);
        // The value is saved, then cleared before the items are removed and refilled. Example: if
        // the old ID 5 is still listed it is selected again; if it was removed, the first key is
        // chosen; if no lists remain, the value is null.
        Long value = ListID.getValue();
        ListID.setValue(null);
        ListID.getItems().clear();
        sc.apply(ListID);               
        ListID.setValue(sc.keySet().contains(value) ? value : sc.keySet().isEmpty() ? null : sc.firstKey());
    }

    @Override
    protected boolean onOK()
    {
        getFXEntity().commit();
        if (!Alerts.yesNo(this, getBundleString("MESSAGE.DO_GENERATE")))
            return false;
            
        ParamMap pm = new ParamMap();
        // Form fields are sent under the "BLK_CONTROL" prefix, which the audit step later reads as
        // BLK_CONTROL$ListID.
        pm.putPojo(getDataObject(), "BLK_CONTROL");
        pm.put("PrintMarkerID", PrintMarkerID);
        pm.execLongOps(this, "IDOC_SR.Generate_Doc", this::onGenerateResult);      
        // Returns false so the form stays open; the outcome is handled in onGenerateResult through
        // the long-operation callback.
        return false;
    }
    
    private void onGenerateResult(ParamMap pm)
    {
        // The steps run in this order, and each one starts the next with runNext.
        RelayRunner.start(this, new EditSendRestResultPresent.ShowError(pm),
                                new EditSendRestResultPresent.ShowOperlist(pm),
                                new EditSendRestResultPresent.ShowAudit(pm));
    }
}
