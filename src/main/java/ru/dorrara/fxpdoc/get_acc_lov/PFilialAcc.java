/*
 * Maps the shared account columns onto V_ACC_OFFLINE, a name PFilialAccLov rewrites.
 */
package ru.dorrara.fxpdoc.get_acc_lov;

import java.io.Serializable;

import javax.persistence.Table;

@Table(name="V_ACC_OFFLINE")
public class PFilialAcc extends PAbstractXAcc implements Serializable {

  private static final long serialVersionUID=1L;

}
