/*
 * Holds values read through the @Preference annotations on its getters. Two are GLOBAL settings
 * looked up by dbName with default N, and three are MACRO values computed from a macroGetter
 * expression. Each Y/N text setting has an @Transient is_ accessor that turns it into a Boolean.
 */
package ru.dorrara.fxpdoc.nborder;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

/**
 * Класс хранения значений предпочтений
 */
public class PVboOptions
{
	private String OverwriteUserDocNum;
	private String EnableClient2;
	/**
	 * Its macro produces the date as DD.MM.YYYY text through TO_CHAR, while this field is a
	 * LocalDate; ClosedDate is read the same way.
	 */
	private LocalDate CurrentDate;
	private LocalDate ClosedDate;
	/**
	 * Kept as Y or N text because its macro wraps the boolean result of ROUTING.Is_MultiBranchUser
	 * in IIF.
	 */
	private String MultiBranchUser;

	@Column(name = "OverwriteUserDocNum")
	@Preference(dbName = "DNV.OVERWRITE_USER_DOCNUM", type = PreferenceType.GLOBAL, defaultValue = "N")
	public String getOverwriteUserDocNum()
	{
		return OverwriteUserDocNum;
	}

	public void setOverwriteUserDocNum(String OverwriteUserDocNum)
	{
		this.OverwriteUserDocNum = OverwriteUserDocNum;
	}

	@Transient
	public Boolean is_OverwriteUserDocNum()
	{
		// True only for exactly "Y": null, "N", lower-case "y" or any other text gives false. An
		// unset preference therefore reads as off, and the result is never null.
		return "Y".equals(getOverwriteUserDocNum());
	}

	@Column(name = "EnableClient2")
	@Preference(dbName = "NBORDER.Enable_Client2", type = PreferenceType.GLOBAL, defaultValue = "N")
	public String getEnableClient2()
	{
		return EnableClient2;
	}

	public void setEnableClient2(String EnableClient2)
	{
		this.EnableClient2 = EnableClient2;
	}

	@Transient
	public Boolean is_EnableClient2()
	{
		return "Y".equals(getEnableClient2());
	}

	/**
	 * Текущий день
	 *
	 * @return текущая дата
	 */
	@Column(name = "CurrentDate")
	@Preference(type = PreferenceType.MACRO, macroGetter = "TO_CHAR (UTIL.Current_Date, 'DD.MM.YYYY')")
	public LocalDate getCurrentDate()
	{
		return CurrentDate;
	}

	public void setCurrentDate(LocalDate CurrentDate)
	{
		this.CurrentDate = CurrentDate;
	}

	/**
	 * Дата закрытого дня
	 *
	 * @return дата закрытия
	 */
	@Column(name = "ClosedDate")
	@Preference(type = PreferenceType.MACRO, macroGetter = "TO_CHAR (CLSDAY.Closed_Date, 'DD.MM.YYYY')")
	public LocalDate getClosedDate()
	{
		return ClosedDate;
	}

	public void setClosedDate(LocalDate ClosedDate)
	{
		this.ClosedDate = ClosedDate;
	}

	@Column(name = "MultiBranchUser")
	@Preference(type = PreferenceType.MACRO, macroGetter = "IIF (ROUTING.Is_MultiBranchUser (), 'Y', 'N')")
	public String getMultiBranchUser()
	{
		return MultiBranchUser;
	}

	public void setMultiBranchUser(String MultiBranchUser)
	{
		this.MultiBranchUser = MultiBranchUser;
	}

	@Transient
	public Boolean is_MultiBranchUser()
	{
		return "Y".equals(getMultiBranchUser());
	}

}
