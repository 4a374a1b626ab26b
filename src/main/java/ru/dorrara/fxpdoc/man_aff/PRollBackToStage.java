/*
 * Parameter entity for sending marked documents back to a stage. It inherits all state from its
 * base class and overrides two getters only to attach mappings and preference keys. Print success
 * is a one-character id column whose preference defaults to "N", and the description allows up to
 * 2000 characters.
 */
package ru.dorrara.fxpdoc.man_aff;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.fxpdoc.util.PRollBackMarkedToStage2;

@Entity
public class PRollBackToStage extends PRollBackMarkedToStage2 {

  private static final long serialVersionUID = 1L;

  @Id
  @Column(name = "PrintSuccess", length = 1)
  @Override
  @Preference(dbName = "MAN_AFF.ROLLBACK_TO_STAGE.PRINT_SUCCESS", defaultValue = "N" )
  public String getPrintSuccess() {
    return super.getPrintSuccess();
  }

  @Column(name = "Description", length = 2000)
  @Override
  @Preference(dbName = "MAN_AFF.ROLLBACK_TO_STAGE.DESCRIPTION")
  public String getDescription() {
    return super.getDescription();
  }

}
