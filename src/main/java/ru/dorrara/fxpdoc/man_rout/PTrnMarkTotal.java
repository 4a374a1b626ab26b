package ru.dorrara.fxpdoc.man_rout;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

/**
 * Сущность - обертка для итогов по документам {@link PDrr}.<br>
 * Для формы маршрутизации {@link ViewDrrController}.<br>
 * Содержит сумму и количество документов, отмеченных маркером, идентификатор которого
 * передается параметром запроса.
 */
@Entity (name = "ru.dorrara.fxpdoc.man_rout.PDrrAgg")
@NamedNativeQuery (
          name  = "ru.dorrara.fxpdoc.man_rout.PDrrAgg"
        , query = "select sum (mtrnsum) sum_1, count (1) cnt_1 from trn_mf, mrk_id2 where itrnnum = idrow and itrnanum = idarow and idmarker = ?"
)
public class PTrnMarkTotal implements Serializable {
    // The row holds totals over documents linked through mrk_id2 to the marker passed as the
    // query's single parameter. With no marked documents, SUM is null and CNT is 0.
    private BigDecimal SUM;
    private Long  CNT;
    // SUM is used as the Id only so the one-row result can be mapped; two different markers may
    // give the same sum.
    @Id
    @Column (name = "SUM_1")
    public BigDecimal getSUM () { return this.SUM; }
    public void setSUM (BigDecimal SUM) { this.SUM = SUM; }
    @Column (name = "CNT_1")
    public Long getCNT () { return this.CNT; }
    public void setCNT (Long CNT) { this.CNT = CNT; }
}
