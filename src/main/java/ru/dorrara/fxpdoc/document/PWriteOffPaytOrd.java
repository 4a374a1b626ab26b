/*
 * Extends TrnId with a print string and a numeric type, exposed under the @Column names Print and
 * Type next to the inherited identifier.
 */
package ru.dorrara.fxpdoc.document;

import javax.persistence.Column;

import ru.dorrara.bicomp.util.TrnId;

public class PWriteOffPaytOrd extends TrnId {
    private String Print;
    private Long   Type;

    @Column(name = "Print")
    public String getPrint() {
        return Print;
    }

    public void setPrint(String Print) {
        this.Print = Print;
    }

    @Column(name = "Type")
    public Long getType() {
        return Type;
    }

    public void setType(Long Type) {
        this.Type = Type;
    }
}
