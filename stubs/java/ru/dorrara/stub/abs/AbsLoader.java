package ru.dorrara.stub.abs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Stand-in for the bank's ABS pre-processor, the outside program that the settlement program
 * ({@code settleca.EditConvertAbsController}) runs for each statement file of the main
 * correspondent account, as {@code <pre-process command> <file> <user>/<password>@<host>:<port>/<database>}.
 * It loads the file as a new portion of the account's statement: a {@code POT_T} row (the portions of
 * every branch; the next portion number of the account and date, type 'A') and an {@code XBNK} row per document.
 * The file (this stand-in's plain format, UTF-8): a first line {@code account;currency;yyyy-MM-dd},
 * then one document a line {@code part;number;sum;payer account;payer name;purpose} (part: Д, К, Т).
 * Exits with 1 and the reason on the error stream when the file or the database refuses.
 */
public final class AbsLoader {

    private AbsLoader() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: AbsLoader <file> <user>/<password>@<host>:<port>/<database>");
            System.exit(1);
        }
        try {
            System.out.println(load(Paths.get(args[0]), args[1]) + " documents loaded from " + args[0]);
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            System.exit(1);
        }
    }

    /** Loads the file into the database of the connection string; gives the number of documents. */
    static int load(Path file, String connection) throws Exception {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8).stream().filter(l -> !l.isBlank()).toList();
        if (lines.isEmpty())
            throw new IllegalArgumentException("empty file " + file);
        String[] head = lines.get(0).split(";", -1);
        String user = connection.substring(0, connection.indexOf('/'));
        String password = connection.substring(connection.indexOf('/') + 1, connection.lastIndexOf('@'));
        String url = "jdbc:mariadb://" + connection.substring(connection.lastIndexOf('@') + 1);
        try (Connection db = DriverManager.getConnection(url, user, password)) {
            db.setAutoCommit(false);
            LocalDate date = LocalDate.parse(head[2].trim());
            long pot = next(db, "SELECT NVL (MAX (IPOTID), 0) + 1 FROM POT_T");
            try (PreparedStatement st = db.prepareStatement("INSERT INTO POT_T (IPOTID, IDSMR, CPOTCORACC, CPOTCUR, DPOTDEBARKAT, IPOTPORTION, CPOTPORTION_TYPE, CPOTFILENAME, DPOTACTION)"
                    + " SELECT ?, NVL ((SELECT MIN (IDSMR) FROM XACC WHERE CACCACC = ? AND CACCCUR = ?), (SELECT MIN (IDSMR) FROM SMR)), ?, ?, ?,"
                    + " (SELECT NVL (MAX (IPOTPORTION), 0) + 1 FROM POT_T WHERE CPOTCORACC = ? AND CPOTCUR = ? AND DPOTDEBARKAT = ?), 'A', ?, ? FROM DUAL")) {
                bind(st, pot, head[0].trim(), head[1].trim(), head[0].trim(), head[1].trim(), date, head[0].trim(), head[1].trim(), date,
                        file.getFileName().toString(), Timestamp.valueOf(LocalDateTime.now()));
                st.executeUpdate();
            }
            long id = next(db, "SELECT NVL (MAX (IBNKID), 0) FROM XBNK");
            try (PreparedStatement st = db.prepareStatement("INSERT INTO XBNK (IBNKID, IBNKPORTIONID, CBNKDC, IBNKDOCNUM, MBNKSUM, MBNKSUMREST, CBNKCUR,"
                    + " CBNKACCO, CBNKNAMEO, CBNKPURP, DBNKDOC, DBNKLOAD) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                for (String line : lines.subList(1, lines.size())) {
                    String[] f = line.split(";", -1);
                    if (f.length != 6)
                        throw new IllegalArgumentException("not a document line: " + line);
                    bind(st, ++id, pot, f[0].trim(), Long.valueOf(f[1].trim()), new java.math.BigDecimal(f[2].trim()), new java.math.BigDecimal(f[2].trim()),
                            head[1].trim(), f[3].trim(), f[4].trim(), f[5].trim(), date, Timestamp.valueOf(LocalDateTime.now()));
                    st.executeUpdate();
                }
            }
            db.commit();
        }
        return lines.size() - 1;
    }

    private static long next(Connection db, String sql) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql); ResultSet rs = st.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static void bind(PreparedStatement st, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++)
            st.setObject(i + 1, values[i]);
    }
}
