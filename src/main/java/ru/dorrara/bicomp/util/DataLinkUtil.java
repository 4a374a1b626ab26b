package ru.dorrara.bicomp.util;

import java.util.function.Function;

import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;

import ru.dorrara.dataset.DataLinkBuilder;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;

/** Links of detail data sets to their masters by the detail class's join columns. */
public final class DataLinkUtil {

    private DataLinkUtil() {
    }

    /**
     * Links the detail to the master by the detail row class's {@code @PrimaryKeyJoinColumn}s (one
     * or two): the detail's {@code name} column equals the master row's {@code referencedColumnName}
     * value. With {@code autoRequery} the detail is read anew whenever the master's row changes.
     */
    public static <M, D> IDataSetLink<M> linkDataSet(SQLDataSet<M> master, SQLDataSet<D> detail, boolean autoRequery) {
        PrimaryKeyJoinColumn[] jc = joinColumns(detail.getRowClass());
        // Order matters: the first join column pairs with the first key, the second with the
        // second.
        if (jc.length == 1)
            return DataLinkBuilder.linkDataSet(master, detail, key(master, jc[0]), jc[0].name(), autoRequery);
        if (jc.length == 2)
            return DataLinkBuilder.linkDataSet(master, detail, key(master, jc[0]), key(master, jc[1]), jc[0].name(), jc[1].name(), autoRequery);
        // No join column or more than two is refused.
        throw new IllegalArgumentException(detail.getRowClass().getName() + ": one or two @PrimaryKeyJoinColumn expected");
    }

    private static PrimaryKeyJoinColumn[] joinColumns(Class<?> detail) {
        // The nearest class that has either annotation wins. On one class, PrimaryKeyJoinColumns
        // is tried before a single PrimaryKeyJoinColumn.
        for (Class<?> c = detail; c != null; c = c.getSuperclass()) {
            PrimaryKeyJoinColumns many = c.getAnnotation(PrimaryKeyJoinColumns.class);
            if (many != null)
                return many.value();
            PrimaryKeyJoinColumn one = c.getAnnotation(PrimaryKeyJoinColumn.class);
            if (one != null)
                return new PrimaryKeyJoinColumn[]{one};
        }
        // No annotation anywhere gives an empty array, which linkDataSet refuses.
        return new PrimaryKeyJoinColumn[0];
    }

    /** The master row's value of the referenced column. */
    private static <M> Function<M, ?> key(SQLDataSet<M> master, PrimaryKeyJoinColumn jc) {
        // An empty referenced name means the master's column has the detail's name.
        String col = jc.referencedColumnName().isEmpty() ? jc.name() : jc.referencedColumnName();
        // The column name is matched ignoring case first, then the property of that name in upper
        // case. For example, "ITRNNUM" finds a property whose column is "itrnnum".
        EntitySelectBuilder.Property p = EntitySelectBuilder.properties(master.getRowClass()).values().stream()
                .filter(x -> x.getColumnName().equalsIgnoreCase(col)).findFirst()
                .orElse(EntitySelectBuilder.properties(master.getRowClass()).get(col.toUpperCase()));
        if (p == null)
            throw new IllegalArgumentException(master.getRowClass().getName() + " has no column " + col);
        // The key is read from each master row at the time the link asks for it.
        return p::get;
    }
}
