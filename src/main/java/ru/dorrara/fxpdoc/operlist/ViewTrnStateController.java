/*
 * Sets up the payment state panel on the adapter it receives. init stores the adapter, registers
 * one F7 filter group with the TrnState id, configures the five state fields through
 * ConfigTextFieldTrnState, and attaches StateInfoLov to the STATES1 button. Both inner classes
 * read the stored adapter, so they work only after init has assigned it.
 */
package ru.dorrara.fxpdoc.operlist;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvLOVButton;

/**
 * Контроллер панели статусов платежа
 *
 */
public class ViewTrnStateController implements Initializable {

    @FXML
    private JInvTextField CTRNSTATE1;

    @FXML
    private JInvTextField CTRNSTATE2;
    
    @FXML
    private JInvTextField CTRNSTATE3;
    
    @FXML
    private JInvTextField CTRNSTATE4;
    
    @FXML
    private JInvTextField CTRNSTATE5;
    
    @FXML
    private JInvLOVButton STATES1;
   
    /**
     * Assigned in init and read later by ConfigTextFieldTrnState and StateInfoLov.
     */
    private DSFXAdapter<? extends ITrnIdSupplier> dsfx;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    /**
     * Вызывается из контроллера выше
     */
    public void init(DSFXAdapter<? extends ITrnIdSupplier> dsfx, JInvToolBar toolBar) throws Exception {
        
        this.dsfx = dsfx;
        
        dsfx.setFilterGroups(
                new F7FilterGroup[]{
            new F7FilterGroup(F7_FILTER_GROUP_ID, RESOURCE.getString("F7_GROUP_TITLE"), 99)}
        );

        ConfigTextFieldTrnState cfg = new ConfigTextFieldTrnState();
        // Each state field is configured in turn, in order 1 to 5.
        Stream.of(CTRNSTATE1, CTRNSTATE2, CTRNSTATE3, CTRNSTATE4, CTRNSTATE5).forEach(cfg);
        
        STATES1.setLOV(new StateInfoLov());        

    }

    /**
     * Функция конфигурации компонента TrnState[N] Добавляет аннотации Фильтра,
     * устанавливает конвертер и лейбл
     *
     */
    class ConfigTextFieldTrnState implements Consumer<JInvTextField> {

        /**
         * Binds the field to the TrnState filter group, narrows it to width 25 and takes its label
         * text from the bundle keyed by the field name.
         */
        @Override
        public void accept(JInvTextField tf) {
            //Аннотация фильтра для CTRNSTATE[N]
            dsfx.bindControl(F7_FILTER_GROUP_ID, new Object[]{tf});
            tf.setPrefWidth(25);
            tf.setLabel(new JInvLabel(RESOURCE.getString(tf.getFieldName())));           
            
            // Removes the first run of non-digits from the field name, so "CTRNSTATE3" gives 3.
            // That number selects both the tooltip converter and the LOV class for the field.
            int stnum = Integer.parseInt(tf.getFieldName().replaceFirst("\\D+", ""));  
          
            //Устанавливаем конвертер свойству tooltip для CTRNSTATE[N]
            tf.setTooltipConverter(new TrnStateStringConverter(dsfx, stnum));            

            //Определеяем класс LOV, на основании номера статуса в поле CTRNSTATE[N] 
            tf.setLovClassName(SimpleTrnStateLov.getLovClass(stnum).getName());
        }

    }
    
    /**
     * Ссылка на список статусов
     */
    class StateInfoLov implements ILov<TrnId> {

        /**
         * Opens the modal state-info form for the current row's transaction id. Nothing opens when
         * there is no current row or the row has no id.
         */
        @Override
        public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<TrnId>> clb) {
            
            ITrnIdSupplier cr = dsfx.getCurRow();
            if(cr == null || cr.getTrnId() == null)
                return;
            
            new FXFormLauncher(dsfx.getTaskContext(), vc, ViewStateInfoController.class)
                            .dataObject(cr.getTrnId())
                            .modal(true).show();
        }

        /**
         * Only opening the list is supported; this method and getValue always throw
         * UnsupportedOperationException.
         */
        @Override
        public boolean checkValue(TrnId value) {
            throw new UnsupportedOperationException("Not supported yet."); 
        }

        @Override
        public TrnId getValue() {
            throw new UnsupportedOperationException("Not supported yet."); 
        }
    }    
    
    /**
     * One id is shared by setFilterGroups and by each field's bindControl, which puts all five
     * state fields in the same filter group.
     */
    private final static String F7_FILTER_GROUP_ID = "TrnState";
    
    /**
     * Supplies the filter group title and the label for each state field, keyed by field name.
     */
    private final static ResourceBundle RESOURCE = AbstractBaseController.getResourceBundle(ViewTrnStateController.class);      

   
}
