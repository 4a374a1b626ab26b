/*
 * Holds two values that can be replaced after construction, and compares, hashes and prints the
 * pair by both of them.
 */
package ru.dorrara.utils;

import java.util.Objects;

/**
 * Two values held together.
 */
public class Pair<F, S> {

    private F first;
    private S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    /**
     * A pair matches any other Pair whose two parts are equal, nulls included, whatever its type
     * arguments. The setters change the hash, so a pair changed while it is a hash key is no
     * longer found.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Pair && Objects.equals(first, ((Pair<?, ?>) o).first) && Objects.equals(second, ((Pair<?, ?>) o).second);
    }

    @Override public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
