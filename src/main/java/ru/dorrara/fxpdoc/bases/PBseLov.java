/*
 * Choice list of PBse rows keyed by CBSEBASE, filtered by CBSETYPE=? and sorted by CBSEBASE, whose
 * title comes from a BSE_T description.
 */
package ru.dorrara.fxpdoc.bases;

import java.util.function.BiConsumer;

import ru.dorrara.db.DBUniqueResult;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvEntityLov;

public class PBseLov extends JInvEntityLov<PBse, String> {
    @SuppressWarnings("unchecked")
    public PBseLov() {
        super(PBse.class, "CBSEBASE");

        setChoiceFilter("CBSETYPE=?", true);
        setChoiceOrderBy("CBSEBASE");
    }

    @Override public void showChoiceList(ViewContext vc, String initTxt, BiConsumer<Boolean, ILov<String>> callback) {
        // Fetches the BSE_T row whose CTYPE equals parameter 0; the typed text initTxt is then
        // ignored and the list opens with an empty string.
        PBseT p = (PBseT) new DBUniqueResult(PBseTnnq.class, PBseT.class, null).execute(getTaskContext(), false, getParameters().getParameter(0));
        setTitle(p.getCDESCRIPTION());

        super.showChoiceList(vc, "", callback);
    }

}
