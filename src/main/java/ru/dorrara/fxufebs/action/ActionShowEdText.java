/*
 * Turns the ED source held in the PEdText parameters into text with UfebsTransformer.toText. It
 * opens the text in a read-only modal window titled with the ED type, then hands the parameters to
 * the post callback.
 */
package ru.dorrara.fxufebs.action;

import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fxufebs.util.UfebsTransformer;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие: показать текст ЭД. Shows the ED the pre-callback gives as text, one element a line;
 * an ED without XML is reported.
 */
public class ActionShowEdText extends ActionBiComp<PEdText, PEdText> {

    private static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(ActionShowEdText.class);

    public ActionShowEdText() {
        super(new IconDescriptorBuilder(FontAwesome.fa_file_o, "").build(), BUNDLE.getString("TITLE"), new PEdText());
        super.setDefaultHandler(this::defaultHandler);
    }

    public ActionShowEdText(Consumer<PEdText> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }

    private void defaultHandler(Event event) {
        // A missing source stops the action with the NO_XML message before any transform runs.
        if (actObj.getSource() == null)
            throw new IllegalStateException(BUNDLE.getString("NO_XML"));
        String text;
        try {
            text = UfebsTransformer.toText(actObj.getSource());
        } catch (Exception ex) {
            // Transform errors are rethrown unchecked, so no window opens and the callback is
            // skipped.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        // VIEW.TITLE is a format filled with the ED type.
        ViewEdTextController.show(tc, vc, String.format(BUNDLE.getString("VIEW.TITLE"), actObj.getEdType()), text);
        if (clbPost != null)
            clbPost.accept(actObj);
    }
}
