/*
 * Supplies, through its named query, the distinct iType values of DP_DOC_MF rows marked under one
 * marker through MRK_ID, with the marker id as the "?" parameter.
 */
package ru.dorrara.fxpdoc.kostrep;

import javax.persistence.MappedSuperclass;
import javax.persistence.NamedNativeQuery;

@MappedSuperclass
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.kostrep.PDpDocMarked2",
        query = "SELECT DISTINCT T.iType FROM DP_DOC_MF T, MRK_ID M WHERE T.ID = M.IDRow AND M.IDMarker = ?")
public class PDpDocDistinctMarkedType extends AbstractPDistinctMarkedType
{
    private static final long serialVersionUID = 1L;
}
