/*
 * Holds the XMLBODY CLOB of a BNK_XML row for one IDBNK, together with a file name derived from
 * that id. The body is stored in the inherited clob-data slot. loadBody fills it by passing the id
 * and file name to the GetBnkXml expression and then reading XMLBODY back from the same parameter
 * map.
 */
package ru.dorrara.fxpdoc.settleca;

import java.sql.Clob;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fxpdoc.control.PClobData;
import ru.dorrara.tc.TaskContext;

@Table(name = "BNK_XML")
public class PBnkXml extends PClobData {
    private static final long serialVersionUID = 1L;

    private Long IDBNK;

    public PBnkXml() {
    }

    public PBnkXml(Long idbnk) {
        this.IDBNK = idbnk;
        // For idbnk 42 the file name becomes BNK_XML-XMLBODY-42.txt. The no-argument constructor
        // sets no file name.
        super.setFileName(String.format("BNK_XML-XMLBODY-%d.txt", idbnk));
    }

    @Id
    @Column(name = "IDBNK", nullable = false, length = 12)
    public Long getIDBNK() {
        return IDBNK;
    }

    public void setIDBNK(Long val) {
        IDBNK = val;
    }

    @Column(name = "XMLBODY")
    public Clob getXMLBODY() {
        return getClobData();
    }

    public void setXMLBODY(Clob val) {
        setClobData(val);
    }

    public void loadBody(TaskContext tc){
        ParamMap pm = new ParamMap();
        pm.put("IDBNK", getIDBNK());
        pm.put("FileName",getFileName());
        try {
            // IDBNK must be set first. A SQLExpressionException is rethrown unchecked, and the
            // body is then left as it was.
            pm.exec(tc, PBnkXml.class, "GetBnkXml");
        } catch (SQLExpressionException e) {
            throw new RuntimeException(e);
        }
        setXMLBODY((Clob) pm.getParam("XMLBODY"));
    };

}
