/*
 * Ways to pick a confirmation date; matched by name through valueOf.
 */
package ru.dorrara.fxpdoc.settleca;

public enum ConfirmDateTypeEnum {
    PORTION, REGISTER, VALUE, EXPLICITLY
}
