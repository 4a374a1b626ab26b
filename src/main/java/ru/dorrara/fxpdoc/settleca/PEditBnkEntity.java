/*
 * Bundles what an edit of one BNK record needs: the internal client, the external correspondent, a
 * department-info object, the purpose text and the original account string. Client serves as the
 * identifier, and each related object is a one-to-one link held by reference.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.fxpdoc.control.IDeptInfo;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;

/**
 * Сущность для редактирования. Представление объектов, доступных одновременно из таблиц BNK и BNK_TRN_DEPT_INFO_TMP
 */

@Entity
public class PEditBnkEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private PInternCorrespondent Client;
    private PExternCorrespondent  Corr;
    private IDeptInfo DeptInfo;
    private String CBNKPURP;
    private String CBNKORIGINALACCO;

    @Id
    @OneToOne
    @Column(name = "Client")
    public PInternCorrespondent getClient(){
        return Client;
    }

    public void setClient(PInternCorrespondent Client) {
        this.Client = Client;
    }

    @OneToOne
    @Column(name = "Corr")
    public PExternCorrespondent getCorr() {
        return Corr;
    }

    public void setCorr(PExternCorrespondent Corr) {
        this.Corr = Corr;
    }

    /**
     * Typed as the IDeptInfo interface, so any implementation fits, such as PBnkTrnDeptInfo, whose
     * columns are read by name.
     */
    @OneToOne
    @Column(name = "DeptInfo")
    public IDeptInfo getDeptInfo() {
        return DeptInfo;
    }

    public void setDeptInfo(IDeptInfo DeptInfo) {
        this.DeptInfo = DeptInfo;
    }

    /**
     * The declared lengths are 1024 for the purpose and 35 for CBNKORIGINALACCO. The setters do
     * not enforce them.
     */
    @Column(name = "CBNKPURP", length = 1024)
    public String getCBNKPURP() {
        return CBNKPURP;
    }

    public void setCBNKPURP(String CBNKPURP) {
        this.CBNKPURP = CBNKPURP;
    }

    @Column(name = "CBNKORIGINALACCO", length = 35)
    public String getCBNKORIGINALACCO() {
        return CBNKORIGINALACCO;
    }

    public void setCBNKORIGINALACCO(String CBNKORIGINALACCO) {
        this.CBNKORIGINALACCO = CBNKORIGINALACCO;
    }
}
