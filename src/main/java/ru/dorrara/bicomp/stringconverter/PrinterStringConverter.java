package ru.dorrara.bicomp.stringconverter;

import java.util.Comparator;
import java.util.LinkedHashMap;

import javafx.print.Printer;

/**
 * The printers of this machine by number: -1 is the default printer, 0, 1, … the printers in the
 * order of their names; each is shown by its name.
 */
public class PrinterStringConverter extends MapStringConverter<Long> {

    /** The text of the default printer entry. */
    public static final String DEFAULT_PRINTER = "Принтер по умолчанию";

    public PrinterStringConverter() {
        super(new LinkedHashMap<>());
        Printer def = Printer.getDefaultPrinter();
        // -1 is always present, even without a default printer. The default's name is added only
        // when one exists.
        put(-1L, def == null ? DEFAULT_PRINTER : DEFAULT_PRINTER + " (" + def.getName() + ")");
        long n = 0;
        // Numbered by name order, so the numbers hold only while the set of printers stays the
        // same. Adding a printer shifts the later numbers.
        for (Printer p : Printer.getAllPrinters().stream().sorted(Comparator.comparing(Printer::getName)).toList())
            put(n++, p.getName());
    }
}
