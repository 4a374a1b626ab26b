/*
 * Form for the manual posting of the documents marked in ViewDpcController, with its settings kept
 * in a PSetCheck saved as user preferences. OK commits and saves the settings, then starts a relay
 * chain: a parameter check, the posting procedure, optional printing of what was posted, then
 * erasing the print marker and closing. SetCheck writes SetCheckCnt and PrintMarkerID, and
 * PrintSuccess and ExitForm read them, so the steps must run in that order; each step passes
 * control on only by calling runNext.
 */
package ru.dorrara.fxpdoc.precheck;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.control.OperationDateType;
import ru.dorrara.fxpdoc.control.POperationDateType;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class EditSetCheckController extends JInvFXEntityController<PSetCheck>
{    
    @FXML
    private Pane paneDateType;
    
    @FXML
    private Pane paneHeader;

    /**
     * Stays null until SetCheck stores the marker returned by the procedure; PrintSuccess passes
     * it to the report and ExitForm erases marks by it only when it is non-null.
     */
    private Long PrintMarkerID;
    
    /**
     * Number of documents posted, 0 until SetCheck sets it; PrintSuccess prints only when it is
     * above zero.
     */
    private int  SetCheckCnt;
    
    // DataObject
    @Override
    protected PSetCheck configureDataObject() throws Exception
    {
        // Settings come from stored preferences; for an explicit date type the saved date is
        // replaced by the current date, so an explicit date left over from an earlier session is
        // not reused.
        PSetCheck p =  (PSetCheck) PreferencesWorker.load(getTaskContext(), PSetCheck.class);
        if (p.getDateType().getDateTypeEnum() == POperationDateType.DateTypeEnum.EXPLICITLY)
        {
            p.getDateType().setDateExplicitly(p.getCurrentDate());
        }
         return p;
    }

    @Override
    public ViewDpcController getParentController()
    {
        // The cast holds only when the form is opened from ViewDpcController; any other parent
        // raises ClassCastException.
        return  (ViewDpcController) super.getParentController();
    }

    @Override
    protected void init() throws Exception
    {
        //Имеются компоненты JInvCheckBoxString, которые могут иметь три значения (Y,N,U), а по умолчанию может быть только два (Y,N)
        //Поэтому каждый из таких компонентов надо "научить" оперировать двумя значениями
        setTitle(getBundleString("EDIT.TITLE")); 

        getContentPane().lookupAll("JInvCheckBoxString").forEach((o) -> ((JInvCheckBoxString) o).setAllowIndeterminate(false));

        AlertHeaderController header = (AlertHeaderController) ControllerUtil.load(AlertHeaderController.class, paneHeader);
        
        // Counts the table rows with mark value "1"; with five marked rows the header text
        // receives 5.
        Object cnt = getParentController().DPC$MARK.getAggregatorValue(AggregatorType.MARK, "1");
      
        header.setText(getBundleString("EDIT.HEADER_TITLE", new Object [] {cnt} ));
        
        OperationDateType odt =  (OperationDateType) OperationDateType.create(OperationDateType.class, paneDateType);
        
        // Binds the date-type pane to the data object's "DateType" property, passing the closed
        // and current dates from the same object.
        odt.init(this, "DateType", getDataObject().getClosedDate(), getDataObject().getCurrentDate());
        
    }
    
    @Override
    protected boolean onOK()
    {
        // Commit first so the values edited in the form reach the data object before it is saved
        // and later sent as parameters.
        getFXEntity().commit();
        try
        {
            PreferencesWorker.save(getTaskContext(),  getDataObject());        
        } catch (SQLExpressionException ex)
        {
            // A failed save is only reported; the chain below still starts.
            handleException(ex);
        }

        // Проверяем параметры, выполняем разноску, печатаем, выходим из формы
        RelayRunner.start(this, new RelayRunner [] { new CheckSetCheckParam(), new SetCheck(), new PrintSuccess(), new ExitForm() } );
        
        // Returning false keeps the form open while the chain runs; ExitForm closes it with RET_OK
        // at the end.
        return  false;
    }
    
    
    class CheckSetCheckParam extends RelayRunner<EditSetCheckController>
    {
        @Override
        public void run()
        {
            //Перед выполнением будет вызвана процедура для проверки условий и получения кол-ва документов к разноске
            ParamMap pm = new ParamMap();
            pm.add("ID_Marker",  getParentController().dsDPC.getMarkerID());
            pm.add("ID_Group",  getParentController().getCurrentPreCheckGroup());
            // Runs the procedure "PreCheckSetCheckParam" with the marker and pre-check group, and
            // hands its result map to the callback.
            pm.execParallel(getController(), "PreCheckSetCheckParam", this::onCheckSetCheckParamResult);
        }
        
        private void onCheckSetCheckParamResult(ParamMap pm)
        {
            // Only ok = 0 moves on; any other value shows ErrorMessage and, since runNext is not
            // called, the chain ends with the form still open.
            if (pm.getIntValue("ok") == 0)
            {
                runNext();
            }
            else
            {
                Alerts.error(getController(), pm.getString("ErrorMessage"));
            }
        }
    }
        
    class SetCheck extends RelayRunner<EditSetCheckController>
    {
        @Override
        public void run()
        {
            //Вызов процедуры ручной разноски операций
            ParamMap pm = new ParamMap();
            pm.add("ID_Marker",  getParentController().dsDPC.getMarkerID());
            pm.add("ID_Group",  getParentController().getCurrentPreCheckGroup());
            pm.putPojo(getController().getDataObject());  //Добавить в параметры указанное DataObject
            // The data object's fields are added to the marker and group and sent to procedure
            // "SetCheck" as a long operation.
            pm.execLongOps(getController(), "SetCheck", this::onVisualAffirmResult);
        }
        
        private void onVisualAffirmResult(ParamMap pm)
        {
            SetCheckCnt     = pm.getIntValue("cnt");  //Кол-во разнесённых документов
            PrintMarkerID   = pm.getLong("PrintMarkerID"); //Иденификатор маркера, который надо после печати уборать

            // The message shows the posted count, with ErrorMessage as extra detail; the chain
            // goes on whatever that text holds.
            Alerts.info(getController(), null, getController().getBundleString("SET_CHECK_SUCCESS", new Object [] {SetCheckCnt} ), pm.getString("ErrorMessage")); 
            
            runNext();
        }
        
    }    

    class PrintSuccess extends RelayRunner<EditSetCheckController>
    {
        @Override
        public void run()
        {
            // Example: with the print flag "Y" but cnt = 0 nothing is printed and the chain passes
            // straight to ExitForm.
            if ("Y".equals(getDataObject().getPrintSuccess()) && SetCheckCnt > 0 )
            {
                
                ActionPrint act = new ActionPrint();
                act.setActionContext(getController());
                act.getReportObject().setTypeId(204002);
                // The report receives the marker from SetCheck as its parameter and is sorted by
                // the DPC data set's completed order.
                act.getReportObject().setParam2(new Object[] {PrintMarkerID});
                act.getReportObject().setSort(getParentController().dsDPC.getCompletedOrderBy());
                // runNext is called from the action's finally callback, not after handle(), so
                // closing waits for the print action to end.
                act.setActionFinallyCallback(() -> runNext());
                act.handle();
            }
            else
            {
                runNext();
            }
        }
    }    
    
    class ExitForm extends RelayRunner<EditSetCheckController>
    {
       
        @Override
        public void run()
        {
            if (PrintMarkerID != null) PDocUtl.EraseMarks(getController(), PrintMarkerID);
            //После принудительной разноски необходимо закрыть форму редактирования
            closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
        }
        
    }    
    
}
