package ru.dorrara.fx.form.lov;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A currency of the currency directory (table CUR), for choice lists of a currency code:
 * the ISO letter code is the value chosen, the name is shown beside it.
 */
@Table(name = "CUR")
public class PCur implements Serializable {

    private static final long serialVersionUID = 1L;
    private String CCURISO;
    private String CCURNAME;

    @Id
    @Column(name = "CCURISO", nullable = false, length = 3)
    public String getCCURISO() {
        return CCURISO;
    }

    public void setCCURISO(String val) {
        this.CCURISO = val;
    }

    /**
     * The name may be null, so ValidMan does not require it.
     */
    @Column(name = "CCURNAME", length = 100)
    public String getCCURNAME() {
        return CCURNAME;
    }

    public void setCCURNAME(String val) {
        this.CCURNAME = val;
    }
}
