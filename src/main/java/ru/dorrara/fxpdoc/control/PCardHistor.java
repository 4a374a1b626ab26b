/*
 * Holds one history row for a card as a JPA entity, with the annotations on the getters. The
 * document number is the only key. The date, the two-character code and the content text, up to
 * 250 characters, are declared non-null, while the write-off number and the amount may be absent.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class PCardHistor implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long WriteOff;
    private Long DocNum;                // IDocNum
    private BigDecimal Summ;            // MSumm
    private LocalDate DDoc;             // DDoc
    private String ShifrVo;             // CShifrVo
    private String Content;             // CContent

    /**
     * No nullable flag is set here, so a row may carry a null write-off number.
     */
    @Column(name = "IWRITEOFF")
    public Long getWriteOff() {
        return WriteOff;
    }

    public void setWriteOff(Long WriteOff) {
        this.WriteOff = WriteOff;
    }

    /**
     * DocNum alone identifies a row. The length of 16 applies in JPA only to string columns, so it
     * does not constrain this Long.
     */
    @Id
    @Column(name="IDOCNUM", nullable = false, length = 16)
    public Long getDocNum() {
        return DocNum;
    }

    public void setDocNum(Long DocNum) {
        this.DocNum = DocNum;
    }

    @Column(name="MSUMM")
    public BigDecimal getSumm() {
        return Summ;
    }

    public void setSumm(BigDecimal Summ) {
        this.Summ = Summ;
    }

    @Column(name="DDOC", nullable = false)
    public LocalDate getDDoc() {
        return DDoc;
    }

    public void setDDoc(LocalDate DDoc) {
        this.DDoc = DDoc;
    }

    /**
     * The code is non-null and stored in at most two characters.
     */
    @Column(name="CSHIFRVO", nullable = false, length = 2)
    public String getShifrVo() {
        return ShifrVo;
    }

    public void setShifrVo(String ShifrVo) {
        this.ShifrVo = ShifrVo;
    }

    @Column(name="CCONTENT", nullable = false, length = 250)
    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }
}
