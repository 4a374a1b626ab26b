package ru.dorrara.meta;

/**
 * A property of an entity class: its getter and setter, whether it is a column, a key or
 * transient, and the column it stands for.
 */
public interface IEntityProperty<T, V> {

    /** The property's name ({@code ITRNNUM}, {@code PrintType}). */
    String getName();

    /**
     * This is the getter's return type, so a primitive getter gives the primitive class, such as
     * int.class.
     */
    Class<V> getType();

    /**
     * Calls the getter on the bean, which must be of the entity class.
     */
    V invokeGetter(T bean);

    /** Sets the value, converted to the property's type. */
    void invokeSetter(T bean, Object value);

    /** Whether the property is a key column ({@code @Id}). */
    boolean isId();

    /** Whether the property is no column of its own ({@code @Transient}, or no {@code @Column}). */
    boolean isTransient();

    /** The column property this one stands for ({@code @ProxyFor}); itself for a column. */
    IEntityProperty<T, ?> getProxyFor();

    /** The column of the property; null for a transient one. */
    ColumnInfo getColumnInfo();
}
