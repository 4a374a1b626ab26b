/*
 * Holds one row of a duplicate-document check: two numbers, both marked @Id, plus a creation date.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * Результат проверки документа на дублирование
 */
public class PCheckDublDoc implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long num, anum;
	private LocalDate DCreate;

	@Id @Column(name="INUM")
	public Long getNum() {
		return num;
	}
	public void setNum(Long num) {
		this.num = num;
	}
	/**
	 * Together with INUM this column forms a two-part key, so both values identify a row.
	 */
	@Id @Column(name="IANUM")
	public Long getANum() {
		return anum;
	}
	public void setANum(Long anum) {
		this.anum = anum;
	}
	@Column(name="DCREATE")
	public LocalDate getDCreate() {
		return DCreate;
	}
	public void setDCreate(LocalDate DCreate) {
		this.DCreate = DCreate;
	}
}
