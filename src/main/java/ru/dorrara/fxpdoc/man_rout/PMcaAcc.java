/*
 * This entity has a single placeholder id and serves to carry a native SQL query. The query
 * returns each mca account with its currency and idsmr where the currency equals csmrcur from smr
 * and a matching xacc row, on account, currency and idsmr, has caccprizn other than 'З'.
 */
package ru.dorrara.fxpdoc.man_rout;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

/**
 * Пустая сущность для формы маршрутизации {@link ViewDrrController}.<br>
 * Используется только как носитель именованного запроса
 * {@code ru.dorrara.fxpdoc.man_rout.PMca}.
 */

@Entity
@NamedNativeQuery (
        name = "ru.dorrara.fxpdoc.man_rout.PMca"
        , query = "select mca.cmcaacc, "+
                   "       mca.cmcacur, "+
                   "       mca.idsmr "+
                   "  from xacc, mca "+
                   " where mca.cmcacur = (select csmrcur from smr) "+
                   "   and xacc.caccacc = mca.cmcaacc"+
                   "   and xacc.cacccur = mca.cmcacur"+
                   "   and xacc.idsmr = mca.idsmr"+
                   "   and xacc.caccprizn != 'З'"
)
public class PMcaAcc implements Serializable {

    // This is the only field; it exists because an entity needs an id. Since @Id is on the field,
    // the provider uses field access.
    @Id
    private String dummy;
}
