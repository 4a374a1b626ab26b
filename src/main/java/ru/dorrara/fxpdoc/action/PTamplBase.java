/*
 * Abstract serializable base for template data. It holds a description, owner and database id,
 * plus lists of transaction attributes and category groups that are marked @Transient, so they are
 * not mapped as columns. ActionTamplLoad restricts its type parameter to subclasses of this class,
 * and PTamplSave carries one as its template data.
 */
package ru.dorrara.fxpdoc.action;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import ru.dorrara.bicomp.control.fxattributes.IPTrnAttrView;
import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.db.entity.DBReturningValue;

/**
 * Базовый класс для данных шаблона
 * 
 *
 */
public abstract class PTamplBase implements Serializable {

    /**
     * Same value as in PTamplSave; the two classes keep their own serialized forms apart because
     * the class names differ.
     */
    private static final long serialVersionUID = 10112017143528L;

    private String CTAMPLDESCRIP;

    private String CTAMPLOWNER;

    private Long ID;

    private List<IPTrnAttrView> TrnAttr;
    
    private List<Pcg> CatGrp;

    /**
     * Description is required and limited to 100 characters by the column mapping.
     */
    @Column(name = "CTAMPLDESCRIP", length = 100, nullable = false)
    public String getCTAMPLDESCRIP() {
        return CTAMPLDESCRIP;
    }

    public void setCTAMPLDESCRIP(String val) {
        this.CTAMPLDESCRIP = val;
    }

    @Column(name = "CTAMPLOWNER", length = 30)
    public String getCTAMPLOWNER() {
        return CTAMPLOWNER;
    }

    public void setCTAMPLOWNER(String val) {
        this.CTAMPLOWNER = val;
    }

    /**
     * The id column is excluded from inserts and updates, so a value set through setID is never
     * written back by the mapping.
     */
    @Id
    @DBReturningValue
    @Column(name = "ID", nullable = false, insertable = false, updatable = false)
    public Long getID() {
        return ID;
    }

    public void setID(Long val) {
        this.ID = val;
    }

    @Transient
    @OneToMany(targetEntity = PTrnAttr.class)
    public List<IPTrnAttrView> getTrnAttr() {
        return TrnAttr;
    }

    public void setTrnAttr(List<IPTrnAttrView> TrnAttr) {
        this.TrnAttr = TrnAttr;
    }

	
    /**
     * Category groups are, like the attributes, transient and carried only in memory with the
     * template.
     */
    @Transient
    @OneToMany(targetEntity = Pcg.class)
	public List<Pcg> getCatGrp() {
		return CatGrp;
	}
    
	public void setCatGrp(List<Pcg> CatGrp) {
		this.CatGrp = CatGrp;
	}
}
