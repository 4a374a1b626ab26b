package ru.dorrara.bicomp.stringconverter;

import java.util.Arrays;

import javafx.util.StringConverter;

/**
 * An enum whose constants are stored in the database as codes of their own.
 */
public interface IDatabaseEnum {

    /** The code the constant is stored as. */
    String getDatabaseValue();

    /** Turns constants into their stored codes and codes back into constants (an unknown code: none). */
    static <E extends Enum<E> & IDatabaseEnum> StringConverter<E> createDatabaseStringConverter(Class<E> enumClass) {
        return new StringConverter<E>() {
            @Override public String toString(E value) {
                // Null stays null rather than empty text, unlike the display converters.
                return value == null ? null : value.getDatabaseValue();
            }

            @Override public E fromString(String code) {
                // The first constant with the code wins. An unknown code gives null, not an
                // exception.
                return code == null ? null : Arrays.stream(enumClass.getEnumConstants())
                        .filter(e -> code.equals(e.getDatabaseValue())).findFirst().orElse(null);
            }
        };
    }
}
