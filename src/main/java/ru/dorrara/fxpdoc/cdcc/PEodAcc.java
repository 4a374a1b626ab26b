package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The data object of {@link ViewEodAccController}: the title the caller gives the list of
 * accounts that failed an end-of-day check.
 */
@Getter @Setter
public class PEodAcc implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shown as the caller gives it; nothing here checks it for null or empty.
     */
    private String title;
}
