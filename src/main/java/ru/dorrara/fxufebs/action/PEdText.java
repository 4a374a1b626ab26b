package ru.dorrara.fxufebs.action;

import javax.xml.transform.Source;

import lombok.Getter;
import lombok.Setter;

/** An electronic document to show as text: its XML and its type. */
@Getter @Setter
public class PEdText {
    /**
     * Must be set before the show-text action runs, else it reports no XML.
     */
    private Source source;
    private String edType;
}
