package ru.dorrara.utils;

/**
 * A consumer that may fail with a checked exception.
 */
@FunctionalInterface
public interface ConsumerWithException<T> {
    /**
     * Lets a lambda throw checked exceptions; the caller must catch or rethrow them.
     */
    void accept(T value) throws Exception;
}
