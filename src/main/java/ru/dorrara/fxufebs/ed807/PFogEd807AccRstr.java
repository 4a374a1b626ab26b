package ru.dorrara.fxufebs.ed807;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A restriction on an account of a participant of the BIC directory ED807 (code of kind AccRstr),
 * its date and the successor's BIC; rows follow the account by CBIC and CACCOUNT.
 */
@Entity(name = "ru.dorrara.fxufebs.ed807.PFogEd807AccRstr")
@Table(name = "FOG_ED807_ACCRSTR")
@PrimaryKeyJoinColumns({
    // Both join columns tie these rows to one account. PFogEd807AccRstr2 maps the same table
    // joined on CBIC alone.
    @PrimaryKeyJoinColumn(name = "CBIC", referencedColumnName = "CBIC"),
    @PrimaryKeyJoinColumn(name = "CACCOUNT", referencedColumnName = "CACCOUNT")})
public class PFogEd807AccRstr implements Serializable {
    private static final long serialVersionUID = 1L;

    // The key is BIC, account and restriction code together. One account may therefore carry
    // several restrictions, one row per code.
    @Getter(onMethod = @__({@Id, @Column(name = "CBIC", length = 9, nullable = false)})) @Setter private String CBIC;
    @Getter(onMethod = @__({@Id, @Column(name = "CACCOUNT", length = 20, nullable = false)})) @Setter private String CACCOUNT;
    @Getter(onMethod = @__({@Id, @Column(name = "CACCRSTR", length = 4, nullable = false)})) @Setter private String CACCRSTR;
    @Getter(onMethod = @__(@Column(name = "DACCRSTRDATE"))) @Setter private LocalDate DACCRSTRDATE;
    // The successor is a BIC, so it has the same length of 9 as CBIC and may be absent.
    @Getter(onMethod = @__(@Column(name = "CSUCCESSORBIC", length = 9))) @Setter private String CSUCCESSORBIC;
}
