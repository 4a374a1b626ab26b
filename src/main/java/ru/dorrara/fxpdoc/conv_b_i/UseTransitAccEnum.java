/*
 * Transit-account usage modes, each carrying the code stored in the database. All of them share
 * one lazily created converter between the constants and those codes.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.IDatabaseEnum;

public enum UseTransitAccEnum implements IDatabaseEnum {
    NO(""),
    ALWAIS("A"),
    EXISTS("E"),
    HARD("H");

    /**
     * The holder class is initialized on first use, so the converter is built once and only when
     * it is requested.
     */
    private static class DatabaseStringConverterHolder{
        private static final StringConverter<UseTransitAccEnum> INSTANCE = IDatabaseEnum.createDatabaseStringConverter(UseTransitAccEnum.class);
    }

    private final String dbValue;

    UseTransitAccEnum(String dbValue) {
        this.dbValue = dbValue;
    }

    @Override
    public String getDatabaseValue() {
        return dbValue;
    }

    public static StringConverter<UseTransitAccEnum> getDatabaseStringConverter(){
        return DatabaseStringConverterHolder.INSTANCE;
    }
}
