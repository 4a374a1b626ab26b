package ru.dorrara.fxpdoc.sendrest;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import ru.dorrara.db.entity.DBReturningValue;

/**
 * A send-rest list (the head of {@link PDnvSrListDetails}): its number and description.
 */
@Entity(name = "ru.dorrara.fxpdoc.sendrest.PDnvSrList")
@Table(name = "DNV_SR_LIST")
public class PDnvSrList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Rows are keyed by the database ROWID, which inserts and updates never write; ID is a plain
     * column here, not the entity key.
     */
    @Getter(onMethod = @__({@Id, @Column(name = "ROWID", insertable = false, updatable = false), @GeneratedValue(strategy = GenerationType.IDENTITY), @DBReturningValue(insert = true)}))
    @Setter private String ROWID;

    /** Number of the list; the details refer to it. */
    @Getter(onMethod = @__(@Column(name = "ID", nullable = false, length = 38)))
    @Setter private Long ID;

    @Getter(onMethod = @__(@Column(name = "CDESCRIPTION", length = 250)))
    @Setter private String CDESCRIPTION;
}
