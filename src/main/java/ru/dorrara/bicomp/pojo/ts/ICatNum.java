package ru.dorrara.bicomp.pojo.ts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.dorrara.bicomp.control.fxcglistpane.IPcg;

/**
 * A category and group pair as the PL/SQL blocks take it: fields {@code Cat} and {@code Num}.
 */
public interface ICatNum {

    Long getCat();

    Long getNum();

    /** The pairs as a block's table parameter ({@code TabCatNum}); an empty table for none. */
    static List<PCatNum> toTabCatNum(Collection<? extends IPcg> list) {
        // Never returns null: a null or empty list gives an empty table, with one pair per element
        // in iteration order.
        List<PCatNum> tab = new ArrayList<>();
        if (list != null)
            list.forEach(p -> tab.add(new PCatNum(p.getIOBGCAT(), p.getIOBGNUM())));
        return tab;
    }
}
