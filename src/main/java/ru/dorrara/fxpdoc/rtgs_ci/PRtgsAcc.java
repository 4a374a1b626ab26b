/*
 * JPA entity for the RTGS_ACC table, holding two string columns. Both getters carry @Id, so each
 * row is keyed by CUIS together with CACC.
 */
package ru.dorrara.fxpdoc.rtgs_ci;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.rtgs_ci.PRtgsAcc")
@Table(name = "RTGS_ACC")
public class PRtgsAcc implements Serializable{
    
    private String CUIS;
    private String CACC;

    @Id
    @Column(name = "CUIS", length = 10)
    public String getCUIS(){
        return CUIS;
    }
    public void setCUIS(String val){
        CUIS = val;
    }

    @Id
    @Column(name = "CACC", length = 20)
    public String getCACC(){
        return CACC;
    }
    public void setCACC(String val){
        CACC = val;
    }  
    
}
