package ru.dorrara.bicomp.util;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.dataset.fx.F7FilterItem;
import ru.dorrara.fx.form.controls.JInvTableColumn;

/** Changes of the groups of a table's filter. */
public final class JInvFilterModifierUtil {

    private JInvFilterModifierUtil() {
    }

    /**
     * Takes the column's items out of the groups they are in and puts them in a group of their own,
     * titled as the column, that comes {@code order}-th (after the table's own groups).
     */
    public static void moveBottomColumnsToFilterGroup(Map<F7FilterGroup, Set<F7FilterItem>> filterMap, JInvTableColumn<?, ?> column, int order) {
        String field = column.getFieldName();
        Set<F7FilterItem> moved = new LinkedHashSet<>();
        for (Set<F7FilterItem> s : filterMap.values())
            s.removeIf(fi -> field.equalsIgnoreCase(fi.getColumn()) && moved.add(fi));
        // The column is matched ignoring case. No group is made when none of its items was found.
        if (!moved.isEmpty())
            filterMap.put(new F7FilterGroup(field, column.getText(), order), moved);
    }
}
