/*
 * Defines an account lookup list for the sale and buy account fields. The constructor sets view
 * access and a fixed filter through GetAccLov parameters.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;

public class AccSaleBuyLov extends GetAccLov {

    /**
     * Keeps accounts with cAccPrizn 'О' in currency :cur. The balance account must equal
     * PREF.Get_Global_PrefUpper(:pref, :defbs2), and the customer must own account :acc in
     * currency :cur.
     */
    private static final String DEFAULT_WHERE =
                                "cAccPrizn = 'О' AND iAccBs2 = PREF.Get_Global_PrefUpper (:pref, :defbs2) AND " +
                                "iAccCus = (SELECT a.iAccCus FROM ACC a WHERE a.cAccAcc = :acc AND a.cAccCur = :cur) " +
                                "AND cAccCur = :cur";

    public AccSaleBuyLov() {
        setParameter(GetAccLov.Parameters.ACC_ACCESS, VIEW_ACCESS);
        setParameter(GetAccLov.Parameters.DEFAULT_WHERE, DEFAULT_WHERE);
    }
}
