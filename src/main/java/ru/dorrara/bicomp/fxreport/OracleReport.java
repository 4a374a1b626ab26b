package ru.dorrara.bicomp.fxreport;

import java.util.Locale;

/**
 * A report of the report server with the server's own parameters (destination, batch mode,
 * orientation…) named by enums; their values go to the server as its lower-case words
 * ({@code DESTYPE=printer}).
 */
public class OracleReport extends ru.dorrara.bicomp.oradev.OracleReport {

    /** The report server's own parameters. */
    public enum Parameters { DESTYPE, DESNAME, BATCH, BACKGROUND, ORIENTATION }

    /** Where the report goes: shown on the screen, to a printer (DESNAME: which), to a file (DESNAME: its path). */
    public enum DesTypeEnum { PREVIEW, SCREEN, PRINTER, FILE }

    public enum BatchEnum { YES, NO }

    public enum BackgroundEnum { YES, NO }

    public enum OrientationEnum { PORTRAIT, LANDSCAPE }

    public OracleReport() {
    }

    public OracleReport(String module) {
        super(module);
    }

    /** Sets one of the server's own parameters. */
    public OracleReport addParameter(Parameters name, Object value) {
        // The name goes as the constant's name, such as DESTYPE. An enum value is lower-cased
        // under Locale.ROOT, so the default locale cannot change it (PRINTER gives printer); other
        // values pass as they are.
        addParameter(name.name(), value instanceof Enum ? ((Enum<?>) value).name().toLowerCase(Locale.ROOT) : value);
        return this;
    }
}
