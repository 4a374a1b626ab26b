/*
 * Converts a value to a requested class by choosing a branch on what kind of value it is. Strings
 * are trimmed and parsed, numbers are narrowed or widened, and booleans and enums are turned into
 * numbers. Dates of every kind are first brought to one LocalDateTime. Number-like text is parsed
 * into a BigDecimal and sent back through convert, so it ends in the number branch. A String
 * target always goes through convertToString, dates leave through toDate in the system time zone,
 * and a pair of types with no branch ends in IllegalArgumentException.
 */
package ru.dorrara.utils.converter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/**
 * Converts values between the types that the database, the controls and the entities use:
 * numbers, strings, dates (java.util, java.sql, java.time), booleans and enums (by name).
 */
public final class TypeConverter {

    /** The text form of a date when no pattern is given. */
    public static final String DATE_PATTERN = "dd.MM.yyyy";
    public static final String DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";

    private TypeConverter() {
    }

    /** The value as the type; null stays null, an empty string is null for other types. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T convert(Object v, Class<T> type) {
        // An instance of the target, or null, comes back untouched, so no branch below ever sees
        // null.
        if (v == null || type.isInstance(v))
            return (T) v;
        // Every source becomes text through convertToString with no pattern, so dates take the
        // default patterns.
        if (type == String.class)
            return (T) convertToString(v, null);
        if (v instanceof String) {
            String s = ((String) v).trim();
            // Blank or all-space text means no value for every non-String target.
            if (s.isEmpty())
                return null;
            // The trimmed text must match a constant's name exactly; otherwise Enum.valueOf
            // throws.
            if (type.isEnum())
                return (T) Enum.valueOf((Class<Enum>) type, s);
            // Only "1", "true" and "Y" (the words in any case) give true; any other text gives
            // false rather than failing.
            if (type == Boolean.class || type == boolean.class)
                return (T) Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y"));
            // Commas become dots and spaces are dropped before the number branch runs: "1 234,56"
            // becomes 1234.56, and as an Integer it becomes 1234.
            if (Number.class.isAssignableFrom(type) || type.isPrimitive())
                return convert(new BigDecimal(s.replace(',', '.').replace(" ", "")), type);
            // Text with a dash is read as yyyy-MM-dd and other text as dd.MM.yyyy. Anything past
            // ten characters, such as a time part, is cut off first.
            if (type == LocalDate.class)
                return (T) LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s, DateTimeFormatter.ofPattern(s.contains("-") ? "yyyy-MM-dd" : DATE_PATTERN));
            if (type == LocalDateTime.class)
                return (T) LocalDateTime.parse(s, DateTimeFormatter.ofPattern(s.contains("-") ? "yyyy-MM-dd HH:mm:ss" : DATE_TIME_PATTERN));
            // Text longer than ten characters is read as a date with a time, shorter text as a
            // date at midnight. Either way the result is placed in the system zone.
            if (type == Date.class)
                return (T) toDate(s.length() > 10 ? convert(s, LocalDateTime.class) : convert(s, LocalDate.class));
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            // Narrowing uses Number's own methods, so fractions are cut and values out of range
            // wrap instead of failing.
            if (type == Long.class || type == long.class) return (T) Long.valueOf(n.longValue());
            if (type == Integer.class || type == int.class) return (T) Integer.valueOf(n.intValue());
            if (type == Short.class || type == short.class) return (T) Short.valueOf(n.shortValue());
            if (type == Double.class || type == double.class) return (T) Double.valueOf(n.doubleValue());
            if (type == Float.class || type == float.class) return (T) Float.valueOf(n.floatValue());
            // Going through toString keeps a Double's shortest text, so 0.1 gives exactly 0.1 and
            // not its binary expansion.
            if (type == BigDecimal.class) return (T) new BigDecimal(n.toString());
            if (type == BigInteger.class) return (T) new BigDecimal(n.toString()).toBigInteger();
            if (type == Number.class) return (T) n;
            // A value whose int part is not zero is true; 0.5 has int part 0 and gives false.
            if (type == Boolean.class || type == boolean.class) return (T) Boolean.valueOf(n.intValue() != 0);
        }
        // true becomes 1 and false becomes 0, and that Integer then goes through the number
        // branch.
        if (v instanceof Boolean && (Number.class.isAssignableFrom(type) || type.isPrimitive()))
            return convert((Boolean) v ? 1 : 0, type);
        if (v instanceof Enum && Number.class.isAssignableFrom(type))
            return convert(((Enum<?>) v).ordinal(), type);
        if (v instanceof Date || v instanceof TemporalAccessor) {
            LocalDateTime t = toLocalDateTime(v);
            if (type == LocalDateTime.class) return (T) t;
            if (type == LocalDate.class) return (T) t.toLocalDate();
            if (type == java.sql.Date.class) return (T) java.sql.Date.valueOf(t.toLocalDate());
            if (type == java.sql.Timestamp.class) return (T) java.sql.Timestamp.valueOf(t);
            if (type == Date.class) return (T) toDate(t);
        }
        throw new IllegalArgumentException("can't convert " + v.getClass().getName() + " to " + type.getName());
    }

    /** The value as text; dates by the pattern (default {@value #DATE_PATTERN}, with time where it has one). */
    public static String convertToString(Object v, String pattern) {
        if (v == null)
            return null;
        if (v instanceof Date || v instanceof LocalDate || v instanceof LocalDateTime) {
            LocalDateTime t = toLocalDateTime(v);
            // With no pattern, a LocalDate or a moment exactly at midnight prints as a date only;
            // anything else prints with its time.
            String p = pattern != null ? pattern : v instanceof LocalDate || t.toLocalTime().equals(LocalTime.MIDNIGHT) ? DATE_PATTERN : DATE_TIME_PATTERN;
            return DateTimeFormatter.ofPattern(p).format(t);
        }
        // toPlainString avoids exponent form, so a BigDecimal of 1E+3 prints as 1000.
        if (v instanceof BigDecimal)
            return ((BigDecimal) v).toPlainString();
        // Enums print by name, the same text that the string branch of convert reads back.
        if (v instanceof Enum)
            return ((Enum<?>) v).name();
        return v.toString();
    }

    private static LocalDateTime toLocalDateTime(Object v) {
        if (v instanceof LocalDateTime) return (LocalDateTime) v;
        if (v instanceof LocalDate) return ((LocalDate) v).atStartOfDay();
        // Timestamp and java.sql.Date both extend java.util.Date, so they are tested before the
        // plain Date case. A java.sql.Date has no time and gets midnight.
        if (v instanceof java.sql.Timestamp) return ((java.sql.Timestamp) v).toLocalDateTime();
        if (v instanceof java.sql.Date) return ((java.sql.Date) v).toLocalDate().atStartOfDay();
        // A plain Date is an instant and is read in the system default zone.
        if (v instanceof Date) return LocalDateTime.ofInstant(((Date) v).toInstant(), ZoneId.systemDefault());
        return LocalDateTime.from((TemporalAccessor) v);
    }

    private static Date toDate(Object v) {
        // Null passes through. Otherwise the value is placed in the system zone, the reverse of
        // how toLocalDateTime reads a Date.
        return v == null ? null : Date.from(toLocalDateTime(v).atZone(ZoneId.systemDefault()).toInstant());
    }
}
