/*
 * On each event, finds the binding of the source combo box and copies the current row's value into
 * the box through Platform.runLater. Nothing happens in filter mode or when the box has no
 * binding.
 */
package ru.dorrara.fxpdoc.util;

import java.util.Optional;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;

import ru.dorrara.dataset.fx.BindControlInfo;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * Синхронизирует значение JInvComboBoxSimple с текущей строкой набора данных
 * при навигации по таблице.
 */
@Deprecated
public class JInvComboBoxSimpleBrowseAction<T> implements EventHandler<Event> {

    @Override
    public void handle(Event event) {

        JInvComboBoxSimple<? super Object> cb = (JInvComboBoxSimple)event.getSource();

        DSFXAdapter<T> d = cb.getDataSetAdapter();
        Optional<BindControlInfo<T>> o = d.getBindedControls().stream().filter(i -> i.getComponent().equals(cb)).findFirst();

        if (o.isPresent() && !d.getFilterMode()){

            T p = d.getCurRow();
            if (p != null){
                Object dbval = o.get().getClbk().call(p);
                // The value is set only when it differs from the box's current value, and a null
                // row value clears the box.
                if (dbval != null && !dbval.equals(cb.getValue())) {
                    Platform.runLater(() ->((JInvComboBoxSimple) cb).setValue(dbval));
                }else if (dbval == null && cb.getValue() != null){
                    Platform.runLater(() -> cb.setValue(null));
                }
            }else{
                // With no current row, the selection is cleared.
                if (cb.getValue() != null) Platform.runLater(()->cb.setValue(null));
            }
        }
    }
}
