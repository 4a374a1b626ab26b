/*
 * JPA entity for table RGN, keyed by the numeric IRGNID, with a boolean view of the text column
 * IRGNOUR. IRGNOUR is mapped neither insertable nor updatable, so JPA itself never writes it. The
 * boolean reads true only for "0"; any other value, null included, reads false.
 */
package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.db.entity.DBReturningValue;
import ru.dorrara.db.entity.ProxyFor;

@Entity
@Table(name="RGN")
public class PRgn
implements Serializable {

//
// Поля
//
	private Long     IRGNID;
	private String   CRGNNAME;
	private String   CRGNCENTER;
	private String   IRGNOUR;

//
// Описание полей
//

	/** GET IRGNID */
	@Id
	@Column(name="IRGNID", nullable=false, length=2)
	public Long getIRGNID() { return IRGNID; }

	/** SET IRGNID */
	public void setIRGNID(Long val) { IRGNID = val; }


	/** GET CRGNNAME */
	@Column(name="CRGNNAME", nullable=false, length=40)
	public String getCRGNNAME() { return CRGNNAME; }

	/** SET CRGNNAME */
	public void setCRGNNAME(String val) { CRGNNAME = val; }


	/** GET CRGNCENTER */
	@Column(name="CRGNCENTER", length=30)
	public String getCRGNCENTER() { return CRGNCENTER; }

	/** SET CRGNCENTER */
	public void setCRGNCENTER(String val) { CRGNCENTER = val; }


	/** GET IRGNOUR */
	@DBReturningValue(update=true)
	@Column(name="IRGNOUR", updatable=false, insertable=false)
	public String getIRGNOUR() { return IRGNOUR; }

	/** SET IRGNOUR */
	public void setIRGNOUR(String val) { IRGNOUR = val; }

	/** Прокси для конвертации поля IRGNOUR в логический признак ("0" - да, "1" - нет) */
	@Transient @ProxyFor(columnName="IRGNOUR")
	public Boolean getIRGNOUR_CHECK()
	{ return getIRGNOUR() != null && getIRGNOUR().equals("0"); }

	/**
	 * Stores "0" for true and "1" for false, and val is unboxed, so it must not be null. For
	 * example, true gives "0", and getIRGNOUR_CHECK then returns true.
	 */
	public void setIRGNOUR_CHECK(Boolean val)
	{ setIRGNOUR(val ? "0" : "1"); }


	@Override
	public String toString() {
		// IRGNID is zero-padded to two digits, so 7 with name X gives
		// PRgn[IRGNID=07,CRGNNAME="X"].
		return String.format("PRgn[IRGNID=%02d,CRGNNAME=\"%s\"]", IRGNID, CRGNNAME);
	}
}
