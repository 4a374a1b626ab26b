package ru.dorrara.fxpdoc.ido;

import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.IDatabaseEnum;

/**
 * Признак редактирования плановой комиссии при редактировании распоряжения
 */
public enum EditCommsEnum implements IDatabaseEnum {

    /**
     * Database values match the constant names; the converter maps between them.
     */
    YES("YES"), // нет проверки, все можно редактировать
    ASK("ASK"), // проверка прав, запрос нового значения чекбоксов для плановой комиссии с валидацией согласно правам
    NO ("NO");  // редактирование плановой комиссии запрещено (чекбоксы недоступны)

    private final String dbValue;

    private EditCommsEnum(String dbValue) {
        this.dbValue = dbValue;
    }

    @Override
    public String getDatabaseValue() {
        return dbValue;
    }

    public static StringConverter<EditCommsEnum> getDatabaseStringConverter() {
    	return DatabaseStringConverterHolder.INSTANCE;
    }

    /**
     * Holder class makes the converter created lazily, once, on first use.
     */
    private static class DatabaseStringConverterHolder {

    	private static final StringConverter<EditCommsEnum> INSTANCE = IDatabaseEnum.createDatabaseStringConverter(EditCommsEnum.class);
    }

}
