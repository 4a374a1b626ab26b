package ru.dorrara.stub.report;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the bank's report server (Oracle Reports, the alternative-print report engine) and
 * the Oracle Forms runtime, which can't be had here. The program hands them a report or form name
 * and the parameters it computed; this stand-in writes them out plainly, one text file per call
 * ({@code <kind>-<name>-<time>-<n>.txt}: the kind, the name, the database user it runs for and
 * every parameter, one {@code NAME=value} a line) in the folder named by the system property
 * {@code pdoc.report.dir} (default {@code <java.io.tmpdir>/pdoc-reports}), and gives back the
 * file for the caller to report to the user.
 */
public final class ReportHost {

    /** The system property naming the folder the files go to. */
    public static final String DIR_PROPERTY = "pdoc.report.dir";

    /** What is handed over. */
    public enum Kind { ORACLE_REPORT, AP_REPORT, FORM }

    private static final Logger LOG = LoggerFactory.getLogger(ReportHost.class);
    private static final AtomicLong SEQ = new AtomicLong();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private ReportHost() {
    }

    /** The folder the files go to. */
    public static Path getDirectory() {
        return Paths.get(System.getProperty(DIR_PROPERTY, Paths.get(System.getProperty("java.io.tmpdir"), "pdoc-reports").toString()));
    }

    /** Hands a report or form over: writes the file and gives it back. */
    public static Path submit(Kind kind, String name, String user, Map<String, ?> params) throws IOException {
        Path dir = Files.createDirectories(getDirectory());
        String safe = String.valueOf(name).replaceAll("[^A-Za-z0-9_.-]", "_");
        Path file = dir.resolve(String.format("%s-%s-%s-%d.txt", kind, safe, LocalDateTime.now().format(STAMP), SEQ.incrementAndGet()));
        StringBuilder text = new StringBuilder();
        text.append("KIND=").append(kind).append('\n');
        text.append("NAME=").append(name).append('\n');
        text.append("USER=").append(user == null ? "" : user).append('\n');
        if (params != null)
            params.forEach((k, v) -> text.append(k).append('=').append(v == null ? "" : v).append('\n'));
        Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
        LOG.info("{} {} handed to the host: {}", kind, name, file);
        return file;
    }
}
