/*
 * JPA entity for table LD_ROSKAZNA, keyed by the database ROWID, which the provider reads but
 * never inserts or updates. Apart from ROWID, every column is optional. TAOPEN is exposed twice:
 * the mapped TAOPEN property and the transient TAOPENDATE property share one field.
 */
package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity(name = "ru.dorrara.fxpdoc.fog.PLDRoskazna")
@Table(name = "LD_ROSKAZNA")
public class PLDRoskazna
implements Serializable {

	private static final long serialVersionUID = 16012021175836L;

//
// Поля
//
	private String TA;
	private String TSA;
	private String TBIC;
	private LocalDate TAOPEN;
	private String TAHOLDER;
	private String LSSCHEME;

	private String ROWID;

//
// Описание полей
//	
	@Column(name="TA", length=20)
	public String getTA() { return TA; }

	public void setTA(String val) { TA = val; }

	@Column(name="TSA", length=20)
	public String getTSA() { return TSA; }

	public void setTSA(String val) { TSA = val; }

	@Column(name="TBIC", length=9)
	public String getTBIC() { return TBIC; }

	public void setTBIC(String val) { TBIC = val; }


	@Column(name="TAOPEN")
	public LocalDate getTAOPEN() { return TAOPEN; }

	public void setTAOPEN(LocalDate val) { TAOPEN = val; }

	/**
	 * Not persisted. It reads and writes the same field as TAOPEN, so setting either one changes
	 * what both getters return, and only TAOPEN reaches the database.
	 */
	@Transient
	public LocalDate getTAOPENDATE() { return TAOPEN; }

	public void setTAOPENDATE(LocalDate val) { TAOPEN = val; }

	/**
	 * Up to 2000 characters, the widest column here.
	 */
	@Column(name="TAHOLDER", length=2000)
	public String getTAHOLDER() { return TAHOLDER; }

	public void setTAHOLDER(String val) { TAHOLDER = val; }

	@Column(name="LSSCHEME", length=30)
	public String getLSSCHEME() { return LSSCHEME; }

	public void setLSSCHEME(String val) { LSSCHEME = val; }


	@Id
	@Column(name="ROWID", nullable=false, insertable=false, updatable=false)
	public String getROWID() { return ROWID; }

	public void setROWID(String val) { ROWID = val; }
}
