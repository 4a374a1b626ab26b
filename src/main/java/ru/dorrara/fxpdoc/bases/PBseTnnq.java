/*
 * Carries the named native query that fetches one BSE_T row by CTYPE.
 */
package ru.dorrara.fxpdoc.bases;

import javax.persistence.NamedNativeQuery;

@NamedNativeQuery(name="ru.dorrara.fxpdoc.bases.PBseTnnq", 
	query="select CTYPE, CDESCRIPTION from bse_t where CTYPE = ?")


public class PBseTnnq extends PBseT {
	private static final long serialVersionUID = 1L;

}
