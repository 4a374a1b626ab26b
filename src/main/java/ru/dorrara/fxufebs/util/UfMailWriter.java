package ru.dorrara.fxufebs.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.function.Consumer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorrara.fxufebs.pojo.PUin;
import ru.dorrara.tc.TaskContext;

/**
 * Makes an outgoing electronic document: its XML (root element of its type with the number,
 * date and author of the new ED, the body the caller adds, the {@code EDRefID} of the ED it
 * refers to) is entered in UF_MAIL as an outgoing draft, and the session committed. The author
 * is the bank's UIS, UF_PARAM's {@code EDAuthor}; the number the next of the author's EDs that day.
 */
public final class UfMailWriter {

    /** The namespace of the UFEBS electronic documents. */
    public static final String NS = "urn:cbr-ru:ed:v2.0";

    private UfMailWriter() {
    }

    /** Writes the ED and returns the id of its mail. */
    public static long write(TaskContext tc, String edType, PUin ref, Consumer<Element> body) throws Exception {
        // Every step runs on the task's connection, so the commit at the end covers the insert. A
        // failure anywhere rolls back whatever was done on it.
        Connection c = tc.getConnection();
        try {
            String author = (String) scalar(c, "SELECT CVALUE FROM UF_PARAM WHERE CPARAM = ?", "EDAuthor");
            // Without the bank's UIS nothing is written and no number is taken.
            if (author == null)
                throw new IllegalStateException("не задан УИС банка (UF_PARAM.EDAuthor)");
            // The day is read once, so the XML's EDDate, the row's DEDDATE and the day the
            // numbering counts all agree.
            LocalDate today = LocalDate.now();
            // Numbers restart each day for each author. If the author's highest number today is
            // 41, the new ED gets 42; the first of the day gets 1.
            long edNo = ((Number) scalar(c, "SELECT NVL(MAX(IEDNO), 0) + 1 FROM UF_MAIL WHERE IEDAUTHOR = ? AND DEDDATE = ?", author, java.sql.Date.valueOf(today))).longValue();
            long id = ((Number) scalar(c, "SELECT S_UF_MAIL.NEXTVAL FROM DUAL")).longValue();

            Document doc = UfebsTransformer.newDocument();
            // The root is named by the ED type and lies in the UFEBS namespace.
            Element root = doc.createElementNS(NS, edType);
            root.setAttribute("EDNo", Long.toString(edNo));
            root.setAttribute("EDDate", today.toString());
            root.setAttribute("EDAuthor", author);
            doc.appendChild(root);
            // The caller's body goes after the identifying attributes and before EDRefID, so
            // EDRefID is always the root's last child.
            body.accept(root);
            // Without a reference no EDRefID is written, and the three REF_ columns stay null.
            if (ref != null)
                root.appendChild(edRef(doc, "EDRefID", ref));

            // "O" and "1" mark the row as an outgoing draft. The REF_ columns repeat the reference
            // so linked mails can be found by query without reading the XML.
            try (PreparedStatement st = c.prepareStatement("INSERT INTO UF_MAIL (ID, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR, CMAILDRAFT,"
                    + " REF_EDNO, REF_EDDATE, REF_EDAUTHOR, XMLBODY) VALUES (?, ?, 'O', ?, ?, ?, '1', ?, ?, ?, ?)")) {
                st.setLong(1, id);
                st.setString(2, edType);
                st.setLong(3, edNo);
                st.setObject(4, java.sql.Date.valueOf(today));
                st.setString(5, author);
                st.setObject(6, ref == null ? null : ref.getEDNo());
                // A reference with no date stores null, since Date.valueOf would throw on it.
                st.setObject(7, ref == null || ref.getEDDate() == null ? null : java.sql.Date.valueOf(ref.getEDDate()));
                st.setString(8, ref == null ? null : ref.getEDAuthor());
                st.setString(9, UfebsTransformer.toXml(doc));
                st.executeUpdate();
            }
            tc.commit();
            return id;
        } catch (Exception ex) {
            tc.rollback();
            throw ex;
        }
    }

    /** An element of the identification of an ED ({@code EDNo}, {@code EDDate}, {@code EDAuthor}). */
    public static Element edRef(Document doc, String name, PUin uin) {
        Element e = doc.createElementNS(NS, name);
        // A null number or date is written as the text "null".
        e.setAttribute("EDNo", String.valueOf(uin.getEDNo()));
        e.setAttribute("EDDate", String.valueOf(uin.getEDDate()));
        e.setAttribute("EDAuthor", uin.getEDAuthor());
        return e;
    }

    /** The identification of the ED of a mail, read from UF_MAIL. */
    public static PUin uinOfMail(TaskContext tc, Long mailId) throws SQLException {
        try (PreparedStatement st = tc.getConnection().prepareStatement("SELECT IEDNO, DEDDATE, IEDAUTHOR FROM UF_MAIL WHERE ID = ?")) {
            st.setObject(1, mailId);
            try (ResultSet rs = st.executeQuery()) {
                // A missing mail throws IllegalArgumentException. Null columns give null parts.
                if (!rs.next())
                    throw new IllegalArgumentException("нет письма " + mailId);
                java.sql.Date d = rs.getDate(2);
                // getObject is checked first because getLong turns a SQL NULL into 0.
                return new PUin(rs.getObject(1) == null ? null : rs.getLong(1), d == null ? null : d.toLocalDate(), rs.getString(3));
            }
        }
    }

    private static Object scalar(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement st = c.prepareStatement(sql)) {
            // Parameters bind in order from index 1.
            for (int i = 0; i < params.length; i++)
                st.setObject(i + 1, params[i]);
            try (ResultSet rs = st.executeQuery()) {
                // No row gives null, which write turns into an error for the UIS.
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }
}
