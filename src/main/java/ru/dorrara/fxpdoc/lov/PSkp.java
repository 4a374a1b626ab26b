/*
 * Entity over SKP rows numbered 1 to 99. The number is left-padded with zeros to two characters,
 * so 7 becomes 07. Only the number and name are mapped, although the query also selects type and
 * status.
 */
package ru.dorrara.fxpdoc.lov;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.lov.PSkp")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.lov.PSkp",
	query = "SELECT CSKPNUM, CSKPTYPE, CSKPNAME, CSKPSTAT FROM (SELECT LPAD (ISKPNUM, 2, '0') CSKPNUM, CSKPTYPE, CSKPNAME, CSKPSTAT FROM SKP WHERE ISKPNUM BETWEEN 1 AND 99)")
public class PSkp implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String CSKPNUM;
	private String CSKPNAME;
	
	/**
	 * The padded two-character number is what identifies each entity.
	 */
	@Id
	@Column(name="CSKPNUM", nullable = false, length = 3)
	public String getCSKPNUM() {
		return CSKPNUM;
	}
	public void setCSKPNUM(String cSKPNUM) {
		CSKPNUM = cSKPNUM;
	}
	
	@Column(name="CSKPNAME", length=1024)
	public String getCSKPNAME() {
		return CSKPNAME;
	}
	public void setCSKPNAME(String cSKPNAME) {
		CSKPNAME = cSKPNAME;
	}
}
