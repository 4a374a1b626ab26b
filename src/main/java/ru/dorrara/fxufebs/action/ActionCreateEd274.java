/*
 * Builds an ED274 outgoing mail from the PEd274 parameters through UfMailWriter, which gets the
 * body callback to fill the root element. The returned mail id is stored back into the parameters
 * before the post callback runs. Any failure of the write is rethrown unchecked, and the callback
 * is then skipped.
 */
package ru.dorrara.fxufebs.action;

import java.math.BigDecimal;

import javafx.event.Event;

import org.w3c.dom.Element;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fxufebs.ed274.PEd274;
import ru.dorrara.fxufebs.util.UfMailWriter;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие: информация о платежном требовании (ED274). Makes the ED from the parameters as an
 * outgoing draft at once (sums in kopecks, as UFEBS writes them); the post callback gets the
 * parameters with the id of the mail made.
 */
public class ActionCreateEd274 extends ActionBiComp<PEd274, PEd274> {

    public ActionCreateEd274() {
        super(new IconDescriptorBuilder(FontAwesome.fa_paper_plane_o, "").build(),
                AbstractBaseController.getResourceBundle(ActionCreateEd274.class).getString("TITLE"),
                new PEd274());
        super.setDefaultHandler(this::defaultHandler);
    }

    private void defaultHandler(Event event) {
        try {
            // The ED reference id goes to the writer, and body receives the root of the document
            // it builds.
            actObj.setMailID(UfMailWriter.write(tc, "ED274", actObj.getEDRefID(), this::body));
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        if (clbPost != null)
            clbPost.accept(actObj);
    }

    private void body(Element root) {
        Element info = root.getOwnerDocument().createElementNS(UfMailWriter.NS, "ED274Info");
        // InfoCode is always set; SumPT, AcptSum and Annotation are added only when they are not
        // null.
        info.setAttribute("InfoCode", actObj.getInfoCode());
        if (actObj.getSumPT() != null)
            info.setAttribute("SumPT", kopecks(actObj.getSumPT()));
        if (actObj.getAcptSum() != null)
            info.setAttribute("AcptSum", kopecks(actObj.getAcptSum()));
        if (actObj.getAnnotation() != null) {
            Element a = root.getOwnerDocument().createElementNS(UfMailWriter.NS, "Annotation");
            a.setTextContent(actObj.getAnnotation());
            info.appendChild(a);
        }
        root.appendChild(info);
    }

    private static String kopecks(BigDecimal sum) {
        // Moves the point two places right and drops any remaining fraction: 1234.567 becomes
        // 123456.7, then 123456. Truncation is toward zero, so -0.005 gives 0.
        return sum.movePointRight(2).toBigInteger().toString();
    }
}
