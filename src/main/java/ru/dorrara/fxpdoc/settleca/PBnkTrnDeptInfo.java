/*
 * Maps one row of BNK_TRN_DEPT_INFO_TMP keyed by IDBNK. Every other column is kept as a
 * name-to-value entry in an in-memory map, so callers read and write department-info fields by
 * column name through IDeptInfo.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.dorrara.fxpdoc.control.IDeptInfo;

@Table(name = "BNK_TRN_DEPT_INFO_TMP")
public class PBnkTrnDeptInfo implements IDeptInfo, Serializable {
    private static final long serialVersionUID = 1L;

    private Long idBnk;

    public PBnkTrnDeptInfo() {
    }

    public PBnkTrnDeptInfo(Long idbnk) {
           this.idBnk = idbnk;
    }

    @Id
    @Column(name = "IDBNK", updatable = false)
    public Long getIDBNK() {
        return idBnk;
    }

    public void setIDBNK(Long val) {
        idBnk = val;
    }

    private final HashMap<String,Object> map = new HashMap<>();

    @Override
    public <T> T getDeptInfoColumn (String name) {
       // The cast is unchecked. An absent name yields null, and a wrong target type only shows up
       // as a ClassCastException at the caller's assignment.
       return (T)map.get(name);
    }

    @Override
    public void setDeptInfoColumn(String name, Object value) {
        map.put(name, value);
    }
}
