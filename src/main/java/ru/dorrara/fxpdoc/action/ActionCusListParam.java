package ru.dorrara.fxpdoc.action;

import javax.persistence.Column;

/*  Служебный класс, предназначенный для выполнения Action-ов с pojo-объектами для реализации диалога CUS.LIST
    
*/

public class ActionCusListParam
{
    /**
     * Filter text for the customer list, passed under the column name p_where.
     */
    private String Where;


    @Column(name = "p_where")
    public String getWhere()
    {
        return Where;
    }

    public void setWhere(String Where)
    {
        this.Where = Where;
    }
}
