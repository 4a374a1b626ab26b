/*
 * Lists the parts of a posting. Each part pairs a one-letter database code with a part number. Two
 * lazily created converters are provided: one built from the database codes for storage, and one
 * for display that toString delegates to.
 */
package ru.dorrara.fxpdoc.settleca;

import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.EnumStringConverter;
import ru.dorrara.bicomp.stringconverter.IDatabaseEnum;

/**
 * Обозначает часть проводки
 *
 * @see PBnk#cBNKdc
 */
public enum PartEnum implements IDatabaseEnum {
  /**
   * Part numbers do not follow declaration order (CREDIT is 1 and DEBET is 2), so ordinal() cannot
   * stand in for getPartNum().
   */
  DEBET("Д", 2), CREDIT("К", 1), TRANSIT("Т", 3), LORO("Л", 4), NOSTRO("Н", 5);
  private final int partNum;
  private final String databaseValue;

  private PartEnum(String s, int i) {
    databaseValue = s;
    partNum = i;
  }

  public int getPartNum() {
    return partNum;
  }

  @Override
  public String getDatabaseValue() {
    return databaseValue;
  }

  @Override
  public String toString() {
    // Returns the display text, so code that needs the constant's identifier must use name().
    return getStringConverter().toString(this);
  }


  /**
   * The holder class is initialised on the first getDatabaseStringConverter call, after every
   * constant already exists.
   */
  private static class DatabaseStringConverterHolder {
    private static final StringConverter<PartEnum> INSTANCE = IDatabaseEnum.createDatabaseStringConverter(PartEnum.class);
  }

  /**
   * @return StringConverter для сохранения названия части проводки в потоке на БД
   */
  public static StringConverter<PartEnum> getDatabaseStringConverter() {
    return DatabaseStringConverterHolder.INSTANCE;
  }


  private static class StringConverterHolder {
    private static final StringConverter<PartEnum> INSTANCE = new EnumStringConverter<>(PartEnum.class);
  }

  /**
   * @return StringConverter для отображения названия части проводки пользователю
   */
  public static StringConverter<PartEnum> getStringConverter() {
    return StringConverterHolder.INSTANCE;
  }
}
