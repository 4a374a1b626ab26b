/*
 * JPA entity over table FOK, identified by the database ROWID rather than by any business column.
 * ROWID is mapped neither insertable nor updatable, so the provider reads it but never writes it,
 * and setROWID does not set a new row's value. PFokCheck maps the same table with a smaller set of
 * columns and a different key.
 */
package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.fog.PFok")
@Table(name = "FOK")
public class PFok implements Serializable {
	/**
	 * Length 9 and required in the mapping; it is the only required column besides ROWID.
	 */
	private String CFOKMFO8;
	/**
	 * Optional, up to 25 characters; PFokCheck maps this column without a length.
	 */
	private String CFOKACC;
	private String CFOKINN;
	private String CFOKKPP;
	private String CFOKNAME;
	private String ROWID;
	private String CFOKDESCRIP;
	private String CFOKDISABLE;
	
	/**
	 * Optional one-character column.
	 */
	@Column(name = "CFOKDISABLE", nullable = true, length = 1)
	public String getCFOKDISABLE() {
		return CFOKDISABLE;
	}

	public void setCFOKDISABLE(String CFOKDISABLE) {
		this.CFOKDISABLE = CFOKDISABLE;
	}
	
	/**
	 * Optional, up to 128 characters.
	 */
	@Column(name = "CFOKDESCRIP", nullable = true, length = 128)
	public String getCFOKDESCRIP() {
		return CFOKDESCRIP;
	}

	public void setCFOKDESCRIP(String CFOKDESCRIP) {
		this.CFOKDESCRIP = CFOKDESCRIP;
	}
	
	/**
	 * GET ROWID
	 */
	@Id
	@Column(name = "ROWID", nullable = false, length = 30, insertable = false, updatable = false)
	public String getROWID() {
		return ROWID;
	}
	
	/**
	 * SET ROWID
	 */
	public void setROWID(String ROWID) {
		this.ROWID = ROWID;
	}
	
	/**
	 * GET CFOKMFO8
	 */
	@Column(name = "CFOKMFO8", nullable = false, length = 9)
	public String getCFOKMFO8() {
		return CFOKMFO8;
	}
	
	/**
	 * SET CFOKMFO8
	 */
	public void setCFOKMFO8(String val) {
		CFOKMFO8 = val;
	}
	
	/**
	 * GET CFOKACC
	 */
	@Column(name = "CFOKACC", length = 25)
	public String getCFOKACC() {
		return CFOKACC;
	}
	
	/**
	 * SET CFOKACC
	 */
	public void setCFOKACC(String val) {
		CFOKACC = val;
	}
	
	/**
	 * GET CFOKKPP
	 */
	@Column(name = "CFOKKPP", length = 9)
	public String getCFOKKPP() {
		return CFOKKPP;
	}
	
	/**
	 * SET CFOKKPP
	 */
	public void setCFOKKPP(String val) {
		CFOKKPP = val;
	}
	
	/**
	 * GET CFOKINN
	 */
	@Column(name = "CFOKINN", length = 13)
	public String getCFOKINN() {
		return CFOKINN;
	}
	
	/**
	 * SET CFOKINN
	 */
	public void setCFOKINN(String val) {
		CFOKINN = val;
	}
	
	/**
	 * GET CFOKNAME
	 */
	@Column(name = "CFOKNAME", length = 256)
	public String getCFOKNAME() {
		return CFOKNAME;
	}
	
	/**
	 * SET CFOKNAME
	 */
	public void setCFOKNAME(String val) {
		CFOKNAME = val;
	}
}
