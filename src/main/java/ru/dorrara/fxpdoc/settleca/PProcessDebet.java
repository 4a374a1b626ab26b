/*
 * Holds one debit processing flag, PrintSuccess, under key SETTLECA.PROCESS_DEBET.PRINT_SUCCESS
 * with default N. The flag is also the @Id, so a row is identified by its own flag value.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;

@Entity
public class PProcessDebet implements Serializable {
  
    private static final long serialVersionUID = 1L;

  private String PrintSuccess;   // После формирования сообщения распечатать его
  @Id
  @Preference(dbName = "SETTLECA.PROCESS_DEBET.PRINT_SUCCESS", defaultValue = "N")
  @Column(name = "PrintSuccess")
  public String getPrintSuccess() {
    return PrintSuccess;
  }

  public void setPrintSuccess(String PrintSuccess) {
    this.PrintSuccess = PrintSuccess;
  }



}
