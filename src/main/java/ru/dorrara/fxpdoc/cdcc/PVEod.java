/*
 * Maps rows of the V_EOD view onto a JPA entity for an end-of-day action, with Long and String
 * columns exposed through plain getter/setter pairs. The mapping annotations sit on the getters,
 * so JPA uses property access. The one computed member, isDynamicEodAction, implements
 * IDynamicEodAction by reading the CEOADYNAMIC column, so callers that hold only the interface can
 * ask whether an action is dynamic.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Действие конца дня из представления V_EOD.
 */
@SuppressWarnings("serial")
@Entity(name = "ru.dorrara.fxpdoc.cdcc.PVEod")
@Table(name = "V_EOD")
public class PVEod implements IDynamicEodAction, Serializable{
    /**
     * Fixed serialization version; changing it breaks deserialization of instances serialized
     * earlier.
     */
    private static final long serialVersionUID = 20052019111859L;

	private Long IEOAID;
	private Long IEOAPRIO;
	private String CEOADEFINT;
	private String CEOADISP;
	private String CEOANAME;
	private String CEOAPARTLY;
	private String CEOADYNAMIC;
	private String CEOASTAT_B;
	private String CEOASTAT_V;
	private String CEOASTAT_S;
	private String CEOASTAT_T;
	private String CEOASTAT_D;
	private Long IEOARIGHTMAKE;
	private Long IEOARIGHTROLL;

    public PVEod() {}
	
	@Id
	@Column(name = "IEOAID", nullable = false, length = 4)
	public Long getIEOAID() {return IEOAID;}
	public void setIEOAID(Long val) {IEOAID = val;}

    @Column(name = "IEOAPRIO", nullable = false, length = 4)
	public Long getIEOAPRIO() {return IEOAPRIO;}
	public void setIEOAPRIO(Long val) {IEOAPRIO = val;}

	@Id
	@Column(name = "CEOADEFINT", length = 100)
	public String getCEOADEFINT() {return CEOADEFINT;}
	public void setCEOADEFINT(String val) {CEOADEFINT = val;}

	/**
	 * Single-character columns such as this one hold letter codes; of these, only CEOADYNAMIC is
	 * interpreted in this class.
	 */
	@Column(name = "CEOADISP", length = 1)
	public String getCEOADISP() {return CEOADISP;}
	public void setCEOADISP(String val) {CEOADISP = val;}

	@Column(name = "CEOANAME", length = 250)
	public String getCEOANAME() {return CEOANAME;}
	public void setCEOANAME(String val) {CEOANAME = val;}

	@Column(name = "CEOAPARTLY", length = 1)
	public String getCEOAPARTLY() {return CEOAPARTLY;}
	public void setCEOAPARTLY(String val) {CEOAPARTLY = val;}

	@Column(name = "CEOADYNAMIC", length = 1)
	public String getCEOADYNAMIC() {return CEOADYNAMIC;}
	public void setCEOADYNAMIC(String val) {CEOADYNAMIC = val;}

	@Column(name = "CEOASTAT_B", length = 4000)
	public String getCEOASTAT_B() {return CEOASTAT_B;}
	public void setCEOASTAT_B(String val) {CEOASTAT_B = val;}

	@Column(name = "CEOASTAT_V", length = 4000)
	public String getCEOASTAT_V() {return CEOASTAT_V;}
	public void setCEOASTAT_V(String val) {CEOASTAT_V = val;}

	@Column(name = "CEOASTAT_S", length = 4000)
	public String getCEOASTAT_S() {return CEOASTAT_S;}
	public void setCEOASTAT_S(String val) {CEOASTAT_S = val;}

	@Column(name = "CEOASTAT_T", length = 4000)
	public String getCEOASTAT_T() {return CEOASTAT_T;}
	public void setCEOASTAT_T(String val) {CEOASTAT_T = val;}

	@Column(name = "CEOASTAT_D", length = 4000)
	public String getCEOASTAT_D() {return CEOASTAT_D;}
	public void setCEOASTAT_D(String val) {CEOASTAT_D = val;}

	@Column(name = "IEOARIGHTMAKE", length = 38)
	public Long getIEOARIGHTMAKE() {return IEOARIGHTMAKE;}
	public void setIEOARIGHTMAKE(Long val) {IEOARIGHTMAKE = val;}

	@Column(name = "IEOARIGHTROLL", length = 38)
	public Long getIEOARIGHTROLL() {return IEOARIGHTROLL;}
	public void setIEOARIGHTROLL(Long val) {IEOARIGHTROLL = val;}


	@Override
	@Transient
	public boolean isDynamicEodAction() {
		// Calling equals on the "Y" literal means a null CEOADYNAMIC gives false instead of
		// throwing. The match is case-sensitive, so "y", "N" or an empty string all give false.
		return "Y".equals(getCEOADYNAMIC());
	}
	
}
