/*
 * Holds a session's options for a document view: a required registration date and several flag
 * strings stored as columns, each flag with a transient boolean reader. The static create method
 * reads the state of a POptions object, picks the POptions1 or POptions2 subclass for CARD1 or
 * CARD2, builds it by reflection and copies three values into it. Only the date, view mode and
 * alternate-print flag are carried over. Every other flag stays null after create, so its boolean
 * reader returns false until a setter is called.
 */
package ru.dorrara.fxpdoc.document;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.SessionRoleBundle;

public abstract class POptionsCommon extends SessionRoleBundle
{	
	private LocalDate DateReg;
	private String UseAltPrint;
	private String MarkedOnly;
	private String ViewMode;
	private String WriteOffEdit;
	private String ChainPartSpis;
	private String ConfFullSpis;
	private String ToVctrl2;
	
	@Column(name = "DateReg", nullable = false)
	public LocalDate getDateReg()
	{
		return DateReg;
	}
	public void setDateReg(LocalDate DateReg)
	{
		this.DateReg = DateReg;
	}
	
	@Column(name = "UseAltPrint")
	public String getUseAltPrint()
	{
		return UseAltPrint;
	}
	
	@Transient
	public boolean is_UseAltPrint()
	{
		// The true marker here is "Y", while the other flags use "1". Null or any other string
		// gives false.
		return "Y".equals(getUseAltPrint());
	}

	public void setUseAltPrint(String UseAltPrint)
	{
		this.UseAltPrint = UseAltPrint;
	}
	
	public String getMarkedOnly()
	{
		return MarkedOnly;
	}
	
	@Transient
	public boolean is_MarkedOnly()
	{
		// Only the exact string "1" counts as set. Null, "0" or "Y" all give false.
		return "1".equals(getMarkedOnly());
	}
	
	public void setMarkedOnly(String Marked)
	{
		this.MarkedOnly = Marked;
	}

	public String getViewMode()
	{
		return ViewMode;
	}
	public void setViewMode(String ViewMode)
	{
		this.ViewMode = ViewMode;
	}

	public String getWriteOffEdit()
	{
		return WriteOffEdit;
	}
	
	@Transient
	public boolean is_WriteOffEdit()
	{
		return "1".equals(getWriteOffEdit());
	}
	
	public void setWriteOffEdit(String WriteOffEdit)
	{
		this.WriteOffEdit = WriteOffEdit;
	}
	
	public String getChainPartSpis()
	{
		return ChainPartSpis;
	}
	
	@Transient
	public boolean is_ChainPartSpis()
	{
		return "1".equals(getChainPartSpis());
	}
	
	public void setChainPartSpis(String c)
	{
		this.ChainPartSpis = c;
	}

	public String getConfFullSpis()
	{
		return ConfFullSpis;
	}
	
	@Transient
	public boolean is_ConfFullSpis()
	{
		return "1".equals(getConfFullSpis());
	}
	
	public void setConfFullSpis(String c)
	{
		this.ConfFullSpis = c;
	}
	
	public String getToVctrl2()
	{
		return ToVctrl2;
	}

	public void setToVctrl2(String ToVctrl2)
	{
		this.ToVctrl2 = ToVctrl2;
	}

	public static POptionsCommon create(POptions opt)
	{
		POptionsCommon out;
		try
		{
			Class<? extends POptionsCommon> cl;
			// A null state or any other state, such as ALL or VCTRL, falls through to the
			// exception. The catch below only handles reflection errors, so this
			// IllegalArgumentException reaches the caller unchanged.
			if(opt.getState() == PShowFileBase.StateEnum.CARD1)
				cl = POptions1.class; 
			else if(opt.getState() == PShowFileBase.StateEnum.CARD2)
				cl = POptions2.class; 
			else 
				throw new IllegalArgumentException(String.format("Wrong State: %s", opt.getState()));
		
			// This needs an accessible no-argument constructor on the chosen subclass. Reflection
			// failures come back wrapped in a RuntimeException.
			out = cl.newInstance();
		}
		catch(InstantiationException | IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
		
		// MarkedOnly, WriteOffEdit, ChainPartSpis, ConfFullSpis and ToVctrl2 are not copied and
		// stay null on the new object.
		out.setDateReg(opt.getDateReg());
		out.setViewMode(opt.getViewMode());
		out.setUseAltPrint(opt.getUseAltPrint());
		
		return out;
	}
}
