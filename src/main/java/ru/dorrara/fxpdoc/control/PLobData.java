/*
 * Abstract base that carries a file name for character data; @Transient keeps the name out of
 * persistence mapping.
 */
package ru.dorrara.fxpdoc.control;

import javax.persistence.Column;
import javax.persistence.Transient;

abstract class PLobData {

    private String FileName;

    @Transient @Column(name = "FileName")
    public String getFileName() { return FileName; }

    public void setFileName(String val) { this.FileName = val; }

}
