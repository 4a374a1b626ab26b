/*
 * Maps the V_TRC_ATTR view as a subclass of PTrnAttr whose own key is the INUM and IANUM pair, and
 * @PrimaryKeyJoinColumns joins that pair to the parent's ITRCNUM and ITRCANUM, in that order.
 */
package ru.dorrara.fxpdoc.document;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;
import javax.persistence.Table;

import ru.dorrara.bicomp.control.fxattributes.IPTrnAttrEdit;
import ru.dorrara.bicomp.table.PTrnAttr;

@Entity(name = "ru.dorrara.fxpdoc.document.PVTrcXAttr")
@Table(name = "V_TRC_ATTR")
@PrimaryKeyJoinColumns({
    @PrimaryKeyJoinColumn(name = "INUM",   referencedColumnName = "ITRCNUM"),
    @PrimaryKeyJoinColumn(name = "IANUM", referencedColumnName = "ITRCANUM")
})
public class PVTrcXAttr extends PTrnAttr implements IPTrnAttrEdit {
    private static final long serialVersionUID = 1L;
    
    private Long INUM;
    private Long IANUM;
    
    /**пустой конструктор по-умолчанию!!!*/
    public PVTrcXAttr() {
    }     
    
    // Both @Id getters together form the composite key, so INUM and IANUM must both be set to
    // identify a row.
    @Id
    @Column(name = "INUM")
    public Long getINUM() {
        return INUM;
    }

    public void setINUM(Long INUM) {
        this.INUM = INUM;
    }

    @Id
    @Column(name = "IANUM")
    public Long getIANUM() {
        return IANUM;
    }

    public void setIANUM(Long IANUM) {
        this.IANUM = IANUM;
    }      
}
