/*
 * Serializable holder of a marker id, a work mode and two transaction numbers. Each is exposed
 * through getters annotated with JPA column names, and the work-mode getter carries @Id.
 */
package ru.dorrara.fxpdoc.inb_c_i;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;

public class PStornoMo implements Serializable 
{
	  /**
	   * The work mode is one of three constants, stored through the "WorkMode" column.
	   */
	  public static enum WorkMode  { MARKED, FREE, CURRENT }

	private static final long serialVersionUID = 1L;
	private Long MarkerID;
	private WorkMode WorkMode ;
	private Long TrnNum;
	private Long TrnANum;

    @Column(name = "MarkerID")
    public Long getMarkerID() {
        return MarkerID;
    }

    public void setMarkerID(Long markerID) {
        this.MarkerID = markerID;
    }
    
    @Column(name = "TrnNum")
    public Long getTrnNum() {
        return TrnNum;
    }

    public void setTrnNum( Long trnNum ) {
        this.TrnNum = trnNum;
    }

    @Column(name = "TrnANum")
    public Long getTrnANum() {
        return TrnANum;
    }

    public void setTrnANum( Long trnANum) {
        this.TrnANum = trnANum;
    }

    @Id
    @Column(name = "WorkMode")
    public WorkMode getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode( WorkMode wm) {
        this.WorkMode = wm;
    }
}
