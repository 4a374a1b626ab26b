package ru.dorrara.bicomp.pojo.ts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An attribute of a document (its type, name and value) as the PL/SQL blocks take it: fields
 * {@code ID_ATTR}, {@code CNAME} and {@code CVALUE}.
 */
public interface ITrnAttr {

    Long getID_ATTR();

    String getCNAME();

    String getCVALUE();

    /** The attributes as a block's table parameter ({@code TabTrnAttr}); an empty table for none. */
    static List<PTrnAttrTs> toTabTrnAttr(Collection<? extends ITrnAttr> list) {
        // Never returns null: a null or empty list gives an empty table; each attribute's values
        // are copied as given, nulls included.
        List<PTrnAttrTs> tab = new ArrayList<>();
        if (list != null)
            list.forEach(a -> tab.add(new PTrnAttrTs(a.getID_ATTR(), a.getCNAME(), a.getCVALUE())));
        return tab;
    }
}
