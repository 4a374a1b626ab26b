package ru.dorrara.db.entity;

/**
 * The letter case of a text column's values, for comparing typed text with them.
 */
public enum RegisterEnum {
    /** Stored as typed: compared as typed. */
    CASE_SENSITIVE,
    /** Stored in upper case: the text is upper-cased. */
    UPPER_CASE,
    /** Stored in lower case: the text is lower-cased. */
    LOWER_CASE,
    /** Stored in any case: both sides compared in upper case. */
    UNKNOWN_CASE
}
