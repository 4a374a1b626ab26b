package ru.dorrara.fxpdoc.kostrep;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Суперкласс для персистентных типов, содержащих дискриминатор для
 * поля ITYPE. В настоящее время обрабатывает содержимое поля ITYPE.
 *
 */
@MappedSuperclass
public abstract class AbstractPDistinctMarkedType implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Mapped as the id column; the field keeps the uppercase column name so that the getter and
     * setter are named getITYPE and setITYPE.
     */
    private Long ITYPE;

    public AbstractPDistinctMarkedType() {
    }

    @Id
    @Column(name = "ITYPE")
    public Long getITYPE() {
        return ITYPE;
    }

    public void setITYPE(Long val) {
        ITYPE = val;
    }
}
