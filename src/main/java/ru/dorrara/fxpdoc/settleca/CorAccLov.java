/*
 * Entity lookup list over PCorAcc rows of the "CMCAACC" entity, set up from a named query, plus an
 * action handler that builds one such list on demand and passes the picked row to a callback. The
 * query name chooses both the native query and the title key.
 */
package ru.dorrara.fxpdoc.settleca;

import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.lov.JInvEntityLov;

public class CorAccLov<T extends PCorAcc> extends JInvEntityLov<T, String> {

    private void configLov(PCorAcc.QueryNameEnum queryName) {
        setNativeQueryName(queryName.name());
        // The title key is built from the query name, e.g. RG_CORACCS gives LOV_TITLE.RG_CORACCS.
        String title = getResourceBundle().getString(String.format("LOV_TITLE.%s", queryName.name()));
        setTitle(title);
    }

    public CorAccLov(Class<T> cl, PCorAcc.QueryNameEnum queryName) {
        super(cl, "CMCAACC");
        configLov(queryName);
    }

    public static class ShowLovHandler implements EventHandler<ActionEvent> {
        private CorAccLov<PCorAcc> lov;
        private final PCorAcc.QueryNameEnum queryName;
        private final Consumer<PCorAcc> onChoiceList;

        public ShowLovHandler(PCorAcc.QueryNameEnum queryName, Consumer<PCorAcc> onChoiceList) {
            this.queryName = queryName;
            this.onChoiceList = onChoiceList;
        }

        private void createLov() {
            lov = new CorAccLov<>(PCorAcc.class, queryName);
        }

        @Override
        public void handle(ActionEvent event) {
            IJInvControl ctrl = (IJInvControl) event.getSource();
            // The list is built on the first action only and reused after that, so it keeps the
            // task context of the control that fired first.
            if (lov == null) {
                createLov();
                lov.setTaskContext(ctrl.getController().getTaskContext());
            }

            // The callback runs only when the user confirms; the chosen entity is read from the
            // list object passed back.
            lov.showChoiceList(ctrl.getController().getViewContext(), "", (ok, l) -> {
                if (ok) {
                    onChoiceList.accept(((CorAccLov<PCorAcc>)l).getEntityValue());
                }
            });

        }

    }


}
