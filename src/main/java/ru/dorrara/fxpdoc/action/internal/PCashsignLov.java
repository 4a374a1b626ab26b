/*
 * Maps the rows of a native list-of-values query that offers signers. The rows are employees of
 * the current database user's branch and bank who are not fired, plus three fixed rows built from
 * LOV bind values. The named query and the entity share one name, and each selected column matches
 * one getter's @Column, which is how the result rows are filled.
 */
package ru.dorrara.fxpdoc.action.internal;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name =  "ru.dorrara.fxpdoc.action.internal.PCashsignLov")
@NamedNativeQuery(
	name	=	"ru.dorrara.fxpdoc.action.internal.PCashsignLov",
	query	=	  "Select cUsrLogName\n"
				+ ",Decode(:LOCAL.USE_SHORT_POSITION,'Y',Nvl(Short_Position,cUsrPosition),cUsrPosition) As cUsrPosition\n"
				+ ",Decode(:LOCAL.USE_SHORT_FIO,'Y',Nvl(Short_Name,cUsrName),cUsrName) As cUsrName\n"
				+ ",3 AS iSortOpt\n"
				+ "From Usr\n"
				+ "Where Nvl(iUsrBranch,0) = (Select Nvl(iUsrBranch,0) From Usr Where cUsrLogName = User And :PARAMETER.P_BO1 Is Not Null And dUsrFire Is Null)\n"
				+ "And IdSmr = UTIL_DM2.Get_Bnk_Id\n"
				+ "And dUsrFire Is Null\n"
				+ "UNION ALL\n"
				+ "Select Null,:LOV.DEF_USER, '', 2 From Dual\n"
				+ "UNION ALL\n"
				+ "Select Null,:LOV.DEF_USER, :LOV.FROM_TRN, 1 From Dual\n"
				+ "UNION ALL\n"
				+ "Select Null,:LOV.FROM_TRN, :LOV.FROM_TRN, 0 From Dual\n"
				+ "\n"
				+ "Order By 4, 3"
)
public class PCashsignLov implements Serializable
{
	private static final long serialVersionUID = 25122020100204L;


	private String CUSRLOGNAME;
	private String CUSRPOSITION;
	private String CUSRNAME;
	private Long ISORTOPT;

	/**
	 * The login is the identifier, while the three fixed rows of the query carry a null login.
	 */
	@Id
	@Column(name = "CUSRLOGNAME", length = 30)
	public String getCUSRLOGNAME()
	{
		return CUSRLOGNAME;
	}

	public void setCUSRLOGNAME(String val)
	{
		this.CUSRLOGNAME = val;
	}


	@Column(name = "CUSRPOSITION", length = 150)
	public String getCUSRPOSITION()
	{
		return CUSRPOSITION;
	}

	public void setCUSRPOSITION(String val)
	{
		this.CUSRPOSITION = val;
	}


	@Column(name = "CUSRNAME", length = 64)
	public String getCUSRNAME()
	{
		return CUSRNAME;
	}

	public void setCUSRNAME(String val)
	{
		this.CUSRNAME = val;
	}


	@Column(name = "ISORTOPT", length = 0)
	public Long getISORTOPT()
	{
		return ISORTOPT;
	}

	public void setISORTOPT(Long val)
	{
		this.ISORTOPT = val;
	}

}
