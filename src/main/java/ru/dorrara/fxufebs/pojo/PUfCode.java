package ru.dorrara.fxufebs.pojo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import ru.dorrara.bicomp.stringconverter.MapStringConverter;

/**
 * A code of a UFEBS directory: its kind ({@code PtType}, {@code Rstr}, {@code AccRstr},
 * {@code RegulationAccountType}, {@code EDDefineRequestCode}, …), the code and its name.
 */
@Table(name = "UF_CODE")
public class PUfCode implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The key is kind and code together, so a code is unique only within its kind. The same code
     * may appear under another kind.
     */
    @Getter(onMethod = @__({@Id, @Column(name = "CTYPE", length = 30)})) @Setter private String CTYPE;
    @Getter(onMethod = @__({@Id, @Column(name = "CCODE", length = 10)})) @Setter private String CCODE;
    @Getter(onMethod = @__(@Column(name = "CNAME", length = 500))) @Setter private String CNAME;

    /** The codes of the kind shown by their names (a code without a name by itself), in the list's order. */
    public static MapStringConverter<String> createStringConverter(List<PUfCode> list, String type) {
        // LinkedHashMap keeps the order of the list, so choices appear as the query ordered them.
        MapStringConverter<String> sc = new MapStringConverter<>(new LinkedHashMap<>());
        // Calling type.equals skips rows with a null kind, but a null type throws
        // NullPointerException.
        list.stream().filter(c -> type.equals(c.getCTYPE()))
                .forEach(c -> sc.put(c.getCCODE(), c.getCNAME() != null ? c.getCNAME() : c.getCCODE()));
        return sc;
    }

    /** The codes of the kind shown as "code - name", for lists to choose from, in the list's order. */
    public static MapStringConverter<String> createStringConverterKV(List<PUfCode> list, String type) {
        MapStringConverter<String> sc = new MapStringConverter<>(new LinkedHashMap<>());
        // A code "A" named "Bank" shows as "A - Bank". Without a name it shows as "A".
        list.stream().filter(c -> type.equals(c.getCTYPE()))
                .forEach(c -> sc.put(c.getCCODE(), c.getCNAME() != null ? c.getCCODE() + " - " + c.getCNAME() : c.getCCODE()));
        return sc;
    }
}
