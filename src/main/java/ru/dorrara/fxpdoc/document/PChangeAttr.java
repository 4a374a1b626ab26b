/*
 * Holds attributes applied to a transaction: a marker id used as the entity key, a processing
 * priority, a parse-result type code and a recipient correspondent. Each is a plain field with a
 * getter and setter, and no logic ties them together.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.fxpdoc.control.PInternCorrespondent;

@Entity(name = "ru.dorrara.fxpdoc.document.PChangeAttr")
public class PChangeAttr implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public no-argument constructor, which JPA needs to create instances.
	 */
	public PChangeAttr() {
	}
	
	
	private Long MarkerId; // null - без маркера, 0 - пользовательский маркер, > 0 - маркер, полученный из БД
	private Long ITRNPRIORITY; // Приоритет обработки транзакции
	private Long ITRNTYPE; // Код результата разбора транзакции
	private PInternCorrespondent Recip;
	
	@Id
	@Column(name = "MarkerId")
	public Long getMarkerId() {
		return MarkerId;
	}
	public void setMarkerId(Long markerId) {
		this.MarkerId = markerId;
	}
	
	@Column (name = "ITRNPRIORITY", length = 1)
	public Long getITRNPRIORITY() {
		return this.ITRNPRIORITY;
	}
	public void setITRNPRIORITY(Long priority) {
		this.ITRNPRIORITY = priority;
	}


	@Column(name = "ITRNTYPE", length = 3)
    public Long getITRNTYPE() {
        return ITRNTYPE;
    }

    public void setITRNTYPE(Long type) {
        this.ITRNTYPE = type;
    }


    /**
     * The recipient is linked one-to-one under the column name Recip.
     */
    @OneToOne
    @Column(name = "Recip")
	public PInternCorrespondent getRecip() {
		return Recip;
	}
    public void setRecip(PInternCorrespondent recip) {
		Recip = recip;
	}

}
