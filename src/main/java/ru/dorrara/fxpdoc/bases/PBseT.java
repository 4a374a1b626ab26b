/*
 * JPA entity for table BSE_T, one row per one-character type code CTYPE with an optional
 * description; PBseLov and ViewBseController show that description in place of the code.
 */
package ru.dorrara.fxpdoc.bases;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor

@Entity (name="ru.dorrara.fxpdoc.bases.PBseT")
@Table (name="BSE_T")

public class PBseT implements Serializable {
	private static final long serialVersionUID = 1L;

	@Getter(onMethod=@__({@Column(name="CTYPE", length=1, nullable=false), @Id }))
	@Setter private String CTYPE;

	@Getter(onMethod=@__(@Column(name="CDESCRIPTION", length=250, nullable=true) ))
	@Setter private String CDESCRIPTION;

}
