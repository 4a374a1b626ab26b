package ru.dorrara.dataset;

/**
 * Values of a query's parameters by their position, from 0.
 */
@FunctionalInterface
public interface ParametersByIndex extends IParameters {

    @Override Object getParameter(int index);

    /** A numbered bind ({@code ?}, {@code :1}) by its position; named binds have no value here. */
    @Override default Object getParameter(String name) {
        // Bind numbers start at 1 and indexes at 0, so the name "2" reads index 1.
        return name.chars().allMatch(Character::isDigit) ? getParameter(Integer.parseInt(name) - 1) : null;
    }
}
