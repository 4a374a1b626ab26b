package ru.dorrara.dataset;

/**
 * Values of a query's parameters by their bind names.
 */
@FunctionalInterface
public interface ParametersByName extends IParameters {

    /**
     * A lambda from bind name to value is enough to make one.
     */
    @Override Object getParameter(String name);
}
