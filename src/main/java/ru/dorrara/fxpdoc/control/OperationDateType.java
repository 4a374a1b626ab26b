/*
 * Edits the operation date type, picked from a radio group, plus an explicit date that is editable
 * only while the explicit option is selected. The last explicit date is kept in explicitlyDate:
 * switching away saves it and clears and disables the calendar, and switching back restores it.
 * calculateValue builds a POperationDateType from the selected radio's value and that remembered
 * date. changeValue selects the radio that matches an incoming value. The editable flag enables
 * the radios, and it enables and requires the calendar only while the explicit option is selected.
 */
package ru.dorrara.fxpdoc.control;

import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

import ru.dorrara.bicomp.control.AbstractPojoControl;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvRadioButton;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.ValidMan;
import ru.dorrara.utils.U;

/**
 * Управление типом даты операции для внутренних документов
 *
 */
public class OperationDateType extends AbstractPojoControl<POperationDateType> {
    @FXML private JInvCalendar DATE_EXPLICITLY;
    @FXML private JInvRadioButton DATE_TYPE$EXPLICITLY;
    @FXML private TitledPane DATE_TYPE_PANE;
    @FXML private GridPane DATE_TYPE_GRID;
    @FXML private ToggleGroup dateType;

    /**
     * It outlives switching away from the explicit option, and calculateValue always stores it, so
     * a remembered date is still reported while another type is selected.
     */
    private LocalDate explicitlyDate;

    @Override
    public void init(AbstractBaseController<?> abc, String propertyName) throws Exception {
        super.init(abc, propertyName);
        DATE_TYPE$EXPLICITLY.selectedProperty().addListener((observable, oldValue, newValue) -> explicitlyChanged(observable, oldValue, newValue));
    }

    /**
     * Параметры closed и current не используются
     */
    public void init(AbstractBaseController<?> abc, String propertyName,
            LocalDate closed, LocalDate current) throws Exception {
        this.init(abc, propertyName);
    }

    private void explicitlyChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // Selecting the explicit option makes the calendar required and enabled and refills it
        // from the saved date; deselecting does the reverse.
        if (newValue) {
            DATE_EXPLICITLY.setRequired(true);
            DATE_EXPLICITLY.setDisable(false);
            DATE_EXPLICITLY.setValue(explicitlyDate);
        } else {
            // Saved before the value is cleared below; in the reverse order null would be stored.
            explicitlyDate = (LocalDate) DATE_EXPLICITLY.getValue();
            DATE_EXPLICITLY.setRequired(false);
            DATE_EXPLICITLY.setValue(null);
            DATE_EXPLICITLY.setDisable(true);
        }
    }

    @Override
    protected POperationDateType calculateValue() {
        POperationDateType p = new POperationDateType();
        // With no radio selected the date type is left unset.
        if (dateType.getSelectedToggle() != null) {
            p.setDateType(((JInvRadioButton)dateType.getSelectedToggle()).getValue());
        }
        // The saved date is refreshed only from a non-null calendar while the explicit option is
        // selected. For example, clearing the calendar by hand keeps the earlier date.
        if (dateType.getSelectedToggle() == DATE_TYPE$EXPLICITLY && DATE_EXPLICITLY.getValue() != null) {
            explicitlyDate = (LocalDate) DATE_EXPLICITLY.getValue();
        }
        p.setDateExplicitly(explicitlyDate);

        return PojoUtil.isEmpty(p) ? null : p;
    }

    public Region getRoot() {
        return DATE_TYPE_PANE;
    }

    public void setTitle(String title) {
        DATE_TYPE_PANE.setText(title);
    }

    public Region getContentRegion() {
        return DATE_TYPE_GRID;
    }

    @Override
    protected void changeValue(POperationDateType oldValue, POperationDateType newValue) {
        // The remembered date is replaced by the incoming one, or by null when the value is null.
        explicitlyDate = U.callIfNotNull(newValue, p -> p.getDateExplicitly());

        Toggle curr = null;
        if (newValue != null) {
            for (Toggle t : dateType.getToggles()) {
                // Matching is by each radio's value. A null value or no match leaves curr null,
                // and the selection is cleared.
                if (newValue.getDateType().equals(((JInvRadioButton)t).getValue())) {
                    curr = t;
                    break;
                }
            }
        }
        dateType.selectToggle(curr);
        // The calendar is filled only for the explicit type; other types leave it as the selection
        // listener set it.
        if (curr == DATE_TYPE$EXPLICITLY) {
            DATE_EXPLICITLY.setValue(explicitlyDate);
        }
    }

    protected void bindControls2Calculator(ValidMan validMan, Calculator<?> valueCalculator) {
        // Both a date change and a type change trigger recomputation of the value.
        DATE_EXPLICITLY.valueProperty().addListener((ChangeListener<LocalDate>) (observable, oldValue, newValue) -> valueCalculator.calculate());
        dateType.selectedToggleProperty().addListener((observable, oldValue, newValue) -> valueCalculator.calculate());
    }

    protected void bindEditableProperty(BooleanProperty editableProperty) {
        editableProperty.addListener((observable, oldValue, newValue) -> {
            // Every radio is disabled while the form is not editable.
            dateType.getToggles().forEach(t -> Controls.disableControl((Control) t, !observable.getValue()));
            // The calendar stays enabled and required only in an editable form with the explicit
            // option selected. Otherwise it is disabled and not required, but its value is kept.
            if (newValue && DATE_TYPE$EXPLICITLY.isSelected()) {
                DATE_EXPLICITLY.setRequired(true);
                DATE_EXPLICITLY.setDisable(false);
            } else {
                DATE_EXPLICITLY.setRequired(false);
                DATE_EXPLICITLY.setDisable(true);
            }
        });
    }
}
