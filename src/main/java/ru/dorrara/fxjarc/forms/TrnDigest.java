package ru.dorrara.fxjarc.forms;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HexFormat;
import java.util.TreeMap;

/**
 * The digest a signature of a transaction holds: SHA-256 of the transaction's row in TRN (every
 * column, by name, as text). A signature stays valid while the row is what it was when signed.
 */
public final class TrnDigest {

    private TrnDigest() {
    }

    /** The digest of the transaction's row as it stands now; null when there is no such row. */
    public static String of(Connection c, Long num, Long anum) throws SQLException {
        try (PreparedStatement st = c.prepareStatement("SELECT * FROM TRN WHERE ITRNNUM = ? AND ITRNANUM = ?")) {
            st.setObject(1, num);
            st.setObject(2, anum);
            try (ResultSet rs = st.executeQuery()) {
                // No such transaction: null, which callers treat as "nothing to sign or check".
                if (!rs.next())
                    return null;
                ResultSetMetaData md = rs.getMetaData();
                // Sorted by the upper-cased name, so the digest does not depend on the column
                // order of the table. Labels differing only in case collapse into one entry.
                TreeMap<String, String> cols = new TreeMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++)
                    cols.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
                StringBuilder text = new StringBuilder();
                // The text reads like "A=1;B=;". A null value and an empty string give the same
                // text.
                cols.forEach((k, v) -> text.append(k).append('=').append(v == null ? "" : v).append(';'));
                try {
                    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8)));
                } catch (NoSuchAlgorithmException ex) {
                    // Every Java platform must provide SHA-256, so this is not expected to happen.
                    throw new IllegalStateException(ex);
                }
            }
        }
    }
}
