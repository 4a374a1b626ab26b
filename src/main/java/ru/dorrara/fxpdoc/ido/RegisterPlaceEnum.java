/*
 * Lists the places where a registration document may be kept. Each constant stores the code
 * written to the database, which here equals the constant's own name. getDatabaseStringConverter
 * returns one shared converter for these values.
 */
package ru.dorrara.fxpdoc.ido;

import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.IDatabaseEnum;

/**
 * Место расположения документа регистрации
 */
public enum RegisterPlaceEnum implements IDatabaseEnum{
    TRN("TRN"),
    DP("DP"),
    FILE1("FILE1"),
    FILE2("FILE2");

    private final String dbValue;

    RegisterPlaceEnum(String dbValue){
        this.dbValue = dbValue;
    }

    @Override
    public String getDatabaseValue(){
        return dbValue;
    }

    public static StringConverter<RegisterPlaceEnum> getDatabaseStringConverter() {
        return RegisterPlaceEnum.DatabaseStringConverterHolder.INSTANCE;
    }

    private static class DatabaseStringConverterHolder {
        /**
         * The converter is created when the holder class is first loaded, which happens on the
         * first getDatabaseStringConverter call. JVM class initialisation runs that creation
         * exactly once.
         */
        private static final StringConverter<RegisterPlaceEnum> INSTANCE = IDatabaseEnum.createDatabaseStringConverter(RegisterPlaceEnum.class);
    }

}
