/*
 * Form controller for a PDual record. On init it loads a nested table view into the stack pane and
 * attaches handlers that print to the console. A second path builds a calendar with value and text
 * listeners and a calculator bound through the validation manager. OK commits the form's entity.
 */
package ru.dorrara.fxpdoc.test;

import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.valid.Calculator;

public class EditDualController extends JInvFXFormController<PDual> {

    @FXML
    private StackPane stackPane;

    private JInvCalendar calendar;

    @Override
    protected void init() throws Exception {
        // Base form setup runs before the nested table view is added to stackPane.
        super.init();

        testTableView();
    }

    private void testTableView() throws Exception {
        // Loads the table view with stackPane as its host; the returned controller's table field
        // is configured right away.
        ViewTableController vtc = ControllerUtil.load(ViewTableController.class, stackPane);

        // The CREATE action only prints a marker and opens no form.
        vtc.table.setAction(ActionFactory.ActionTypeEnum.CREATE, (fxe) -> System.out.println("\u001B[35mCREATE"));

        // Logs each old and new scene, showing when the table is attached to or detached from a
        // window.
        vtc.table.sceneProperty().addListener((observable, oldScene, newScene) -> System.out.println("\u001B[35mscene changed o=" + oldScene + " new=" + newScene));
    }

    private void testCalendar() {
        calendar = new JInvCalendar();

        // The three-argument lambda is a ChangeListener and receives both old and new values; the
        // one-argument lambda below is an InvalidationListener and reads the value itself.
        calendar.valueProperty().addListener((ChangeListener<? super LocalDate>) (observable, oldValue, newValue) -> System.out.println("\u001B[35mvalue changed o=" + oldValue + " new=" + newValue));
        calendar.valueProperty().addListener((observable) -> System.out.println("\u001B[35mvalue invalidated v=" + calendar.getValue()));

        calendar.getEditor().textProperty().addListener((ChangeListener<? super String>) (observable, oldText, newText) -> System.out.println("\u001B[35mtext changed o=" + oldText + " new=" + newText));
        calendar.getEditor().textProperty().addListener((observable) -> System.out.println("\u001B[35mtext invalidated v=" + calendar.getValue()));

        stackPane.getChildren().add(calendar);

        // The validation manager binds CalCalculator to the calendar.
        getValidMan().bindControls2Calculator(new CalCalculator(), calendar);
    }

    @FXML
    private void onTest(Event ev) {
        System.out.println("\u001B[35m===TEST===");
        // Sets today's date through Controls and then reads it back, so both printed lines can be
        // compared.
        Controls.setValue(calendar, LocalDate.now());
        System.out.println("\u001B[35m===TEST: " + Controls.getValue(calendar));
    }

    @Override
    protected boolean onOK() {
        // Commits the pending values held by the form entity.
        getFXEntity().commit();

        return false;
    }

    /**
     * The calculator only prints the value it receives.
     */
    class CalCalculator implements Calculator<LocalDate> {

        @Override
        public void calculate(LocalDate value, Control control) {
            System.out.println("\u001B[35mCalculator: " + value);
        }
    }
}
