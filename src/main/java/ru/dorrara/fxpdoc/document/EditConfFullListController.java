/*
 * Drives a form where the user enters a sum to write off or accept against a document. It shows a
 * document info header, takes its title from the write-off options passed at open time, and
 * removes grid rows that do not apply to the current mode. An exchange-rate subform is created
 * only when the account and sum currencies differ, and it then also feeds the SUMMA tooltip. A
 * calculator bound to SUMMA sets SUMMA_OST to the remaining amount minus the entered sum and flags
 * a negative result. afterInit runs that calculator once so the remainder is filled before any
 * edit, and OK only commits the bound entity.
 */
package ru.dorrara.fxpdoc.document;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.stringconverter.BiCompStringConverter;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.GridPaneUtil;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.decorator.ValueFieldDecorator;
import ru.dorrara.fx.form.controls.IStateControl;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fxpdoc.acc_info.PAccInfo;
import ru.dorrara.fxpdoc.action.ActionAccInfo;
import ru.dorrara.fxpdoc.control.ExchangeRate;

public class EditConfFullListController extends JInvFXFormController<IConfFullList> {
    
    @FXML private JInvTextFieldAccountNum ACCOUNT;
    @FXML private JInvMoneyField SUMMA;
    @FXML private JInvMoneyField SUMLEFT;
    @FXML private JInvMoneyField SUMMA_OST;
    @FXML private JInvLongField WRITEOFF;
    @FXML private JInvLabel lblWRITEOFF;
    @FXML private JInvTextField CONTENT;

    @FXML private JInvButton ACC_INFO;

    @FXML private GridPane grid;
    @FXML private Pane RATE_PANE;
    @FXML private Pane header;
    
    /**
     * Stays null when the rate row is removed or skipped by the mode branch; init checks it for
     * null before wiring the SUMMA tooltip.
     */
    private ExchangeRate rate;

    @Override
    protected void init() throws Exception {
        // force set FormName
        setName("CONF_F_L");
        
        AlertHeaderController alert = ControllerUtil.load(AlertHeaderController.class, header);
        alert.setText(getDataObject().getSimpleDocInfo());
        alert.setImageType(AlertHeaderController.ImageTypeEnum.INFORMATION);

        // A null value means the form was opened without write-off options, which init treats as
        // the setup case.
        POptionsWriteOff opt = (POptionsWriteOff)getInitParameter(ParametersEnum.OPTIONS_WRITEOFF);
        if (opt != null) {
            // The key is built from the mode name, so WRITEOFF mode reads the bundle key
            // TITLE.WRITEOFF.
            setTitle(getBundleString(String.format("TITLE.%s", opt.getMode())));
        } else {
            setTitle(getBundleString("TITLE.WRITEOFF_ON_SETUP"));
        }
        
        initToolBar();
       
        // The account and rate rows stay for write-off, for the no-options case and for accept
        // when the document goes to TO_TRN; every other mode drops both rows.
        if (opt == null || opt.getMode() == WriteOffModeEnum.WRITEOFF 
                        || (opt.getMode() == WriteOffModeEnum.ACCEPT 
                            &&  getDataObject().getPlaceDoc() == PWriteOffParam.PlaceDocEnum.TO_TRN)) {
            // курс нужен только при разных валютах
            if (getDataObject().getACCOUNT_CUR().equals(getDataObject().getSUM_CUR()))
                GridPaneUtil.deleteRow(grid,GridPane.getRowIndex(RATE_PANE)); 
            else {
                // The subform is loaded into RATE_PANE and bound under the name Rate, which
                // matches the Rate column of IConfFullList.
                rate = ExchangeRate.create(ExchangeRate.class, RATE_PANE);
                rate.init(this, "Rate");
                // произвольный курс обязателен, иначе курс только для просмотра
                if (opt != null && ExchangeRate.isArbitraryRate(opt.getCRS_TYPE()))
                    rate.setRequired(true);
                else
                    rate.setEditable(false);
            }
            // Without options the remainder, content and write-off controls are dropped; WRITEOFF
            // and its label are removed as nodes rather than by deleting a row.
            if (opt == null) {
                GridPaneUtil.deleteRow(grid, GridPane.getRowIndex(SUMLEFT));
                GridPaneUtil.deleteRow(grid, GridPane.getRowIndex(CONTENT));
                grid.getChildren().remove(WRITEOFF);
                grid.getChildren().remove(lblWRITEOFF);
            }
        } else {
            GridPaneUtil.deleteRow(grid, GridPane.getRowIndex(ACCOUNT));
            GridPaneUtil.deleteRow(grid, GridPane.getRowIndex(RATE_PANE));
        }
        // SummaOstCalculator runs whenever SUMMA changes.
        getValidMan().bindControls2Calculator(new SummaOstCalculator(), SUMMA);

        // Money tooltips are shown in the sum's currency, and the value is passed through
        // unchanged.
        BiCompStringConverter<Object> forSum = BiCompStringConverter.forSum(this, (val) -> val, 
                                                                          (src) -> getDataObject().getSUM_CUR());
        // Every money field in the content pane gets the same converter, SUMLEFT and SUMMA_OST
        // included.
        getContentPane().lookupAll("JInvMoneyField").forEach((mf) -> ((JInvMoneyField)mf).setTooltipConverter(forSum));
        
        // This runs after the loop, so SUMMA keeps the rate-aware converter and the loop does not
        // overwrite it.
        if (rate != null) {
            SUMMA.setTooltipConverter(new SumRateStringConverter(forSum, rate, getDataObject().getACCOUNT_CUR()));
        }
    }

    private void initToolBar() {
        // The action calls setAccInfo to fill its query parameters with the document's account
        // data.
        ACC_INFO.setAction(new ActionAccInfo(this::setAccInfo));
    }

    @Override
    protected void afterInit() {
        // Running the calculators here fills SUMMA_OST for the initial SUMMA before the user types
        // anything.
        getValidMan().runCalculators();
        SUMMA.requestFocus();
    }
    
    @Override
    protected boolean onOK() {
        // Commit copies control values into the data object, and returning true accepts the form.
        getFXEntity().commit();
        return true;
   }

    private void setAccInfo(PAccInfo param) {
        param.setAccount(getDataObject().getACCOUNT());
        param.setCurrency(getDataObject().getACCOUNT_CUR());
        param.setIDSmr(getDataObject().getACCOUNT_IDSMR());
    }
    
    public boolean isDisableSavedDimensions() {
        return true;
    }
    
    public enum ParametersEnum {
        /**
         * {@link ru.dorrara.fxpdoc.document.POptionsWriteOff} ключ для передачи опций операции списания, в 
         * зав-ти от кот. форма может по-разному отображаться.
         */
        OPTIONS_WRITEOFF,
    }

    class SummaOstCalculator implements Calculator<BigDecimal> {
        
        /**
         * Created on the first calculation and reused afterwards.
         */
        private ValueFieldDecorator decor = null;

        @Override
        public void calculate(BigDecimal value, Control control) {
            
            // With SUMLEFT 1000, a sum of 250 gives 750 (VALUE) and 1200 gives -200 (ERROR); a
            // null sum leaves 1000, and a null SUMLEFT gives the NULL state.
            BigDecimal ost = getDataObject().getSUMLEFT();
            if (value != null && ost != null)
                ost = ost.subtract(value);
            SUMMA_OST.setValue(ost);
            
            if (decor == null)
                decor = new ValueFieldDecorator(SUMMA_OST);
            
            if (ost == null)    decor.set(IStateControl.State.NULL);
            else if (ost.compareTo(BigDecimal.ZERO) < 0) decor.set(IStateControl.State.ERROR);
            else                decor.set(IStateControl.State.VALUE);
        }
        
    }

}
