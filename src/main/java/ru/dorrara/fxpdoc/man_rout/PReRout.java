/*
 * Gathers the settings of a manual routing run as an entity with property access. Some getters are
 * bound through @Preference to stored preferences, some to macros that are evaluated as
 * expressions, and the rest are plain columns. PrintSuccess acts as the @Id, so the whole object
 * is keyed by that single one-character value. Marker ids and the processed-document count sit
 * alongside the settings.
 */
package ru.dorrara.fxpdoc.man_rout;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;
import ru.dorrara.fxpdoc.control.POperationDateType;

/**
 * Параметры "ручной" маршрутизации для формы маршрутизации {@link ViewDrrController}.<br>
 * Часть значений хранится как предпочтения {@link Preference} или вычисляется макросами.
 */
@Entity (name = "ru.dorrara.fxpdoc.man_rout.PReRout")
public class PReRout implements Serializable {

    // This fixed version id matches the one used by the other entities in this package.
    private static final long serialVersionUID = 1L;

    private String PrintSuccess;
    // PrintSuccess is both the @Id and a preference with default "N". As a result, instances with
    // the same flag value count as the same entity.
    @Id
    @Column (name = "PrintSuccess", length = 1)
    @Preference (
            dbName = "ROUTING.DO_MANUAL.PRINT_SUCCESS",
            defaultValue = "N"
    )
    public String getPrintSuccess () { return this.PrintSuccess; }
    public void setPrintSuccess (String val) { this.PrintSuccess = val; }


    private String BomProcess;
    @Column (name = "BomProcess")
    public String getBomProcess () { return this.BomProcess; }
    public void setBomProcess (String val) { this.BomProcess = val; }


    private String CorAcc;
    // The column is declared non-null, but the preference gives no defaultValue, unlike
    // PrintSuccess. The value therefore has to come from the stored preference or from code.
    @Column (name = "CorAcc", nullable = false)
    @Preference (
            dbName = "ROUTING.DO_MANUAL.CORACC"
    )
    public String getCorAcc () { return this.CorAcc; }
    public void setCorAcc (String val) { this.CorAcc = val; }

    private String CorCur;
    // This column is declared non-null but has no preference binding, so code has to set it before
    // the entity meets that constraint.
    @Column (name = "CorCur", nullable = false)
    public String getCorCur () { return this.CorCur; }
    public void setCorCur (String val) { this.CorCur = val; }

    private String CurrDnvProc;
    @Column (name = "CurrDnvProc")
    public String getCurrDnvProc () { return this.CurrDnvProc; }
    public void setCurrDnvProc (String val) { this.CurrDnvProc = val; }

    private String CurrCorAcc;
    @Column (name = "CurrCorAcc")
    public String getCurrCorAcc () { return this.CurrCorAcc; }
    public void setCurrCorAcc (String val) { this.CurrCorAcc = val; }

    private String TrnOrderBy;
    @Column (name = "TrnOrderBy")
    public String getTrnOrderBy () { return this.TrnOrderBy; }
    public void setTrnOrderBy (String val) { this.TrnOrderBy = val; }


    private POperationDateType DateType;
    // This is the only property typed as another class, POperationDateType, and it is annotated as
    // a one-to-one relation. The setter just stores the reference.
    @OneToOne
    @Column (name = "DateType")
    public POperationDateType getDateType () { return this.DateType; }
    public void setDateType (POperationDateType val) {
        this.DateType = val;
    }

    private String DWay;
    @Column (name = "DWay", length = 1)
    public String getDWay() { return this.DWay; }
    public void setDWay(String DWay) { this.DWay = DWay; }

    private String Routing;
    @Column (name = "Routing", length = 1)
    public String getRouting() { return this.Routing; }
    public void setRouting(String Routing) { this.Routing = Routing; }

    private Long TypeRoute;
    @Column (name = "TypeRoute")
    public Long getTypeRoute() { return this.TypeRoute; }
    public void setTypeRoute(Long val) { this.TypeRoute = val; }


    private Long PortionNum;
    @Column (name = "PortionNum")
    public Long getPortionNum () { return this.PortionNum; }
    public void setPortionNum (Long val) { this.PortionNum = val; }


    private Long InterBranch;
    @Column (name = "InterBranch")
    public Long getInterBranch () { return this.InterBranch; }
    public void setInterBranch (Long val) { this.InterBranch = val; }


    private Long BatNum;
    @Column (name = "BatNum")
    public Long getBatNum () { return this.BatNum; }
    public void setBatNum (Long val) { this.BatNum = val; }

    private LocalDate CurrentDate;
    // The macro produces the current date as text in the form DD.MM.YYYY, while the property is a
    // LocalDate. Whatever fills it from the macro must turn that text into a date.
    @Preference (macroGetter = "TO_CHAR (UTIL.Current_Date, 'DD.MM.YYYY')", type = PreferenceType.MACRO)
    @Column (name = "CurrentDate", nullable = false)
    public LocalDate getCurrentDate () { return this.CurrentDate; }
    public void setCurrentDate (LocalDate val) { this.CurrentDate = val; }


    private String IntRkcCorAcc;
    // The value comes from evaluating the ROUTING.Get_IntRKCCorAcc expression rather than from a
    // stored preference.
    @Preference (macroGetter = "ROUTING.Get_IntRKCCorAcc", type = PreferenceType.MACRO)
    @Column (name = "IntRkcCorAcc")
    public String getIntRkcCorAcc () { return this.IntRkcCorAcc; }
    public void setIntRkcCorAcc (String val) { this.IntRkcCorAcc = val; }

    private Long DnvSaveRouteType;
    // The value is read through a macro that selects a field of a static record in ROUTING. The
    // column is declared non-null, so a null result leaves the entity short of that constraint.
    @Preference (macroGetter = "ROUTING.Get_Static.rDnv.iDnvSaveRouteType", type = PreferenceType.MACRO)
    @Column (name = "DnvSaveRouteType", nullable = false)
    public Long getDnvSaveRouteType () { return this.DnvSaveRouteType; }
    public void setDnvSaveRouteType(Long val) {
        this.DnvSaveRouteType = val;
    }

    private Long MarkerID;
    // This marker id is separate from PrintMarkerID below, so the two markers can track different
    // sets.
    @Column (name = "MarkerID")
    public Long getMarkerID () { return this.MarkerID; }
    public void setMarkerID (Long val) {
        this.MarkerID = val;
    }

    private Long PrintMarkerID;
    // This is the second marker id. Like MarkerID, it is a nullable wrapper that stays null until
    // set.
    @Column (name = "PrintMarkerID")
    public Long getPrintMarkerID () { return this.PrintMarkerID; }
    public void setPrintMarkerID (Long val) {
        this.PrintMarkerID = val;
    }

    private Long ProcessedDocs;
    // This count has no preference or macro binding and is filled only through its setter.
    @Column (name = "ProcessedDocs")
    public Long getProcessedDocs () { return this.ProcessedDocs; }
    public void setProcessedDocs(Long val) {
        this.ProcessedDocs = val;
    }



}
