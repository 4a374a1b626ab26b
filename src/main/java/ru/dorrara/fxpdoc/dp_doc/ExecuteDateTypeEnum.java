/*
 * Lists three kinds of processing date, each tied to a one-letter code kept in the database, and
 * gives two converters that are built once and cached. One converter maps constants to and from
 * those codes; the other supplies display text. toString goes through the display converter, so
 * controls show its text rather than the constant name.
 */
package ru.dorrara.fxpdoc.dp_doc;

import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.EnumStringConverter;
import ru.dorrara.bicomp.stringconverter.IDatabaseEnum;

public enum ExecuteDateTypeEnum implements IDatabaseEnum
{
    WEEK("W"),
    MONTH("M"),
    YEAR("Y");

    /**
     * The fixed code that getDatabaseValue returns unchanged; for example, MONTH gives "M".
     */
    private final String dbValue;

    ExecuteDateTypeEnum(String dbValue)
    {
        this.dbValue = dbValue;
    }

    @Override public String getDatabaseValue()
    {
        return dbValue;
    }

    @Override public String toString()
    {
        return getStringConverter().toString(this);
    }

    public static StringConverter<ExecuteDateTypeEnum> getDatabaseStringConverter()
    {
        return DatabaseStringConverterHolder.INSTANCE;
    }

    /**
     * Holder class, so the database converter is created only on the first
     * getDatabaseStringConverter call, and the JVM's class initialization makes that creation
     * happen once.
     */
    private static class DatabaseStringConverterHolder
    {
        private static final StringConverter<ExecuteDateTypeEnum> INSTANCE = IDatabaseEnum.createDatabaseStringConverter(ExecuteDateTypeEnum.class);
    }

    public static StringConverter<ExecuteDateTypeEnum> getStringConverter()
    {
        return StringConverterHolder.INSTANCE;
    }

    private static class StringConverterHolder
    {
        private static final StringConverter<ExecuteDateTypeEnum> INSTANCE = (StringConverter) new EnumStringConverter(ExecuteDateTypeEnum.class);
    }
}
