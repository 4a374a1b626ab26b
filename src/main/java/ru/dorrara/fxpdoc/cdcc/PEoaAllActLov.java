/*
 * Choice list over PEoaAllAct, keyed by IEOAID. After the caller's callback has run, a successful
 * choice also copies the chosen action's CEOADEFINT into whichever text field then has focus.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.util.function.BiConsumer;

import javafx.application.Platform;
import javafx.scene.Node;

import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvEntityLov;

public class PEoaAllActLov extends JInvEntityLov<PEoaAllAct, Long> {

    public PEoaAllActLov() {
        // IEOAID is the key value the list returns for a choice.
        super(PEoaAllAct.class, "IEOAID");
    }

    @Override
    public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<Long>> clb) {
        // The caller's callback is wrapped, so it receives this LOV instead of the one passed to
        // the inner callback.
        super.showChoiceList(vc, filterString, (ok, lov) -> onShowLov(ok, clb, vc));
    }

    private void onShowLov(Boolean ok, BiConsumer<Boolean, ILov<Long>> clb, ViewContext vc) {
        // The caller is notified first, so its own updates happen before the definition is
        // written.
        clb.accept(ok, this);
        // Only on success, and deferred with runLater, so the focus owner is read after the
        // current event has finished.
        if (ok)
            Platform.runLater(() -> setDefint(vc));
    }

    // Puts the chosen action's definition into the focused text field.
    private void setDefint(ViewContext vc) {
        String def = getEntityValue().getCEOADEFINT();
        Node fn = vc.getStageOrPrimaryStage().getScene().getFocusOwner();
        // Only a JInvTextField gets the value; any other focused node, or none, leaves the scene
        // unchanged.
        if (fn instanceof JInvTextField)
            Controls.setValue(fn, def);
    }

}
