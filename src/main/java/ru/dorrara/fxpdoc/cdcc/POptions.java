/*
 * Preference bundle for day actions: preference values live in a per-instance map keyed by
 * parameter name, and getActionList reports the five action codes declared here.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.util.HashMap;
import java.util.Map;

import ru.dorrara.bicomp.pref.OdbActionBundle;
import ru.dorrara.bicomp.pref.column.IMultiBranchUser;

public class POptions extends OdbActionBundle implements IMultiBranchUser
{
	/**
	 * Untyped store; getPreferenceColumn casts without a check, so a missing key gives null and a
	 * wrong type fails only where the caller assigns the result.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
    public static final int ACTION_SETUP_EOA_PREFS = 36;       // Параметры EOA по умолчанию
    public static final int ACTION_NEXT_DAY = 134;             // Перейти день
    public static final int ACTION_OPEN_DAY = 138;             // Открыть день
    public static final int ACTION_DO_ALL = 146;               // Выполнить все процедуры дня
    public static final int ACTION_UNDO_ALL = 147;             // Удалить все результаты процедур дня
    
    public POptions()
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

	@Override
	public int[] getActionList()
	{
		// A new array is built on each call, so callers can change it without affecting later
		// calls.
		return new int[] {ACTION_SETUP_EOA_PREFS, ACTION_NEXT_DAY, ACTION_OPEN_DAY, ACTION_DO_ALL, ACTION_UNDO_ALL};
	}

}
