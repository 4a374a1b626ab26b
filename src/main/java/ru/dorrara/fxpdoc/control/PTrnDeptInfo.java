/*
 * Holds one transaction's department info for table TRN_DEPT_INFO. Only the two key numbers are
 * mapped as properties; every other column is kept by name in a private map and reached through
 * the IDeptInfoTable get and set methods.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;
import javax.persistence.Table;

@Table(name = "TRN_DEPT_INFO")
@PrimaryKeyJoinColumns({
    @PrimaryKeyJoinColumn(name = "INUM", referencedColumnName = "ITRNNUM"),
    @PrimaryKeyJoinColumn(name = "IANUM", referencedColumnName = "ITRNANUM")
})
public class PTrnDeptInfo implements IDeptInfoTable, Serializable {

    private static final long serialVersionUID = 1L;

    private Long INUM;

    private Long IANUM;
    
    public PTrnDeptInfo() { }
    
    @Id @Column(name = "INUM")
    public Long getINUM() {
        return this.INUM;
    }

    public void setINUM(Long INUM) {
        this.INUM = INUM;
    }

    @Id @Column(name = "IANUM")
    public Long getIANUM() {
        return this.IANUM;
    }

    public void setIANUM(Long IANUM) {
        this.IANUM = IANUM;
    }

    private final HashMap<String, Object> map = new HashMap<>();
    
    // The cast is unchecked. A name that was never set returns null, and asking for a type other
    // than the one stored fails with ClassCastException only when the caller assigns the result.
    @SuppressWarnings("unchecked")
	@Override public <T> T getDeptInfoColumn(String name) { return (T)map.get(name); }
    
    // Setting a name that already exists replaces its earlier value; HashMap also accepts a null
    // name or a null value.
    @Override public void setDeptInfoColumn(String name, Object value) { map.put(name, value); }

}
