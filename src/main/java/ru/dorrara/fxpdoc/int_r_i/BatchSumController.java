/*
 * Reuses the shared batch-sum controller unchanged in this package.
 */
package ru.dorrara.fxpdoc.int_r_i;

public class BatchSumController extends ru.dorrara.fxpdoc.control.BatchSumController {

}
