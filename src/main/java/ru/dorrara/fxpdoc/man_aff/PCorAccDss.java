/*
 * Correspondent-account entity that adds two native lookups to PCorAcc. Each lookup returns
 * base-currency account rows whose account and IDSmr both appear as cTrnCorAccO in current
 * transaction parts with cTrnDnvProc 'A'. The _MF query runs the same logic against the _MF
 * tables.
 */
package ru.dorrara.fxpdoc.man_aff;

import javax.persistence.Entity;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;

import ru.dorrara.fxpdoc.settleca.PCorAcc;

@Entity (name = "ru.dorrara.fxpdoc.man_aff.PCorAccAff")
@NamedNativeQueries( { 	
	// DISTINCT in the subquery means that an account used by several transaction parts is joined
	// once. Without it, the account would appear once per part.
	@NamedNativeQuery (
		name  = "RG_CORACCS",
		query = "SELECT M.IDSmr, M.cMcaAcc, M.cMcaCur, M.cAccName " + 
			    "FROM XMCA M, " + 
				     "(SELECT DISTINCT T.IDSmr, T.cTrnCorAccO AS cMcaAcc " +
					  "FROM V_TRN_PART_CURRENT T " + 
					  "WHERE cTrnDnvProc = 'A') A " + 
				"WHERE M.cMcaAcc = A.cMcaAcc "  +
					   "AND M.cMcaCur = UTIL.Get_Base_Cur () " + 
					   "AND M.IDSmr = A.IDSmr "), 
	 
	@NamedNativeQuery (
		name  = "RG_CORACCS_MF",
		query = "SELECT M.IDSmr, M.cMcaAcc, M.cMcaCur, M.cAccName " + 
			    "FROM XMCA_MF M, " + 
				     "(SELECT DISTINCT T.IDSmr, T.cTrnCorAccO AS cMcaAcc " +
					  "FROM V_TRN_PART_CURRENT_MF T " + 
					  "WHERE cTrnDnvProc = 'A') A " + 
				"WHERE M.cMcaAcc = A.cMcaAcc "  +
					   "AND M.cMcaCur = UTIL.Get_Base_Cur () " + 
					   "AND M.IDSmr = A.IDSmr " )
} )
public class PCorAccDss extends PCorAcc 
{
	private static final long serialVersionUID = 1L;
}
