package ru.dorrara.dataset.fx;

import java.util.Objects;

/**
 * A group of items of a table's F7 filter, shown under its title; groups come in the order of
 * their {@code order}. Groups are the same by their id.
 */
public class F7FilterGroup implements Comparable<F7FilterGroup> {

    private final String id;
    private final String title;
    private final int order;

    public F7FilterGroup(String id, String title, int order) {
        this.id = id;
        this.title = title;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Only order is compared, so two groups with different ids and the same order compare as 0; a
     * sorted set or map keyed by groups keeps just one of them.
     */
    @Override public int compareTo(F7FilterGroup o) {
        return Integer.compare(order, o.order);
    }

    /**
     * Title and order play no part, and two null ids are equal.
     */
    @Override public boolean equals(Object o) {
        return o instanceof F7FilterGroup && Objects.equals(id, ((F7FilterGroup) o).id);
    }

    @Override public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override public String toString() {
        return title;
    }
}
