package ru.dorrara.bicomp.util;

import java.util.stream.Collectors;

import ru.dorrara.dataset.impl.EntitySelectBuilder;

/**
 * What an entity class's annotations say, for queries.
 */
public final class PojoUtil {

    private PojoUtil() {
    }

    /** An order by the class's {@code @Id} columns, in their order. */
    public static String getOrderById(Class<?> entityClass) {
        return EntitySelectBuilder.properties(entityClass).values().stream()
                .filter(EntitySelectBuilder.Property::isId).map(EntitySelectBuilder.Property::getColumnName)
                .collect(Collectors.joining(", "));
    }
}
