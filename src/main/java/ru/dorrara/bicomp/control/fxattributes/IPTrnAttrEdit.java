package ru.dorrara.bicomp.control.fxattributes;

/**
 * An attribute of a document that the attribute pane may change.
 */
public interface IPTrnAttrEdit extends IPTrnAttrView {

    void setID_ATTR(Long val);

    void setCNAME(String val);

    /**
     * The pane's double-click edit calls only this setter.
     */
    void setCVALUE(String val);
}
