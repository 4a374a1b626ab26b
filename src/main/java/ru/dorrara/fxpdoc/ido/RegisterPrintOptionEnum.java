/*
 * Lists the print choices for the registration form, each with the one-letter code stored in the
 * database: A for ALWAYS, Q for ASK and N for NEVER.
 */
package ru.dorrara.fxpdoc.ido;

import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.IDatabaseEnum;

/**
 * Опции печати формы регистрации
 */
public enum RegisterPrintOptionEnum implements IDatabaseEnum{
    ALWAYS("A"),
    ASK("Q"),
    NEVER("N");

    private final String dbValue;

    RegisterPrintOptionEnum(String dbValue){
        this.dbValue = dbValue;
    }

    @Override
    public String getDatabaseValue(){
        return dbValue;
    }

    public static StringConverter<RegisterPrintOptionEnum> getDatabaseStringConverter() {
        return RegisterPrintOptionEnum.DatabaseStringConverterHolder.INSTANCE;
    }

    private static class DatabaseStringConverterHolder {
        /**
         * Lazy holder: the converter is built once, on the first call to
         * getDatabaseStringConverter, under the JVM's class-initialisation lock.
         */
        private static final StringConverter<RegisterPrintOptionEnum> INSTANCE = IDatabaseEnum.createDatabaseStringConverter(RegisterPrintOptionEnum.class);
    }

}
