package ru.dorrara.fxpdoc.action;

import javax.persistence.Column;

/*  Служебный класс, предназначенный для выполнения Action-ов с pojo-объектами для реализации диалога IDO.D_CUS_ATR_VAL
    
*/

public class ActionCusAttrValParam
{
    /**
     * Customer number passed to the attribute form; it is passed on as null if never set.
     */
    private Long CusNum;


    @Column(name = "pcus")
    public Long getCusNum()
    {
        return CusNum;
    }

    public void setCusNum(Long CusNum)
    {
        this.CusNum = CusNum;
    }
}
