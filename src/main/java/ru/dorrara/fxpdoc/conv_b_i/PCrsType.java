/*
 * Serializable pair of an integer id and a name, with the getters mapped to the CAT_ID and CNAME
 * columns. The class itself has no @Entity annotation.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.io.Serializable;

import javax.persistence.Column;

/*Классификационные масивы*/
public class PCrsType implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer CatId;
    private String Name;

    @Column(name = "CAT_ID")
    public Integer getCatId() {
        return CatId;
    }

    public void setCatId(Integer CatId) {
        this.CatId = CatId;
    }

    @Column(name = "CNAME")
    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

}
