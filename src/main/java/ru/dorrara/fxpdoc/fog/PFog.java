package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Base mapping over FOG_BNKSEEK; subclasses reuse these properties and may remap or hide them by
 * overriding getters.
 */
@Entity
@Table(name="FOG_BNKSEEK")
public class PFog implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Mappings live on getters, so property access is used and an override in a subclass replaces
	 * the column for that property.
	 */
	private String	CFOGMFO8;
	private String	CFOGSWIFT;
	private String	CFOGNAME;
	private String	IFOGCORACC_NEW;
	private String	CFOGRKC;
	/**
	 * Boxed Integer so a missing participant type stays null instead of zero.
	 */
	private Integer	IFOGFININST;
	private String  CFOGFININST_X;				//BIC.CPTTYPE		char(2)		Признак типа участника по отношению к Системе (значения из табл.4)
	private String  CFOGREG_NUM;				//BIC.CREGN

	/**
	 * Признак типа участника по отношению к Системе (значения из табл.4)
	 * @return Признак типа участника по отношению к Системе (значения из табл.4)
	 */
	@Column(name="CFOGFININST_X", length=2)
	public String getCFOGFININST_X() {
		return CFOGFININST_X;
	}

	/**
	 * Признак типа участника по отношению к Системе (значения из табл.4)
	 * @param CFOGFININST_X Признак типа участника по отношению к Системе (значения из табл.4)
	 */
	public void setCFOGFININST_X(String CFOGFININST_X) {
		this.CFOGFININST_X = CFOGFININST_X;
	}

	/**
	 * CFOGREG_NUM			BIC.CREGN			char(9)		Рег. номер кредитной организации в пределах БИК
	 * @return CFOGREG_NUM
	 */
	@Column(name="CFOGREG_NUM", length=9)
	public String getCFOGREG_NUM() {
		return CFOGREG_NUM;
	}

	/**
	 * CFOGREG_NUM			BIC.CREGN			char(9)		Рег. номер кредитной организации в пределах БИК
	 * @param CFOGREG_NUM
	 */
	public void setCFOGREG_NUM(String CFOGREG_NUM) {
		this.CFOGREG_NUM = CFOGREG_NUM;
	}

	/**
	 * MFO ЦБ участника: основной регистрационный номер (аналог BNKSEEK.N_KS)Primary KEY
	 *
	 * @return MFO ЦБ участника: основной регистрационный номер (аналог BNKSEEK.N_KS)
	 */
	@Id
	@Column(name="CFOGMFO8", updatable=false, nullable=false, length=9)
	public String getCFOGMFO8() {
		return CFOGMFO8;
	}

	/**
	 * установить CFOGMFO8
	 * @param val CFOGMFO8
	 */
	public void setCFOGMFO8(String val) {
		CFOGMFO8 = val;
	}

	/**
	 * Признак типа участника: банк/не банк (C-банк, N-не банк) AKA BNKSEEK.NSP
	 */
	@Column(name="CFOGSWIFT", length=11)
	public String getCFOGSWIFT() {
		return CFOGSWIFT;
	}

	/**
	 * установить CFOGSWIFT
	 * @param val CFOGSWIFT
	 */
	public void setCFOGSWIFT(String val) {
		CFOGSWIFT = val;
	}

	/**
	 * Наименование участника (групповой элемент)
	 */
	@Column(name="CFOGNAME", length=160, nullable=false)
	public String getCFOGNAME() {
		return CFOGNAME;
	}

	/**
	 * установить CFOGNAME
	 * @param val CFOGNAME
	 */
	public void setCFOGNAME(String val) {
		CFOGNAME = val;
	}

	/**
	 * Уч /п 6 корреспондентский счет участника ЦБ (AKA BNKSEEK.KS)
	 */
	@Column(name="IFOGCORACC_NEW", length=25)
	public String getIFOGCORACC_NEW() {
		return IFOGCORACC_NEW;
	}

	/**
	 * установить IFOGCORACC_NEW
	 * @param val IFOGCORACC_NEW
	 */
	public void setIFOGCORACC_NEW(String val) {
		IFOGCORACC_NEW = val;
	}

	/**
	 * Уч /п 2 резервный код (регистрационный номер обособленного подразделения Участника ЦБ) (AKA BNKSEEK.RKC)
	 */
	@Column(name="CFOGRKC", length=9)
	public String getCFOGRKC() {
		return CFOGRKC;
	}

	/**
	 * установить CFOGRKC
	 * @param val CFOGRKC
	 */
	public void setCFOGRKC(String val) {
		CFOGRKC = val;
	}

	/**
	 * Уч /п 1 код признака типа участника ЦБ РФ <br>
	 * 1 - кредитные организации, на головной офис <br>
	 * 2 - обособленное подразделение  кредитной организации <br>
	 * 3 - кредитные организации на филиал <br>
	 */
	@Column(name="IFOGFININST")
	public Integer getIFOGFININST() {
		return IFOGFININST;
	}

	/**
	 * установить IFOGFININST
	 * @param val IFOGFININST
	 */
	public void setIFOGFININST(Integer val) {
		IFOGFININST = val;
	}

}
