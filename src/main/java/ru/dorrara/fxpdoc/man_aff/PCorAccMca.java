/*
 * Correspondent-account entity that adds two native lookups to PCorAcc, listing every
 * base-currency account in XMCA, or in XMCA_MF for the _MF query, except rows whose cAccPrizn
 * equals the literal in the filter.
 */
package ru.dorrara.fxpdoc.man_aff;

import javax.persistence.Entity;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;

import ru.dorrara.fxpdoc.settleca.PCorAcc;

@Entity (name = "ru.dorrara.fxpdoc.man_aff.PCorAccMca")
@NamedNativeQueries( {
	
	@NamedNativeQuery (
		name  = "RG_CORACCS",
		query = "SELECT M.IDSmr, M.cMcaAcc, M.cMcaCur, M.cAccName " + 
			    "FROM XMCA M " + 
			   "WHERE M.cMcaCur = UTIL.Get_Base_Cur () " + 
				 "AND M.cAccPrizn != 'З'"), 
	 
	@NamedNativeQuery (
		name  = "RG_CORACCS_MF",
		query = "SELECT M.IDSmr, M.cMcaAcc, M.cMcaCur, M.cAccName " + 
			    "FROM XMCA_MF M " +
			   "WHERE M.cMcaCur = UTIL.Get_Base_Cur () " + 
				 "AND M.cAccPrizn != 'З' ")
} )
public class PCorAccMca extends PCorAcc 
{
	private static final long serialVersionUID = 1L;
}
