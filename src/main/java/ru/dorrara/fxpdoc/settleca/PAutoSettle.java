/*
 * Holds two values keyed by CORACC, with PrintSuccess stored as a per-CORACC preference.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;

/**
 * DTO с параметрами авторасчета
 */
@Entity
public class PAutoSettle implements Serializable {
	private static final long serialVersionUID = 1L;

	private String CORACC;
	private String PrintSuccess;

	@Id
	@Column(name = "CORACC")
	public String getCORACC() { return CORACC; }
	public void setCORACC(String CORACC) { this.CORACC = CORACC; }

	@Column(name = "PrintSuccess")
	@Preference(dbName="SETTLECA.AUTO_SETTLE_PRINT.%CORACC%", defaultValue="N")
	public String getPrintSuccess() { return PrintSuccess; }
	public void setPrintSuccess(String PrintSuccess) { this.PrintSuccess = PrintSuccess; }
}
