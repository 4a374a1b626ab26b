package ru.dorrara.fxpdoc.ido;

import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.IDatabaseEnum;

/**
 * режим регистрации:
 * - INSERT - Добавление выписки
 * - EDIT - Редактирование выписки
 * - CONTROL - Визуальный контроль
 * - SHOW - Просмотр выписки
 */
public enum RegisterStageEnum implements IDatabaseEnum{
    INSERT("I"),
    EDIT("E"),
    CONTROL("C"),
    SHOW("S");

    private final String dbValue;

    RegisterStageEnum(String dbValue){
        this.dbValue = dbValue;
    }

    @Override
    public String getDatabaseValue(){
        return dbValue;
    }

    public static StringConverter<RegisterStageEnum> getDatabaseStringConverter() {
        return RegisterStageEnum.DatabaseStringConverterHolder.INSTANCE;
    }

    private static class DatabaseStringConverterHolder {
        /**
         * The converter sits in a nested class so it is built only when getDatabaseStringConverter
         * is first called, not when the enum loads.
         */
        private static final StringConverter<RegisterStageEnum> INSTANCE = IDatabaseEnum.createDatabaseStringConverter(RegisterStageEnum.class);
    }

}
