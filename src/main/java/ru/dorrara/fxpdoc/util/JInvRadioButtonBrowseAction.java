package ru.dorrara.fxpdoc.util;

import java.util.Optional;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;

import ru.dorrara.dataset.fx.BindControlInfo;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvRadioButton;
import ru.dorrara.fx.form.controls.JInvRadioGroup;

/**
 * Действие бразувания таблицы (процедуры browse) нужно для управляемого обновления dataBinding-а RadioButton без
 * дополнительного запроса в БД
 */
@SuppressWarnings({"rawtypes", "unchecked"})
@Deprecated
public class JInvRadioButtonBrowseAction<T>  implements EventHandler {

    // Syncs the radio group with the current row's bound value without a database query. It does
    // nothing in filter mode or when the group is not among the adapter's bound controls, and it
    // defers every change with Platform.runLater.
    @Override
    public void handle(Event event) {
        JInvRadioButton rb = (JInvRadioButton)event.getSource();
        JInvRadioGroup tg = (JInvRadioGroup)(Object)rb.getToggleGroup();
        DSFXAdapter<T> d = rb.getDataSetAdapter();

        // The binding is found by comparing each bound component with the toggle group, not with
        // the button itself. So any button of the group resolves to the same binding.
        Optional<BindControlInfo<T>> o = d.getBindedControls().stream().filter(i -> i.getComponent().equals(tg)).findFirst();

        if (o.isPresent() && !d.getFilterMode()) {
            T p = d.getCurRow();
            if (p != null) {
                Object dbval = o.get().getClbk().call(p);

                //Если в строке свойство или null или другое значение отличное от того что в гуи.
                if (dbval != null && !dbval.toString().equals(tg.getValue()))
                    Platform.runLater(()-> tg.setValue(dbval.toString()));
                else if (dbval == null && tg.getSelectedToggle() != null)
                    Platform.runLater(()-> tg.selectToggle(null));
            } else {
                // текущей строки нет - снимаем выбор в группе
                if (tg.getSelectedToggle() != null)
                    Platform.runLater(()-> tg.selectToggle(null));
            }
        }
    }
}
