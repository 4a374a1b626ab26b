/*
 * Maps table CTL_GROUP: a numeric ID and a required description of up to 250 characters.
 */
package ru.dorrara.fxpdoc.precheck;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "CTL_GROUP")
public class PCtlGroup implements Serializable
{
    private static final long serialVersionUID = 22102021L;

    ///ID
    private Long ID;
    /**
     * ID is the primary key; the JPA length attribute does not apply to this Long column.
     */
    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID(){
        return ID;
    }

    public void setID(Long val){
        this.ID = val;
    }

    ///CDESCRIPTION
    private String CDESCRIPTION;
    @Column(name = "CDESCRIPTION", nullable = false, length = 250)
    public String getCDESCRIPTION(){
        return CDESCRIPTION;
    }

    public void setCDESCRIPTION(String val){
        this.CDESCRIPTION = val;
    }
    
}
