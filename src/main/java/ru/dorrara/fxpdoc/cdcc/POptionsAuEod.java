/*
 * Preference holder keeping a Where string and a RestrictWhere flag in a name-keyed map, each
 * exposed through typed accessors whose @Column name matches the map key.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.column.IMultiBranchUser;
import ru.dorrara.utils.U;

public class POptionsAuEod implements IMultiBranchUser
{
	Map<String, Object> map = new HashMap<String, Object>();
    
    public POptionsAuEod()
	{
	}
	
	@Override
	public <T> T getPreferenceColumn(String paramName) 
	{
		return (T)map.get(paramName);
	}

	@Override
	public <T> void setPreferenceColumn(String paramName, T val)
	{
		map.put(paramName, val);
	}

	@Column(name="Where")
	public String getWhere()
	{
		// Reads and writes must use the same key string; a mismatched key makes the map return
		// null.
		return getPreferenceColumn("Where");
	}
	
	public void setWhere(String val)
	{
		setPreferenceColumn("Where", val);
	}

	@Column(name="RestrictWhere")
	public Boolean isRestrictWhere()
	{
		return U.nvl(getPreferenceColumn("RestrictWhere"), true);
	}
	
	public void setRestrictWhere(Boolean val)
	{
		setPreferenceColumn("RestrictWhere", val);
	}
}
