/*
 * Keeps a bank document id plus an open set of named values in a private map, which is filled and
 * read through the IDeptInfo column accessors.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.dorrara.fxpdoc.control.IDeptInfo;

@Table(name="BNK_DEPT_INFO")
public class PBnkDeptInfo implements IDeptInfo, Serializable {

    private static final long serialVersionUID = 1L;

    private Long IDBNK;
    public PBnkDeptInfo() {

    }

    public PBnkDeptInfo(Long IDBNK) {
        this.IDBNK = IDBNK;
    }

    @Id
    @Column(name = "IDBNK", updatable = false)
    public Long getIDBNK() {
        return IDBNK;
    }

    public void setIDBNK(Long IDBNK) {
        this.IDBNK = IDBNK;
    }

    private final HashMap<String, Object> map = new HashMap<>();
    @Override
    public <T> T getDeptInfoColumn(String name) {
        return (T)map.get(name);
    }

    @Override
    public void setDeptInfoColumn(String name, Object value) {
        map.put(name, value);
    }
}
