package ru.dorrara.meta;

/**
 * A column of an entity's table, as its {@code @Column} gives it.
 */
public class ColumnInfo {

    private final String name;
    private final boolean insertable;
    private final boolean updatable;

    public ColumnInfo(String name, boolean insertable, boolean updatable) {
        this.name = name;
        this.insertable = insertable;
        this.updatable = updatable;
    }

    public String getName() {
        return name;
    }

    public boolean isInsertable() {
        return insertable;
    }

    public boolean isUpdatable() {
        return updatable;
    }
}
