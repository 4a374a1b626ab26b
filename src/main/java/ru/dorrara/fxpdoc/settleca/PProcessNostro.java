/*
 * Holds one Nostro processing flag, PrintSuccess, under key SETTLECA.PROCESS_NOSTRO.PRINT_SUCCESS
 * with default N. As in PProcessDebet, the flag doubles as the @Id.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;

@Entity
public class PProcessNostro implements Serializable {
  
    private static final long serialVersionUID = 1L;

  private String PrintSuccess;   // После формирования сообщения распечатать его
  @Id
  @Preference(dbName = "SETTLECA.PROCESS_NOSTRO.PRINT_SUCCESS", defaultValue = "N")
  @Column(name = "PrintSuccess")
  public String getPrintSuccess() {
    return PrintSuccess;
  }

  public void setPrintSuccess(String PrintSuccess) {
    this.PrintSuccess = PrintSuccess;
  }

}
