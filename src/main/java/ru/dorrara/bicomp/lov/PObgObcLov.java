package ru.dorrara.bicomp.lov;

import ru.dorrara.bicomp.pojo.PObg;
import ru.dorrara.fx.form.lov.JInvEntityLov;

/**
 * The choice list of the groups of documents ({@code OBG}) by number, ordered by category and
 * number; a form restricts it to a category by its condition.
 */
public class PObgObcLov extends JInvEntityLov<PObg, Long> {

    public PObgObcLov() {
        // The list is keyed by IOBGNUM, so its value is the group number as a Long.
        super(PObg.class, "IOBGNUM");
        setTitle("Группы");
        setChoiceOrderBy("IOBGCAT, IOBGNUM");
    }
}
