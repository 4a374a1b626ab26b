package ru.dorrara.bicomp.fxreport;

import java.nio.file.Path;

/**
 * What printing an {@link ApReport} gave: the report printed and what was handed to the report
 * engine (the stand-in's file).
 */
public class ApReportResult {

    private final ApReport report;
    private final Path output;

    /**
     * The report is the printed object itself, so later setters on it show through getReport.
     */
    public ApReportResult(ApReport report, Path output) {
        this.report = report;
        this.output = output;
    }

    public ApReport getReport() {
        return report;
    }

    public Path getOutput() {
        return output;
    }
}
