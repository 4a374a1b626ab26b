package ru.dorrara.fxufebs.util;

import java.time.LocalDate;

import javafx.util.StringConverter;

import ru.dorrara.fxufebs.pojo.PUin;

/**
 * The unique number of a document as text: {@code EDNo/EDDate/EDAuthor}, the date as
 * {@code yyyy-MM-dd} (e.g. {@code 123/2024-03-01/4525000000}); a document held in a register
 * adds its transaction id: {@code EDNo/EDDate/EDAuthor/TransactionID}, the first three then
 * naming the register.
 */
public class PUinStringConverter extends StringConverter<PUin> {

    public static final PUinStringConverter INSTANCE = new PUinStringConverter();

    /**
     * The identification the text names; a text that names a document in a register throws
     * {@link UinReestrInfoException} with the register's identification and the transaction id.
     */
    public static PUin convertFromString(String text) throws UinReestrInfoException {
        // "123/2024-03-01/4525000000" splits into three parts. A fourth part, the transaction id,
        // marks a register's document.
        String[] p = text.trim().split("/");
        // Any other count of parts, an empty text included, fails here.
        if (p.length != 3 && p.length != 4)
            throw new IllegalArgumentException("не уникальный номер документа: " + text);
        // The first three parts are parsed before the fourth is checked, so the exception carries
        // the register's identification. A bad number or date throws NumberFormatException or
        // DateTimeParseException.
        PUin uin = new PUin(Long.valueOf(p[0].trim()), LocalDate.parse(p[1].trim()), p[2].trim());
        if (p.length == 4)
            throw new UinReestrInfoException(uin, p[3].trim());
        return uin;
    }

    @Override
    public String toString(PUin uin) {
        // null shows as empty text, which fromString reads back as null.
        return uin == null ? "" : uin.getEDNo() + "/" + uin.getEDDate() + "/" + uin.getEDAuthor();
    }

    /** The identification of a text of three parts; the text of a document in a register gives the register's. */
    @Override
    public PUin fromString(String text) {
        // A blank text means no identification rather than an error.
        if (text == null || text.isBlank())
            return null;
        try {
            return convertFromString(text);
        } catch (UinReestrInfoException ex) {
            // A register's document reads as the register's identification, and the transaction id
            // is dropped.
            return ex.getUin();
        }
    }
}
