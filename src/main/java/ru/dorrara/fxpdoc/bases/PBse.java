/*
 * JPA entity mapped to table BSE: a row id plus a one-character type code CBSETYPE and a text
 * CBSEBASE of up to 256 characters. The mapping annotations sit on the Lombok-generated getters,
 * so access is property-based.
 */
package ru.dorrara.fxpdoc.bases;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import ru.dorrara.db.entity.DBReturningValue;

@NoArgsConstructor

@Entity	(name=("ru.dorrara.fxpdoc.bases.PBse"))
@Table	(name="BSE")

public class PBse implements Serializable  {
	
	// ROWID is left out of insert and update statements and gets its value from identity
	// generation.
	@Getter(onMethod=@__({@Id, @Column(name="ROWID", nullable=false, insertable=false, updatable=false), @GeneratedValue(strategy=GenerationType.IDENTITY), @DBReturningValue(insert=true) }))
	@Setter private String ROWID;

	@Getter(onMethod=@__(@Column(name="CBSETYPE", length=1, nullable=false) ))
	@Setter private String CBSETYPE;

	@Getter(onMethod=@__(@Column(name="CBSEBASE", length=256, nullable=false) ))
	@Setter private String CBSEBASE;

}
