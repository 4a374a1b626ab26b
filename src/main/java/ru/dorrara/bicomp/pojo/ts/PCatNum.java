package ru.dorrara.bicomp.pojo.ts;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * A category and group pair passed to the PL/SQL blocks by its columns {@code Cat} and {@code Num}.
 */
@Entity
public class PCatNum implements ICatNum, Serializable {

    private static final long serialVersionUID = 1L;

    private Long Cat;
    private Long Num;

    /**
     * JPA creates instances through the no-argument constructor.
     */
    public PCatNum() {
    }

    public PCatNum(Long cat, Long num) {
        this.Cat = cat;
        this.Num = num;
    }

    /**
     * These column names must match the field names Cat and Num that the blocks take.
     */
    @Column(name = "Cat")
    @Override public Long getCat() { return Cat; }
    public void setCat(Long val) { this.Cat = val; }

    @Column(name = "Num")
    @Override public Long getNum() { return Num; }
    public void setNum(Long val) { this.Num = val; }
}
