/*
 * Maps one row of the V_AU_ACTION view: an audited action with its time, operation code, user,
 * machine, program, session, IP address, module and action. These sit on top of the table and
 * record identifiers inherited from PCurrentRecord. IACTION_ID is the key, and the audit search
 * built in EditDigController joins V_AU_DATA to this view on it.
 */
package ru.dorrara.fxpdoc.auview;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name =  "ru.dorrara.fxpdoc.auview.PAuAction")
@Table(name = "V_AU_ACTION")
public class PAuAction  extends  PCurrentRecord
{

	private static final long serialVersionUID = 1L;


	private Long IACTION_ID;
	/**
	 * Time of the action, mapped as a LocalDateTime with no time zone.
	 */
	private LocalDateTime DAUDDATE;

	private String CAUDOPERATION;
	private String CAUDUSER;
	private String CAUDMACHINE;
	private String CAUDPROGRAM;

	private Long IAUDSESSION;
	private String CAUDIP_ADDRESS;
	private String CAUDMODULE;
	private String CAUDACTION;


	/**
	 * Identifies the action; PAuBlobData and PAuClobData carry a column of the same name as part
	 * of their keys.
	 */
	@Id
	@Column(name = "IACTION_ID",nullable = false, length = 12)
	public Long getIACTION_ID() 
	{
		return IACTION_ID;
	}

	public void setIACTION_ID(Long val)  
	{
		this.IACTION_ID = val;
	}


	@Column(name = "DAUDDATE")
	public LocalDateTime getDAUDDATE() 
	{
		return DAUDDATE;
	}

	public void setDAUDDATE(LocalDateTime val)  
	{
		this.DAUDDATE = val;
	}


	/**
	 * The operation code is a single character.
	 */
	@Column(name = "CAUDOPERATION", length = 1)
	public String getCAUDOPERATION() 
	{
		return CAUDOPERATION;
	}

	public void setCAUDOPERATION(String val)  
	{
		this.CAUDOPERATION = val;
	}


	@Column(name = "CAUDUSER", length = 32)
	public String getCAUDUSER() 
	{
		return CAUDUSER;
	}

	public void setCAUDUSER(String val)  
	{
		this.CAUDUSER = val;
	}


	@Column(name = "CAUDMACHINE", length = 64)
	public String getCAUDMACHINE() 
	{
		return CAUDMACHINE;
	}

	public void setCAUDMACHINE(String val)  
	{
		this.CAUDMACHINE = val;
	}


	@Column(name = "CAUDPROGRAM", length = 64)
	public String getCAUDPROGRAM() 
	{
		return CAUDPROGRAM;
	}

	public void setCAUDPROGRAM(String val)  
	{
		this.CAUDPROGRAM = val;
	}


	@Column(name = "IAUDSESSION", length = 38)
	public Long getIAUDSESSION() 
	{
		return IAUDSESSION;
	}

	public void setIAUDSESSION(Long val)  
	{
		this.IAUDSESSION = val;
	}


	@Column(name = "CAUDIP_ADDRESS", length = 30)
	public String getCAUDIP_ADDRESS() 
	{
		return CAUDIP_ADDRESS;
	}

	public void setCAUDIP_ADDRESS(String val)  
	{
		this.CAUDIP_ADDRESS = val;
	}

	@Column(name = "CAUDMODULE")
	public String getCAUDMODULE() {
		return CAUDMODULE;
	}

	public void setCAUDMODULE(String CAUDMODULE) {
		this.CAUDMODULE = CAUDMODULE;
	}
	@Column(name = "CAUDACTION")
	public String getCAUDACTION() {
		return CAUDACTION;
	}

	public void setCAUDACTION(String CAUDACTION) {
		this.CAUDACTION = CAUDACTION;
	}
}
