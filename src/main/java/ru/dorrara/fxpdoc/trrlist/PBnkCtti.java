/*
 * Mapped-superclass variant of PCtti for the BNK$CTTI table, adding an ID_BNK key joined to
 * ITRRBNKID.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Table(name="BNK$CTTI")
@PrimaryKeyJoinColumn(name="ID_BNK", referencedColumnName="ITRRBNKID")
@MappedSuperclass
public class PBnkCtti extends PCtti implements Serializable {
	private static final long serialVersionUID = 20062018L;
	
	private Long ID_BNK;
	
	/**
	 * ID_BNK is the identifier column and must not be null.
	 */
	@Id
	@Column(name = "ID_BNK", nullable = false, length = 38)
	public Long getID_BNK () {
		return ID_BNK;
	}
	
	public void setID_BNK (Long val){
		ID_BNK = val;
	}	
}
