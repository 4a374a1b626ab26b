/*
 * Holds a TrnId transaction identifier that is set in the constructor and can be replaced later.
 */
package ru.dorrara.fxpdoc.document;

import ru.dorrara.bicomp.util.TrnId;

public class PForm {

    private TrnId id;

    public PForm(TrnId id){
        this.id = id;
    }

    public TrnId getId() {
        return id;
    }

    public void setId(TrnId id) {
        this.id = id;
    }
}
