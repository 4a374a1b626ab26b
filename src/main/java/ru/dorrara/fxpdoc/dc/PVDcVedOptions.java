/*
 * Single-value options entity holding the ShowPaid flag as a string, bound to the
 * "DC_VED.BLK_CONFIG.SHOW_PAID" preference with default "N".
 */
package ru.dorrara.fxpdoc.dc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;

@Entity(name = "ru.dorrara.fxpdoc.dc.PVDcVedOptions")
public class PVDcVedOptions implements Serializable
{
@Preference(dbName="DC_VED.BLK_CONFIG.SHOW_PAID", defaultValue = "N")
@Id
@Column(name = "ShowPaid")
public String getShowPaid() { return ShowPaid; }
public void setShowPaid(String ShowPaid) {this.ShowPaid = ShowPaid;  }
/**
 * Not persisted. Only the exact string "Y" gives true, so null, "N" and "y" all read as false.
 */
@Transient
public boolean is_ShowPaid()
{
   return "Y".equals( ShowPaid  ); 
}   
private static final long serialVersionUID = 1L;
private String ShowPaid;
}
