package ru.dorrara.stub.bnkseek;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stands in for the bank's loader of the BIC directory file (the outside program that the bank
 * directory's "load" runs as {@code exe file user/password@host:port/database}). It reads the
 * directory ED807 (an XML file, or the first XML file of the zip {@code bik_db_ddMMyyyy.zip}) and
 * writes its participants into the stand-in through the mariadb client: FOG_BNKSEEK, the current
 * directory FOG_CURRENT with its accounts FOG_CURRENT_ACC, SWBICs and restrictions, the header
 * FOG_ED807 and the preference CONV.INFO (what was loaded). Rows of a BIC in the file replace those
 * kept; all in one transaction. What it reports goes to stderr, the caller's log. Run by
 * {@code stubs/bin/bnkseek_load} (JDK only, no classpath). The kind of participant CPTTYPEKIND is 1
 * for a Treasury body (PtType 52), else 0.
 */
public final class BnkseekLoader {

    private BnkseekLoader() {
    }

    public static void main(String[] args) throws Exception {
        String[] conn = args[1].split("[/@:]", 5);  // user, password, host, port, database
        Element ed = read(new File(args[0])).getDocumentElement();
        List<String> sql = new ArrayList<>();
        sql.add("SET sql_mode = CONCAT (@@sql_mode, ',NO_BACKSLASH_ESCAPES')");
        sql.add("START TRANSACTION");
        NodeList entries = ed.getElementsByTagNameNS("*", "BICDirectoryEntry");
        for (int i = 0; i < entries.getLength(); i++)
            entry((Element) entries.item(i), sql);
        String day = ed.getAttribute("BusinessDay");
        sql.add("DELETE FROM FOG_ED807 WHERE IEDNO = " + num(ed.getAttribute("EDNo")) + " AND DEDDATE = " + date(ed.getAttribute("EDDate")));
        sql.add("INSERT INTO FOG_ED807 (IEDNO, DEDDATE, CEDAUTHOR, CCREATIONREASON, DCREATIONDATETIME, CINFOTYPECODE, DBUSINESSDAY, IDIRECTORYVERSION) VALUES ("
                + num(ed.getAttribute("EDNo")) + ", " + date(ed.getAttribute("EDDate")) + ", " + q(ed.getAttribute("EDAuthor")) + ", "
                + q(ed.getAttribute("CreationReason")) + ", " + time(ed.getAttribute("CreationDateTime")) + ", " + q(ed.getAttribute("InfoTypeCode")) + ", "
                + date(day) + ", " + num(ed.getAttribute("DirectoryVersion")) + ")");
        sql.add("CALL PREF.Set_Global_Preference ('CONV.INFO', " + q("ЭС ED807 № " + ed.getAttribute("EDNo") + " на " + day + ", участников: " + entries.getLength()) + ")");
        sql.add("COMMIT");

        Process p = new ProcessBuilder("mariadb", "--default-character-set=utf8mb4", "-h", conn[2], "-P", conn[3], "-u", conn[0], "-p" + conn[1], conn[4])
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (PrintWriter w = new PrintWriter(new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8))) {
            sql.forEach(s -> w.println(s + ";"));
        }
        int rc = p.waitFor();
        System.err.println(rc == 0 ? "Загружено участников: " + entries.getLength() + " (" + args[0] + ")" : "Справочник не загружен");
        System.exit(rc);
    }

    /** The ED807 of the file: the file itself, or the first XML entry of a zip. */
    private static Document read(File f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        if (!f.getName().toLowerCase().endsWith(".zip"))
            try (InputStream in = Files.newInputStream(f.toPath())) {
                return dbf.newDocumentBuilder().parse(in);
            }
        try (ZipFile z = new ZipFile(f)) {
            ZipEntry e = z.stream().filter(x -> x.getName().toLowerCase().endsWith(".xml")).findFirst().orElseThrow(() -> new IllegalArgumentException("no XML in " + f));
            try (InputStream in = z.getInputStream(e)) {
                return dbf.newDocumentBuilder().parse(in);
            }
        }
    }

    /** The statements of one participant: its rows in every table, replacing the kept ones. */
    private static void entry(Element e, List<String> sql) {
        String bic = q(e.getAttribute("BIC"));
        Element pi = first(e, "ParticipantInfo");
        Element sw = first(e, "SWBICS");
        Element crsa = null;
        for (Element a : all(e, "Accounts"))
            if (crsa == null || "CRSA".equals(a.getAttribute("RegulationAccountType")))
                crsa = a;
        for (String t : new String[] {"FOG_CURRENT_ACC", "FOG_ED807_SWBIC", "FOG_ED807_RSTR", "FOG_CURRENT"})
            sql.add("DELETE FROM " + t + " WHERE CBIC = " + bic);
        sql.add("DELETE FROM FOG_BNKSEEK WHERE CFOGMFO8 = " + bic);
        String srv = pi.getAttribute("Srvcs");
        sql.add("INSERT INTO FOG_CURRENT (CBIC, CNAMEP, CPTTYPE, CREGN, CPTTYPEKIND, CNNP, CXCHTYPE, CSRVCS02, CSRVCS05, CSRVCS07, CPRNTBIC, CUID) VALUES ("
                + bic + ", " + q(pi.getAttribute("NameP")) + ", " + q(pi.getAttribute("PtType")) + ", " + q(pi.getAttribute("RegN")) + ", " + ("52".equals(pi.getAttribute("PtType")) ? 1 : 0) + ", "
                + q(pi.getAttribute("Nnp")) + ", " + q(pi.getAttribute("XchType")) + ", " + flag(srv, "2") + ", " + flag(srv, "5") + ", " + flag(srv, "7") + ", "
                + q(pi.getAttribute("PrntBIC")) + ", " + q(pi.getAttribute("UID")) + ")");
        sql.add("INSERT INTO FOG_BNKSEEK (CFOGMFO8, CFOGNAME, CFOGREG_NUM, IFOGREGION_X, CFOGZIP, CFOGSET_NAME, CFOGADDRESS, CFOGSWIFT, IFOGCORACC_NEW, CFOGRKC, DFOGCHANGE_DATE) VALUES ("
                + bic + ", " + q(pi.getAttribute("NameP")) + ", " + q(pi.getAttribute("RegN")) + ", " + num(pi.getAttribute("Rgn")) + ", "
                + q(pi.getAttribute("Ind")) + ", SUBSTR (" + q(pi.getAttribute("Nnp")) + ", 1, 25), SUBSTR (" + q(pi.getAttribute("Adr")) + ", 1, 30), "
                + q(sw == null ? "" : sw.getAttribute("SWBIC")) + ", " + q(crsa == null ? "" : crsa.getAttribute("Account")) + ", "
                + q(crsa == null ? "" : crsa.getAttribute("AccountCBRBIC")) + ", SYSDATE)");
        for (Element a : all(e, "Accounts"))
            sql.add("INSERT INTO FOG_CURRENT_ACC (CBIC, CACCOUNT, CREGULATIONACCOUNTTYPE, CACCOUNTCBRBIC) VALUES (" + bic + ", " + q(a.getAttribute("Account")) + ", "
                    + q(a.getAttribute("RegulationAccountType")) + ", " + q(a.getAttribute("AccountCBRBIC")) + ")");
        for (Element s : all(e, "SWBICS"))
            sql.add("INSERT INTO FOG_ED807_SWBIC (CBIC, CSWBIC, CDEFAULTSWBIC) VALUES (" + bic + ", " + q(s.getAttribute("SWBIC")) + ", " + q(s.getAttribute("DefaultSWBIC")) + ")");
        for (Element r : all(pi, "RstrList"))
            sql.add("INSERT INTO FOG_ED807_RSTR (CBIC, CRSTR, DRSTRDATE) VALUES (" + bic + ", " + q(r.getAttribute("Rstr")) + ", " + date(r.getAttribute("RstrDate")) + ")");
    }

    private static List<Element> all(Element e, String name) {
        List<Element> l = new ArrayList<>();
        NodeList n = e.getElementsByTagNameNS("*", name);
        for (int i = 0; i < n.getLength(); i++)
            l.add((Element) n.item(i));
        return l;
    }

    private static Element first(Element e, String name) {
        List<Element> l = all(e, name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** '1' where the list of services (Srvcs) holds the code, else '0'. */
    private static String flag(String services, String code) {
        return services != null && services.contains(code) ? "'1'" : "'0'";
    }

    /** A text as a literal (NULL where empty). */
    private static String q(String s) {
        return s == null || s.isEmpty() ? "NULL" : "'" + s.replace("'", "''") + "'";
    }

    /** A number as a literal: only digits pass. */
    private static String num(String s) {
        return s == null || !s.matches("\\d+") ? "NULL" : s;
    }

    /** A date yyyy-MM-dd as a literal. */
    private static String date(String s) {
        return s == null || !s.matches("\\d{4}-\\d{2}-\\d{2}") ? "NULL" : "DATE '" + s + "'";
    }

    /** A date-time yyyy-MM-ddTHH:mm:ss[…] as a literal. */
    private static String time(String s) {
        return s == null || !s.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.*") ? "NULL" : "TIMESTAMP '" + s.substring(0, 19).replace('T', ' ') + "'";
    }
}
