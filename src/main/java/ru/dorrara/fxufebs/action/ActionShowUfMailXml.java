/*
 * Loads the mail named by the parameters' ID through UfebsTransformer.loadUfMail and indents its
 * XMLBODY. The result is shown in the read-only text window, titled with the ED type and mail id,
 * and the parameters then go to the post callback.
 */
package ru.dorrara.fxufebs.action;

import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fxufebs.pojo.PUfMail;
import ru.dorrara.fxufebs.util.UfebsTransformer;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие: показать XML письма. Shows the indented XML of the mail whose id the pre-callback
 * gives; a mail without XML is reported.
 */
public class ActionShowUfMailXml extends ActionBiComp<PUfMail, PUfMail> {

    private static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(ActionShowUfMailXml.class);

    public ActionShowUfMailXml() {
        super(new IconDescriptorBuilder(FontAwesome.fa_paperclip, "").build(), BUNDLE.getString("TITLE"), new PUfMail());
        super.setDefaultHandler(this::defaultHandler);
    }

    public ActionShowUfMailXml(Consumer<PUfMail> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }

    private void defaultHandler(Event event) {
        String xml;
        try {
            // A false result from loadUfMail means this mail has no XML; the NO_XML format gets
            // the mail id.
            if (!UfebsTransformer.loadUfMail(actObj, tc))
                throw new IllegalStateException(String.format(BUNDLE.getString("NO_XML"), actObj.getID()));
            xml = UfebsTransformer.indent(actObj.getXMLBODY());
        } catch (IllegalStateException ex) {
            // Rethrown as is, so the NO_XML message is not wrapped by the generic catch below.
            throw ex;
        } catch (Exception ex) {
            // Other loading or indenting errors become unchecked, and the window and callback are
            // skipped.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        ViewEdTextController.show(tc, vc, String.format(BUNDLE.getString("VIEW.TITLE"), actObj.getCEDTYPE(), actObj.getID()), xml);
        if (clbPost != null)
            clbPost.accept(actObj);
    }
}
