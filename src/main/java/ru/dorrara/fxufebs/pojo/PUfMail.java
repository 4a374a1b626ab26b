package ru.dorrara.fxufebs.pojo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A UFEBS mail: its id, the type of its electronic document and the document's XML. */
@NoArgsConstructor
@Table(name = "UF_MAIL")
public class PUfMail implements Serializable {
    private static final long serialVersionUID = 1L;

    @Getter(onMethod = @__({@Id, @Column(name = "ID")})) @Setter private Long ID;
    @Getter(onMethod = @__(@Column(name = "CEDTYPE"))) @Setter private String CEDTYPE;
    @Getter(onMethod = @__(@Column(name = "XMLBODY"))) @Setter private String XMLBODY;

    /**
     * Only the id is set here. UfebsTransformer.loadUfMail fills CEDTYPE and XMLBODY from it.
     */
    public PUfMail(Long id) {
        this.ID = id;
    }
}
