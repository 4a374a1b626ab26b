package ru.dorrara.bicomp.lov;

import javax.persistence.Entity;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;

import ru.dorrara.bicomp.control.fxcglistpane.IPcg;
import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.fx.form.lov.JInvEntityLov;

/**
 * The choice list of the category and group pairs ({@code OBG} with the names of {@code OBC});
 * its value is the pair chosen.
 */
public class CatGrpLov extends JInvEntityLov<CatGrpLov.PCatGrp, IPcg> {

    /** A pair of the list. */
    @Entity(name = "ru.dorrara.bicomp.lov.CatGrpLov.PCatGrp")
    @Table(name = "OBG")
    @NamedNativeQuery(name = "ru.dorrara.bicomp.lov.CatGrpLov.PCatGrp",
            query = "SELECT n.IOBGCAT, n.IOBGNUM, c.COBCNAME, n.COBGNAME FROM obg n, obc c WHERE n.iobgcat = c.iobcnum")
    public static class PCatGrp extends Pcg {
        private static final long serialVersionUID = 1L;
    }

    public CatGrpLov() {
        // The key column is IOBGNUM, the group number. The native query joins each group to its
        // category's name in OBC by category number.
        super(PCatGrp.class, "IOBGNUM");
        setTitle("Категории и группы");
        setChoiceOrderBy("IOBGCAT, IOBGNUM");
    }

    /** The pair chosen. */
    @Override
    public IPcg getValue() {
        // The chosen entity is itself the value, returned as IPcg.
        return getEntityValue();
    }
}
