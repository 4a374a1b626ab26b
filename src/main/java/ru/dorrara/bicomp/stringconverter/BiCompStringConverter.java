package ru.dorrara.bicomp.stringconverter;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.util.StringConverter;

import ru.dorrara.bicomp.lov.ok_sm.POkSm;
import ru.dorrara.bicomp.pojo.PAbb;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * Shows a value by a text read from the database in the form's session: what a query (or a
 * database function) gives for arguments computed from the value, each set of arguments asked once;
 * or by a list of codes with their texts loaded once. The factories give the converters of the
 * bank's codes (customers, accounts, countries, currency-control codes, …).
 */
public class BiCompStringConverter<T> extends StringConverter<T> {

    /**
     * Null for converters made from a format or a list. Only the query path uses it.
     */
    private final AbstractBaseController<?> controller;
    private final String sql;
    private final Function<T, ?>[] args;
    private final Function<T, String> format;
    /**
     * Keyed by the whole argument list, compared element by element. A null result is stored, but
     * get cannot tell it from a missing one, so such values are asked again each time.
     */
    private final Map<List<Object>, String> texts = new HashMap<>();

    /**
     * Shows a value by {@code function(args…)}, each argument computed from the value (e.g. the
     * account and currency of a row).
     */
    @SafeVarargs
    public BiCompStringConverter(AbstractBaseController<?> controller, String function, Function<T, ?>... args) {
        // Example: function "F" with two arguments gives "SELECT F (?, ?) FROM DUAL".
        this(controller, "SELECT " + function + " (" + String.join(", ", Collections.nCopies(args.length, "?")) + ") FROM DUAL", null, args);
    }

    private BiCompStringConverter(AbstractBaseController<?> controller, String sql, Function<T, String> format, Function<T, ?>[] args) {
        this.controller = controller;
        this.sql = sql;
        this.format = format;
        this.args = args;
    }

    /** A converter whose text a query with one {@code ?} per argument gives (its first column). */
    @SafeVarargs
    public static <T> BiCompStringConverter<T> forQuery(AbstractBaseController<?> controller, String sql, Function<T, ?>... args) {
        return new BiCompStringConverter<>(controller, sql, null, args);
    }

    @SuppressWarnings("unchecked")
    private static <T> BiCompStringConverter<T> forFormat(Function<T, String> format) {
        // There is no controller and no SQL: toString returns through format before either would
        // be used.
        return new BiCompStringConverter<>(null, null, format, new Function[0]);
    }

    /** A converter of the codes of a list, shown by their texts, in the list's order. */
    @SuppressWarnings("unchecked")
    public static <T> BiCompStringConverter<T> forMap(Map<T, String> codes) {
        // A code missing from the list is shown by its own toString.
        BiCompStringConverter<T> c = forFormat(v -> codes.getOrDefault(v, v.toString()));
        // Set after construction. fromString and getCodes rely on it to tell list converters from
        // query converters.
        c.codes = codes;
        return c;
    }

    private Map<T, String> codes;

    /** The codes of a converter made from a list; empty for one that asks the database. */
    public Map<T, String> getCodes() {
        return codes == null ? Collections.emptyMap() : codes;
    }

    /** The list offers the converter's codes and shows them by their texts. */
    public void apply(JInvComboBoxSimple<T> combo) {
        combo.setConverter(this);
        // Query converters give an empty map, so the list gets no items.
        combo.getItems().setAll(getCodes().keySet());
    }

    @Override public String toString(T value) {
        if (value == null)
            return "";
        if (format != null)
            return format.apply(value);
        // One value per "?", in order. The list is the cache key, so argument values need a
        // consistent equals and hashCode.
        List<Object> a = Arrays.stream(args).map(f -> (Object) f.apply(value)).toList();
        String text = texts.get(a);
        if (text == null) {
            text = query(a);
            texts.put(a, text);
        }
        // With no row or a null column, the value's own toString is shown.
        return text == null ? value.toString() : text;
    }

    private String query(List<Object> a) {
        // Runs on the form's session connection, and the statement is closed on every call.
        try (PreparedStatement st = controller.getTaskContext().getConnection().prepareStatement(sql)) {
            for (int i = 0; i < a.size(); i++)
                st.setObject(i + 1, a.get(i));
            try (ResultSet rs = st.executeQuery()) {
                // Only the first column of the first row is read. Further rows are ignored.
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException ex) {
            // Unchecked because StringConverter's methods declare no SQLException.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** The value whose text this is, among the codes of a list or the values already shown. */
    @SuppressWarnings("unchecked")
    @Override public T fromString(String text) {
        // Query converters cannot map text back. When texts repeat, the first code in the map's
        // order wins.
        if (codes != null)
            return codes.entrySet().stream().filter(e -> e.getValue().equals(text)).map(Map.Entry::getKey).findFirst().orElse(null);
        return null;
    }

    /** A sum with its currency, e.g. {@code 1 234,56 RUB}: both computed from the value shown. */
    public static BiCompStringConverter<Object> forSum(AbstractBaseController<?> controller, Function<Object, ?> sum, Function<Object, ?> cur) {
        return forFormat(v -> {
            Object s = sum.apply(v);
            Object c = cur.apply(v);
            // Numbers go through the money format. Anything else, null included, goes through
            // String.valueOf, so a null sum shows as "null".
            String t = s instanceof BigDecimal || s instanceof Number ? MoneyStringConverter.convertToString(s) : String.valueOf(s);
            // With no currency, the sum is shown alone, with no trailing space.
            return c == null ? t : t + " " + c;
        });
    }

    /** The directions (ways of delivery) of a payment: the bundle {@code res/DWay} of this package. */
    public static BundleStringConverter<String> forDWay() {
        return new BundleStringConverter<>(BiCompStringConverter.class, "DWay");
    }

    /** A customer's number shown by its name ({@code CUS}). */
    public static BiCompStringConverter<Long> forCusNum(AbstractBaseController<?> controller) {
        // The value itself is the only argument.
        return forQuery(controller, "SELECT CCUSNAME FROM CUS WHERE ICUSNUM = ?", v -> v);
    }

    /** An account shown by its name ({@code XACC}). */
    public static BiCompStringConverter<AccountId> forAccNumCur(AbstractBaseController<?> controller) {
        // Both parts of the account are bound, account first, then currency, matching the order of
        // the "?" marks.
        return forQuery(controller, "SELECT CACCNAME FROM XACC WHERE CACCACC = ? AND CACCCUR = ?", AccountId::getAcc, AccountId::getCur);
    }

    /** A currency operation code shown by its text ({@code DNV_CURVO}). */
    public static BiCompStringConverter<String> forDnvCurVo(AbstractBaseController<?> controller) {
        return forQuery(controller, "SELECT CNAME FROM DNV_CURVO WHERE CCODE = ?", v -> v);
    }

    /** A payment route code shown by its text ({@code DNV_PAYROUTE}). */
    public static BiCompStringConverter<Long> forDnvPayRoute(AbstractBaseController<?> controller) {
        // The Long code is bound as its decimal string, e.g. 7 as "7".
        return forQuery(controller, "SELECT CNAME FROM DNV_PAYROUTE WHERE CCODE = ?", String::valueOf);
    }

    /** A service code shown by its text ({@code DNV_TYPESERV}). */
    public static BiCompStringConverter<String> forDnvTypeServ(AbstractBaseController<?> controller) {
        return forQuery(controller, "SELECT CNAME FROM DNV_TYPESERV WHERE CCODE = ?", v -> v);
    }

    /** A trade code shown by its text ({@code DNV_TYPETRADE}). */
    public static BiCompStringConverter<String> forDnvTypeTrade(AbstractBaseController<?> controller) {
        return forQuery(controller, "SELECT CNAME FROM DNV_TYPETRADE WHERE CCODE = ?", v -> v);
    }

    /** A code of the documents presented shown by its text ({@code DNV_PRESENTDOC}). */
    public static BiCompStringConverter<Long> forDnvPresentDoc(AbstractBaseController<?> controller) {
        // The Long code is bound as its decimal string.
        return forQuery(controller, "SELECT CNAME FROM DNV_PRESENTDOC WHERE CCODE = ?", String::valueOf);
    }

    /**
     * The countries of a country list (a class of {@link POkSm}) restricted by {@code filter}
     * (none: all), by their digital codes.
     */
    public static BiCompStringConverter<String> forOkSm(AbstractBaseController<?> controller, String filter, Class<? extends POkSm> listClass) {
        Map<String, String> m = new LinkedHashMap<>();
        try {
            // The LinkedHashMap keeps the order the rows arrive in. A repeated digital code keeps
            // its first position but takes the last name.
            for (POkSm p : controller.populateDataSet(listClass, null, filter, "CCNTDIGITAL", 2).getRows())
                m.put(p.getCCNTDIGITAL(), p.getCCNTNAME());
        } catch (DataSetException ex) {
            // Loaded now, on the caller's thread. A failure surfaces as an unchecked exception.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        return forMap(m);
    }

    /** The values of one column's list of codes ({@code ABB}) by their texts, in code order. */
    public static BiCompStringConverter<String> forAbb(AbstractBaseController<?> controller, String column) {
        Map<String, String> m = new LinkedHashMap<>();
        XXIDataSet<PAbb> ds = new XXIDataSet<>(controller.getTaskContext(), PAbb.class);
        // Parameter 0 chooses which column's codes are loaded.
        ds.setParameter(0, column);
        try {
            // A repeated code keeps its first position and takes the last text.
            ds.executeQuery();
            for (PAbb p : ds.getRows())
                m.put(p.getCABBVAL(), p.getCABBNAME());
        } catch (DataSetException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        return forMap(m);
    }
}
