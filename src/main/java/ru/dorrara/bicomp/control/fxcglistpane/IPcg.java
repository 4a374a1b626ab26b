package ru.dorrara.bicomp.control.fxcglistpane;

/**
 * A category and group pair of documents: the category's number and the group's number in it.
 */
public interface IPcg {

    /**
     * The category's number; the group number is unique only within it.
     */
    Long getIOBGCAT();

    Long getIOBGNUM();
}
