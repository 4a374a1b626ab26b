/*
 * Maps a row holding an ID, a not-null type ID, a not-null creation date and an optional PARSE
 * string; with no name or @Table given, the entity name and the default table name are both
 * PTrmByType, and the @Id on getID makes the getters define the mapping.
 */
package ru.dorrara.fxpdoc.trmlist;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class PTrmByType implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Long ID;
	private Long ID_TYPE;
	private LocalDate DCREATE;
	private String PARSE;

	@Id
	@Column(name = "ID")
	public Long getID() {
		return ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
	}

	@Column(name = "ID_TYPE", nullable = false)
	public Long getID_TYPE() {
		return ID_TYPE;
	}

	public void setID_TYPE(Long ID_TYPE) {
		this.ID_TYPE = ID_TYPE;
	}

	@Column(name = "DCREATE", nullable = false)
	public LocalDate getDCREATE() {
		return DCREATE;
	}

	public void setDCREATE(LocalDate DCREATE) {
		this.DCREATE = DCREATE;
	}

	@Column(name = "PARSE")
	public String getPARSE() {
		return PARSE;
	}

	public void setPARSE(String PARSE) {
		this.PARSE = PARSE;
	}
}
