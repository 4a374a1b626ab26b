package ru.dorrara.dataset.mark;

import javax.persistence.Transient;

import ru.dorrara.dataset.impl.EntitySelectBuilder;

/**
 * Base of an entity ticked by its ROWID (the property of its {@link MarkColumns} column, else of
 * {@code ROWID}), kept in {@code MRK (iMrkMarkerID, rMrkRowID)}.
 */
public abstract class RowIDMarkable extends AbstractMarkable {

    @Transient
    @Override public Object getMarkID1() {
        // The descriptor and properties are looked up on every call; the column name matches
        // ignoring case.
        String col = new MarkDescriptor(getClass()).getMarkKeyColumns()[0];
        // A class with no property for that column fails with IllegalStateException rather than
        // giving a null id.
        return EntitySelectBuilder.properties(getClass()).values().stream()
                .filter(p -> p.getColumnName().equalsIgnoreCase(col)).findFirst()
                .orElseThrow(() -> new IllegalStateException(getClass().getName() + " has no column " + col)).get(this);
    }
}
