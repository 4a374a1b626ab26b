package ru.dorrara.dataset;

/**
 * Values of a query's parameters by their position, from 0.
 */
@FunctionalInterface
public interface ParametersByIndex {
    Object getParameter(int index);
}
