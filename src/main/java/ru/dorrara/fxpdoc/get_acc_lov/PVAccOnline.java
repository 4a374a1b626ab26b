/*
 * Row type for GetAccLov, carrying a named native query that reads the shared columns from
 * V_ACC_XACCV. Rows are ordered by balance account, then currency, then the account number from
 * its tenth character. GetAccLov swaps V_ACC_XACCV for another table name in all-accounts mode.
 */
package ru.dorrara.fxpdoc.get_acc_lov;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;
import javax.persistence.NamedNativeQuery;

@MappedSuperclass
@NamedNativeQuery(name   = "ru.dorrara.bicomp.lov.PVAccOnline"
,                 query  = "SELECT IDSMR,CACCACC,CACCCUR,IACCBS2,CACCAP,CACCPRIZN,IACCCUS,CACCNAME,CCUSNUMNAL,CCUSNAME FROM V_ACC_XACCV ORDER BY iAccBS2, cAccCur, SUBSTR (cAccAcc, 10)"
)
public class PVAccOnline extends PAbstractXAcc implements Serializable {

    private static final long serialVersionUID=1L;

}
