/*
 * Maps the shared columns onto XACC left-joined with customer data from VCUS on ICUSNUM = IACCCUS.
 * An account without a matching customer still appears, with CCUSNAME and CCUSNUMNAL null.
 */
package ru.dorrara.fxpdoc.get_acc_lov;

import java.io.Serializable;

import javax.persistence.Table;

@Table(name="XACC LEFT JOIN (SELECT ICUSNUM, CCUSNAME, CCUSNUMNAL FROM VCUS) ON (ICUSNUM=IACCCUS)")
public class PXAcc extends PAbstractXAcc implements Serializable {

  private static final long serialVersionUID=1L;

}
