/*
 * Holds one set of settings as a JPA entity whose mapping sits on the getters, so JPA reads and
 * writes them through getters rather than fields. Each getter carries a Preference annotation:
 * most name a DC_VED.BLK_CONFIG key with the GLOBAL type and a text default, while CURRENT_DATE
 * and OdbAdm are MACRO preferences computed from an expression. Values stay raw Strings or Longs,
 * and the two is_ helpers turn text flags into booleans. Nothing here checks for allowed values,
 * so callers must compare against the same codes the defaults use.
 */
package ru.dorrara.fxpdoc.dc;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

@Entity(name="ru.dorrara.fxpdoc.dc.PDcOptions")
public class PDcOptions implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Raw flag text. Only exactly "Y" counts as on in is_ShowPaid, so "y", "Yes" or null all read
	 * as off.
	 */
	private String   showPaid;
	/**
	 * Filled from the CURRENT_DATE macro preference, not from a config key.
	 */
	private LocalDate CURRENT_DATE;
	
//	GLOBAL
    private Long CalcMethod;
    private String Calc_By_All_Doc;
    private String Split_To_User_Ved;
    private String OVER_ACCOUNTING;
    private String IS_K2_PRESENT;
    private String COPY_TO_DP;
    private String IS_MANY_LOV;	
    private String TO_DP_ON_OVERDOG;
    private String ROUND_SUMM;
    private String DEFICIT_MANY;
    private String IS_ACC_ARRESTED;
    private String IS_ACC_BLOCKED;
    private String IS_ACC_PARTLY_BLOCKED;
    private Long BAT_NUM;
    private String	VO;
    private String	USE_VCTRL;
    private String	MAKE_FACTURE;

    /**
     * Holds the 'Y'/'N' result of the role macro on getOdbAdm. Test it with is_OdbAdm rather than
     * comparing it directly.
     */
    private String OdbAdm;
	
	public PDcOptions()
	{
	}

	/**
	 * With the default "N", is_ShowPaid is false until the preference supplies "Y".
	 */
	@Preference(dbName="DC_VED.BLK_CONFIG.SHOW_PAID", defaultValue = "N")
	@Column(name="ShowPaid")
	public String getShowPaid()
	{
		return this.showPaid;
	}
	
	public void setShowPaid(String ShowPaid)
	{
		this.showPaid = ShowPaid;
	}
	
	@Transient
	public boolean is_ShowPaid()
	{
		return "Y".equals(showPaid);
	}
	
	/**
	 * The macro returns the date as DD.MM.YYYY text while the property is a LocalDate, so the
	 * value has to be parsed with that day-month-year order to land here.
	 */
	@Preference(macroGetter = "TO_CHAR (UTIL.Current_Date, 'DD.MM.YYYY')", type = PreferenceType.MACRO)
	@Column(name="CURRENT_DATE")
	public LocalDate getCURRENT_DATE()
	{
		return CURRENT_DATE;
	}
	
	public void setCURRENT_DATE(LocalDate val)
	{
		this.CURRENT_DATE=val;
	}
		
	@Id
	@Preference(dbName="DC_VED.BLK_CONFIG.CALC_METHOD", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "0")
	@Column(name="CalcMethod")
	public Long getCalcMethod()
	{
		return CalcMethod;
	}

	public void setCalcMethod(Long CalcMethod)
	{
		this.CalcMethod = CalcMethod;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.CALC_BY_ALL_DOC", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "N")
	@Column(name="Calc_By_All_Doc")
	public String getCalc_By_All_Doc()
	{
		return Calc_By_All_Doc;
	}

	public void setCalc_By_All_Doc(String Calc_By_All_Doc)
	{
		this.Calc_By_All_Doc = Calc_By_All_Doc;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.SPLIT_TO_USER_VED", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "N")
	@Column(name="Split_To_User_Ved")
	public String getSplit_To_User_Ved()
	{
		return Split_To_User_Ved;
	}

	public void setSplit_To_User_Ved(String Split_To_User_Ved)
	{
		this.Split_To_User_Ved = Split_To_User_Ved;
	}

	@Preference(dbName="DC_VED.BLK_CONFIG.OVER_ACCOUNTING", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "Y")
	@Column(name="OVER_ACCOUNTING")
	public String getOVER_ACCOUNTING()
	{
		return OVER_ACCOUNTING;
	}

	public void setOVER_ACCOUNTING(String OVER_ACCOUNTING)
	{
		this.OVER_ACCOUNTING = OVER_ACCOUNTING;
	}
	
	/**
	 * This default and those of DEFICIT_MANY and the three IS_ACC_ entries are "2", not Y/N, so
	 * these values cannot be read with a "Y" test. Compare them as strings.
	 */
	@Preference(dbName="DC_VED.BLK_CONFIG.IS_K2_PRESENT", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "2")
	@Column(name="IS_K2_PRESENT")
	public String getIS_K2_PRESENT()
	{
		return IS_K2_PRESENT;
	}

	public void setIS_K2_PRESENT(String IS_K2_PRESENT)
	{
		this.IS_K2_PRESENT = IS_K2_PRESENT;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.COPY_TO_DP", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "N")
	@Column(name="COPY_TO_DP")
	public String getCOPY_TO_DP()
	{
		return COPY_TO_DP;
	}

	public void setCOPY_TO_DP(String COPY_TO_DP)
	{
		this.COPY_TO_DP = COPY_TO_DP;
	}
	
	/**
	 * The default "A" is another value outside the Y/N pair.
	 */
	@Preference(dbName="DC_VED.BLK_CONFIG.IS_MANY_LOV", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "A")
	@Column(name="IS_MANY_LOV")
	public String getIS_MANY_LOV()
	{
		return IS_MANY_LOV;
	}

	public void setIS_MANY_LOV(String IS_MANY_LOV)
	{
		this.IS_MANY_LOV = IS_MANY_LOV;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.TO_DP_ON_OVERDOG", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "N")
	@Column(name="TO_DP_ON_OVERDOG")
	public String getTO_DP_ON_OVERDOG()
	{
		return TO_DP_ON_OVERDOG;
	}

	public void setTO_DP_ON_OVERDOG(String TO_DP_ON_OVERDOG)
	{
		this.TO_DP_ON_OVERDOG = TO_DP_ON_OVERDOG;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.ROUND_SUMM", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "N")
	@Column(name="ROUND_SUMM")
	public String getROUND_SUMM()
	{
		return ROUND_SUMM;
	}

	public void setROUND_SUMM(String ROUND_SUMM)
	{
		this.ROUND_SUMM = ROUND_SUMM;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.DEFICIT_MANY", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "2")
	@Column(name="DEFICIT_MANY")
	public String getDEFICIT_MANY()
	{
		return DEFICIT_MANY;
	}

	public void setDEFICIT_MANY(String DEFICIT_MANY)
	{
		this.DEFICIT_MANY = DEFICIT_MANY;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.IS_ACC_ARRESTED", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "2")
	@Column(name="IS_ACC_ARRESTED")
	public String getIS_ACC_ARRESTED()
	{
		return IS_ACC_ARRESTED;
	}

	public void setIS_ACC_ARRESTED(String IS_ACC_ARRESTED)
	{
		this.IS_ACC_ARRESTED = IS_ACC_ARRESTED;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.IS_ACC_BLOCKED", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "2")
	@Column(name="IS_ACC_BLOCKED")
	public String getIS_ACC_BLOCKED()
	{
		return IS_ACC_BLOCKED;
	}

	public void setIS_ACC_BLOCKED(String IS_ACC_BLOCKED)
	{
		this.IS_ACC_BLOCKED = IS_ACC_BLOCKED;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.IS_ACC_PARTLY_BLOCKED", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "2")
	@Column(name="IS_ACC_PARTLY_BLOCKED")
	public String getIS_ACC_PARTLY_BLOCKED()
	{
		return IS_ACC_PARTLY_BLOCKED;
	}

	public void setIS_ACC_PARTLY_BLOCKED(String IS_ACC_PARTLY_BLOCKED)
	{
		this.IS_ACC_PARTLY_BLOCKED = IS_ACC_PARTLY_BLOCKED;
	}
	
	/**
	 * Numeric like CalcMethod: the default "0" must parse to a Long.
	 */
	@Preference(dbName="DC_VED.BLK_CONFIG.BAT_NUM", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "0")
	@Column(name="BAT_NUM")
	public Long getBAT_NUM()
	{
		return BAT_NUM;
	}

	public void setBAT_NUM(Long BAT_NUM)
	{
		this.BAT_NUM = BAT_NUM;
	}
	
	/**
	 * The default "06" keeps its leading zero because the property is a String.
	 */
	@Preference(dbName="DC_VED.BLK_CONFIG.VO", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "06")
	@Column(name="VO")
	public String getVO()
	{
		return VO;
	}

	public void setVO(String VO)
	{
		this.VO = VO;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.USE_VCTRL", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "N")
	@Column(name="USE_VCTRL")
	public String getUSE_VCTRL()
	{
		return USE_VCTRL;
	}

	public void setUSE_VCTRL(String USE_VCTRL)
	{
		this.USE_VCTRL = USE_VCTRL;
	}
	
	@Preference(dbName="DC_VED.BLK_CONFIG.MAKE_FACTURE", type = PreferenceType.GLOBAL, accessOdbAdm = true, defaultValue = "N")
	@Column(name="MAKE_FACTURE")
	public String getMAKE_FACTURE()
	{
		return MAKE_FACTURE;
	}

	public void setMAKE_FACTURE(String MAKE_FACTURE)
	{
		this.MAKE_FACTURE = MAKE_FACTURE;
	}
	
	/**
	 * Computed by a macro rather than read from a key. The expression yields 'Y' when the current
	 * user is in the ODB_ADM role and 'N' otherwise.
	 */
	@Preference(macroGetter = "IIF (UTIL.In_Role ('ODB_ADM'), 'Y', 'N')", type = PreferenceType.MACRO)
	@Column(name="OdbAdm")
	public String getOdbAdm()
	{
		return this.OdbAdm;
	}
	
	public void setOdbAdm(String OdbAdm)
	{
		this.OdbAdm = OdbAdm;
	}
	
	@Transient
	public boolean is_OdbAdm()
	{
		return "Y".equals(OdbAdm);
	}
}
