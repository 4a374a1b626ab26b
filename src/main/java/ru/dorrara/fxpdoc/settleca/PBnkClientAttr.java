/*
 * Serializable holder, not an entity, attached to a PBnk through its transient ClientAttr
 * property: three Boolean flags named Compare sit beside the Inn, Kpp and Name values they pair
 * with, plus a list of synonym names.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.OneToMany;

public class PBnkClientAttr implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * The flags are Boolean wrappers, so each has three states; null is not false, and unboxing an
	 * unset flag into a boolean throws NullPointerException.
	 */
	private Boolean CompareName;
	private Boolean CompareInn;
	private Boolean CompareKpp;
	
	private String Inn;
	private String Kpp;
	private String Name;
	/**
	 * Null until set; the setter stores the given list itself rather than a copy.
	 */
	private List<String> SynName;
	
	
    public PBnkClientAttr() {
	}

	@Column(name = "CompareName")
	public Boolean isCompareName() {
		return CompareName;
	}

	public void setCompareName(Boolean compareName) {
		CompareName = compareName;
	}

	@Column(name = "CompareInn")
	public Boolean isCompareInn() {
		return CompareInn;
	}

	public void setCompareInn(Boolean compareInn) {
		CompareInn = compareInn;
	}

	@Column(name = "CompareKpp")
	public Boolean isCompareKpp() {
		return CompareKpp;
	}

	public void setCompareKpp(Boolean compareKpp) {
		CompareKpp = compareKpp;
	}

	@Column(name = "Inn")
	public String getInn() {
		return Inn;
	}

	public void setInn(String inn) {
		Inn = inn;
	}

	@Column(name = "Kpp")
	public String getKpp() {
		return Kpp;
	}

	public void setKpp(String kpp) {
		Kpp = kpp;
	}

	@Column(name = "Name")
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	@OneToMany(targetEntity=String.class)
	@Column(name = "TabSynName")
	public List<String> getSynName() {
		return SynName;
	}

	public void setSynName(List<String> synName) {
		SynName = synName;
	}
}
