/*
 * A second JPA entity over table FOK that carries only CFOKMFO8, CFOKACC, CFOKINN and CFOKKPP,
 * with CFOKMFO8 as its identifier. Because CFOKMFO8 is the key here, two rows sharing that value
 * are treated as the same entity. PFokCheckMain fills CFOKMFO8 and CFOKACC and hands the object to
 * an edit form in insert mode.
 */
package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.fog.PFokCheck")
@Table(name = "FOK")
public class PFokCheck implements Serializable {
	private String CFOKMFO8;
	private String CFOKACC;
	private String CFOKINN;
	private String CFOKKPP;
	
	/**
	 * GET CFOKMFO8
	 */
	@Id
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
	@Column(name = "CFOKACC")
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
}
