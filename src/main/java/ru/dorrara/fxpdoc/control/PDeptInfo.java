/*
 * Stores department information as a map from column name to value and serves it through
 * IDeptInfo's generic accessors. The CDOCINDEX key getter delegates to the interface's default
 * method and adds the @Id mapping to it. main prints the column metadata that
 * EntityMetadataFactory derives for this class.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityMetaData;

@Entity
public class PDeptInfo implements IDeptInfo, Serializable
{
    private static final long serialVersionUID = 1L;
    
    private final HashMap<String, Object> map = new HashMap<>();

    /**
     * The cast to T is unchecked, so a mismatched type fails with ClassCastException where the
     * caller uses the value, and an unknown name returns null.
     */
    @Override
    public <T> T getDeptInfoColumn(String name)
    {
        return (T) map.get(name);
    }

    @Override
    public void setDeptInfoColumn(String name, Object val)
    {
        // A later value for the same name replaces the earlier one, and null is stored like any
        // other value.
        map.put(name, val);
    }

    @Override
    @Id
    @Column(name = "CDOCINDEX", length = 25)
    public String getCDOCINDEX()
    {
        return IDeptInfo.super.getCDOCINDEX();
    }

    public static void main(String[] args)
    {
        IEntityMetaData<PDeptInfo> md = EntityMetadataFactory.getEntityMetaData(PDeptInfo.class);
        
        // Each column property is printed after the ANSI escape for red text, and the column names
        // themselves are ignored.
        md.getColumnsMap().forEach((n, p)->System.out.println(String.format("\u001b[31m p=%s", p)));
    }
}
