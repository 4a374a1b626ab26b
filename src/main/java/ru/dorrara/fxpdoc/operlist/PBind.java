/*
 * Extends the category-group entity Pcg with a list of transaction attributes. The bind dialog in
 * MenuOptionsController fills it and passes that list on to the bind action.
 */
package ru.dorrara.fxpdoc.operlist;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.table.PTrnAttr;

@Entity
public class PBind extends Pcg {

  private static final long serialVersionUID = 1L;

  private List<PTrnAttr> TrnAttr;

  @OneToMany(targetEntity = ru.dorrara.bicomp.table.PTrnAttr.class)
  @Column(name = "TRN_ATTR")
  public List<PTrnAttr> getTrnAttr() {
    return TrnAttr;
  }

  public void setTrnAttr(List<PTrnAttr> TrnAttr) {
    this.TrnAttr = TrnAttr;
  }

}
