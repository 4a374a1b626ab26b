/*
 * Supplies the distinct iTrcType values of TRC_MF rows marked under one marker by both MRK_ID2
 * keys, aliased as iType like the other marked-type queries.
 */
package ru.dorrara.fxpdoc.kostrep;

import javax.persistence.MappedSuperclass;
import javax.persistence.NamedNativeQuery;

@MappedSuperclass
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.kostrep.PTrcMarked2",
        query = "SELECT DISTINCT T.iTrcType AS iType FROM TRC_MF T, MRK_ID2 M WHERE T.iTrcNum = M.IDRow AND T.iTrcANum = M.IDARow AND M.IDMarker = ?")
public class PTrcDistinctMarkedType extends AbstractPDistinctMarkedType
{
    private static final long serialVersionUID = 1L;
}
