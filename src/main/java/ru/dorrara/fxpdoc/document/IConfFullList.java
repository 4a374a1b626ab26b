/*
 * Defines the data used by the full-list confirmation form. The form reads the sum, its currency,
 * the remainder, the target place and the account data, and writes back SUMMA, WRITEOFF, Rate and
 * CONTENT. The @Transient getters are display values not mapped to columns; SUMMA is the mapped id
 * and cannot be null.
 */
package ru.dorrara.fxpdoc.document;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.fxpdoc.control.PExchangeRate;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;

public interface IConfFullList extends IPojoSimpleDocInfo {

    /**
     * искомая сумма
     * @return
     */
    @Id
    @Column(name="SUMMA", nullable = false)
    BigDecimal getSUMMA();

    /**
     *  валюта искомой суммы
     * @return
     */
    @Transient
    String getSUM_CUR();

    /**
     *  остаток
     * @return
     */
    @Transient
    BigDecimal getSUMLEFT();
    /**
     * Together with the mode, decides whether the form keeps the account and rate rows for ACCEPT.
     */
    PWriteOffParam.PlaceDocEnum getPlaceDoc();

    /**
     *  счет
     * @return
     */
    String getACCOUNT();
    /**
     *  валюта счета
     * @return
     */
    String getACCOUNT_CUR();

    String getACCOUNT_IDSMR();

    
    @Column(name="CONTENT", length = 16)
    String getCONTENT();
        
    @Column(name="WRITEOFF")
    Long getWRITEOFF();
    
    @Column(name="Rate")
    PExchangeRate getRate();

    void setSUMMA(BigDecimal sumLeft);

    void setWRITEOFF(Long writeOff);
    
    void setRate(PExchangeRate rate);
    
    void setCONTENT(String content);

}
