/*
 * Supplies the distinct iTrnType values of TRN_MF rows marked under one marker by both MRK_ID2
 * keys, aliased as iType.
 */
package ru.dorrara.fxpdoc.kostrep;

import javax.persistence.MappedSuperclass;
import javax.persistence.NamedNativeQuery;

@MappedSuperclass
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.kostrep.PTrnMarked2",
        query = "SELECT DISTINCT T.iTrnType AS iType FROM TRN_MF T, MRK_ID2 M WHERE T.iTrnNum = M.IDRow AND T.iTrnANum = M.IDARow AND M.IDMarker = ?")
public class PTrnDistinctMarkedType extends AbstractPDistinctMarkedType
{
    private static final long serialVersionUID = 1L;
}
