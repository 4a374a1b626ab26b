/*
 * On each event from a bound JInvCheckBox, reads that box's column from the adapter's current row
 * and sets the check state to match. Nothing happens in filter mode or when the box has no
 * binding.
 */
package ru.dorrara.fxpdoc.util;

import java.util.Optional;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;

import ru.dorrara.dataset.fx.BindControlInfo;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvCheckBox;

@Deprecated
public class JInvCheckBoxBrowseAction <T> implements EventHandler{

    @Override
    public void handle(Event event) {

        JInvCheckBox cb = (JInvCheckBox) event.getSource();

        DSFXAdapter<T> d = cb.getDataSetAdapter();
        Optional<BindControlInfo<T>> o = d.getBindedControls().stream().filter(i -> i.getComponent().equals(cb)).findFirst();

        if (o.isPresent() && !d.getFilterMode()){

            T p = d.getCurRow();
            if (p != null){
                Object dbval = o.get().getClbk().call(p);
                Boolean selected;
                if (dbval == null){
                    selected = false;
                }else if (dbval instanceof Number) {
                    // A number counts as checked when it is non-zero, so 1 or 0.5 gives true and 0
                    // gives false; any other non-null value must be a Boolean.
                    selected = ((Number)dbval).floatValue() != 0;
                }else{
                    selected = (Boolean) dbval;
                }
                if (dbval != null && !selected.equals(cb.isSelected())){
                    // Changes are deferred with Platform.runLater and made only when the state
                    // differs.
                    Platform.runLater(() ->cb.setSelected(selected));
                }else if (dbval == null && cb.isSelected()) {
                    // пустое значение в строке: снимаем отметку
                    Platform.runLater(() -> cb.setSelected(false));
                }

            }else{
                // With no current row, the box is cleared.
                if (cb.isSelected()) Platform.runLater(() ->cb.setSelected(false));
            }
        }
    }
}
