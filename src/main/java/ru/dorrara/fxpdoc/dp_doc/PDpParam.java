/*
 * Maps the processing parameters of a DP_DOC row, with a stored procedure query named "update".
 * Two columns have typed views. CDATETYPE has no field of its own and is derived from DateType
 * through the enum's database converter. CPROCDATE holds either an explicit date or a mask, and
 * which one depends on whether DateType is set. Both ProcDate and ProcDateMask branch on DateType,
 * so DateType should be set before either is read.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedStoredProcedureQueries;
import javax.persistence.NamedStoredProcedureQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.db.entity.ProxyFor;
import ru.dorrara.utils.converter.TypeConverter;

@Entity(name = "ru.dorrara.fxpdoc.dp_doc.PDpParam")
@Table(name = "DP_DOC")
@NamedStoredProcedureQueries(
        @NamedStoredProcedureQuery(name = "update", procedureName = "$PL/SQL$"))

public class PDpParam implements Serializable
{
    private static final long serialVersionUID = 26112021L;

     // <editor-fold defaultstate="collapsed" desc="Свойства">

    private Long ID;
    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID(){ return ID; }
    public void setID(Long value){ ID = value; }


    /**
     * CEXEC, CMANUAL, CKART, CSTORE and CIGNORERB are one-character columns kept as raw Strings
     * with no conversion.
     */
    private String CEXEC;
    @Column(name = "CEXEC", length = 1)
    public String getCEXEC() { return CEXEC; }
    public void setCEXEC(String value) { CEXEC = value; }


    private String CMANUAL;
    @Column(name = "CMANUAL", length = 1)
    public String getCMANUAL() { return CMANUAL; }
    public void setCMANUAL(String value) { CMANUAL = value; }

    private String CKART;
    @Column(name = "CKART", length = 1)
    public String getCKART() { return CKART; }
    public void setCKART(String value) { CKART = value; }


    private String CSTORE;

    @Column(name = "CSTORE", length = 1)

    public String getCSTORE() { return CSTORE; }
    public void setCSTORE(String value) { this.CSTORE = value; }

    // Скрытое поле для преобразования в DateType перечисляемого типа
    @Column(name = "CDATETYPE", length = 1)
    public String getCDATETYPE(){ return ExecuteDateTypeEnum.getDatabaseStringConverter().toString(getDateType()); }
    /**
     * Reading or writing CDATETYPE converts through ExecuteDateTypeEnum's database converter, so
     * the column and DateType always agree.
     */
    public void setCDATETYPE(String value){ setDateType(ExecuteDateTypeEnum.getDatabaseStringConverter().fromString(value)); }

    /**
     * A single 48-character column shared by the explicit date and the mask.
     */
    private String CPROCDATE;
    @Column(name = "CPROCDATE", length = 48)
    public String getCPROCDATE() { return CPROCDATE; }
    public void setCPROCDATE(String value) { CPROCDATE = value; }

    private String CTABLE;
    @Column(name = "CTABLE", length = 30)
    public String getCTABLE() { return CTABLE; }
    public void setCTABLE(String value) { this.CTABLE = value; }

    private String CIGNORERB;
    @Column(name = "CIGNORERB", length = 1)
    public String getCIGNORERB() { return CIGNORERB; }
    public void setCIGNORERB(String value) { this.CIGNORERB = value; }


    private ExecuteDateTypeEnum DateType;
    @ProxyFor(columnName = "CDATETYPE")
    @Transient
    public ExecuteDateTypeEnum getDateType()
    {
        return DateType;
    }
    public void setDateType(ExecuteDateTypeEnum DateType)
    {
        this.DateType = DateType;
    }

    // Явная дата обработки задается только при отсутствии типа даты
    @ProxyFor(columnName = "CPROCDATE")
    @Transient
    public LocalDate getProcDate(){ return getDateType() == null ? (LocalDate) TypeConverter.convert(getCPROCDATE(), LocalDate.class) : null; }

    /**
     * This pattern writes the day and month as two digits and keeps only the last two digits of
     * the year.
     */
    private static final DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd.MM.yy");
    /**
     * Overwrites CPROCDATE whatever DateType is, and null clears it; while DateType is set,
     * getProcDate still returns null after this call.
     */
    public void setProcDate(LocalDate ProcDate){ setCPROCDATE(ProcDate == null ? null : fmt.format(ProcDate)); }

    // Маска даты обработки используется только при заданном типе даты
    @ProxyFor(columnName = "CPROCDATE")
    @Transient
    public String getProcDateMask(){ return getDateType()!= null ? getCPROCDATE() : null; }
    /**
     * Stores the string without any check; because ProcDate and the mask share CPROCDATE, the last
     * setter called decides the stored value.
     */
    public void setProcDateMask(String ProcDate){ setCPROCDATE(ProcDate); }


    //</editor-fold>
}
