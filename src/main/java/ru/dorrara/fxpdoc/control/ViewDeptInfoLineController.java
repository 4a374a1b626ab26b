/*
 * Reuses the department-information controller as is, declaring nothing of its own.
 */
package ru.dorrara.fxpdoc.control;

public class ViewDeptInfoLineController
        extends ViewDeptInfoController
{
}
