/*
 * Wraps a registration outcome from PRegisterResult together with a status code string and answers
 * whether that code counts as success.
 */
package ru.dorrara.fxpdoc.int_r_i;

import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;

public class PPlatControlResult extends PRegisterResult
{
  String           ok;
  Long             MarkerID;

  public static final String CTRL_TO_MANY_DOCS_FILE = "CTRL_TO_MANY_DOCS_FILE";
  public static final String CTRL_TO_MANY_DOCS_TRN  = "CTRL_TO_MANY_DOCS_TRN";
  public static final String REGISTER_OK            = "Ok";

  public PPlatControlResult(String ok, ITrnId trnId, RegisterPlaceEnum place, String msg)
  {
    super( trnId, place, msg );
    this.ok = ok;
  }

  public boolean isSuccess()
  {
    // Success is true for REGISTER_OK and for both CTRL_TO_MANY_DOCS codes; since each test calls
    // equals on a constant, a null code gives false instead of throwing.
    return REGISTER_OK.equals( ok ) || isManyDocsFile() || isManyDocsTrn();
  }

  public boolean isManyDocsTrn()
  {
    return CTRL_TO_MANY_DOCS_TRN.equals( ok );
  }

  public boolean isManyDocsFile()
  {
    return CTRL_TO_MANY_DOCS_FILE.equals( ok );
  }
  
  public Long getMarkerID()
  {
    return MarkerID;
  }

  @Override
  protected void setMessage(String msg)
  {
    super.setMessage( msg );
  }
}
