/*
 * Entity edited by the template save form: the template description used as its identifier, a flag
 * for saving sums, and the template data itself. ActionTamplSave passes it into the form and hands
 * the edited instance to its post callback.
 */
package ru.dorrara.fxpdoc.action;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

/**
 * Данные для сохранения шаблона
 * 
 *
 */
@Entity
public class PTamplSave implements Serializable {

	private static final long serialVersionUID = 10112017143528L;

	private String CTAMPLDESCRIP;

	private Boolean SAVE_SUM;
	
	private PTamplBase TamplData;

	/**
	 * The description is the identifier, so it is required and at most 100 characters.
	 */
	@Id
	@Column(name = "CTAMPLDESCRIP", length = 100, nullable = false)
	public String getCTAMPLDESCRIP() {
		return CTAMPLDESCRIP;
	}

	public void setCTAMPLDESCRIP(String val) {
		this.CTAMPLDESCRIP = val;
	}

	/**
	 * Boolean wrapper, so this may return null when the flag was never set.
	 */
	public Boolean isSAVE_SUM() {
		return SAVE_SUM;
	}

	public void setSAVE_SUM(Boolean SAVE_SUM) {
		this.SAVE_SUM = SAVE_SUM;
	}

	@OneToOne
	public PTamplBase getTamplData() {
		return TamplData;
	}

	public void setTamplData(PTamplBase TamplData) {
		this.TamplData = TamplData;
	}


}
