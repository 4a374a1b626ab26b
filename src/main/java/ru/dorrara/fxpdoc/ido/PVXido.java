/*
 * Maps rows of the V_XIDO table to a JPA entity that describes a document type. The mapping
 * annotations sit on the getters, so the provider reads and writes the columns through these
 * accessors. Both IDOC_TYPE and INUM carry @Id. Four one-character columns hold switches, and the
 * is_ methods turn them into booleans.
 */
package ru.dorrara.fxpdoc.ido;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity(name = "ru.dorrara.fxpdoc.ido.PVXido")
@Table(name = "V_XIDO")
public class PVXido implements Serializable {
    private static final long serialVersionUID = 17102017144449L;

    /**
     * These fields are plain holders with no annotations of their own. Because the column mapping
     * is declared on the getters, the provider reaches the fields only through the getter and
     * setter pairs below.
     */
    private Long   IDOC_TYPE;   // Тип документа
    private String CSYSNAME;    // Вcпомогательная система учета
    private String CNAME;       // Наименование
    private Long   INUM;        // Типовой документ
    /**
     * CREG_NN, CCTRL, CDUBL and CCLEAR are one-character text columns. The is_ methods further
     * down give them their meaning as booleans.
     */
    private String CREG_NN;     // вид регистрации
    private String CCTRL;       // требуется контроль
    private String CDUBL;       // требуется контроль на дубли
    private String CCLEAR;      // требуется очистка данных

    @Id
    @Column(name = "IDOC_TYPE", length = 3)
    public Long getIDOC_TYPE() {
        return IDOC_TYPE;
    }

    public void setIDOC_TYPE(Long val) {
        IDOC_TYPE = val;
    }

    @Column(name = "CSYSNAME", length = 32)
    public String getCSYSNAME() {
        return CSYSNAME;
    }

    public void setCSYSNAME(String val) {
        CSYSNAME = val;
    }

    @Column(name = "CNAME", length = 64)
    public String getCNAME() {
        return CNAME;
    }

    public void setCNAME(String val) {
        CNAME = val;
    }

    @Id
    @Column(name = "INUM", length = 3)
    public Long getINUM() {
        return INUM;
    }

    public void setINUM(Long val) {
        INUM = val;
    }

    @Column(name = "CREG_NN", length = 1)
    public String getCREG_NN() {
        return CREG_NN;
    }

    public void setCREG_NN(String val) {
        CREG_NN = val;
    }

    @Column(name = "CCTRL", length = 1)
    public String getCCTRL() {
        return CCTRL;
    }

    public void setCCTRL(String val) {
        CCTRL = val;
    }

    @Column(name = "CDUBL", length = 1)
    public String getCDUBL() {
        return CDUBL;
    }

    public void setCDUBL(String val) {
        CDUBL = val;
    }

    @Column(name = "CCLEAR", length = 1)
    public String getCCLEAR() {
        return CCLEAR;
    }

    public void setCCLEAR(String val) {
        CCLEAR = val;
    }

    /**
     * @return может ли регистрировать проводки
     */
    @Transient
    public boolean is_REG_NN() {
        // Returns true only for the exact string "1". Null, "0", "Y" and " 1" all give false, so
        // an unset column reads as switched off. The other three is_ methods follow the same rule.
        return "1".equals(getCREG_NN());
    }

    /**
     * @return требуется ли контроль
     */
    @Transient
    public boolean is_CTRL() {
        return "1".equals(getCCTRL());
    }

    /**
     * @return требуется ли очистка данных
     */
    @Transient
    public boolean is_CLEAR() {
        return "1".equals(getCCLEAR());
    }

    /**
     * @return требуется ли контроль на дубли
     */
    @Transient
    public boolean is_DUBL() {
        return "1".equals(getCDUBL());
    }

}
