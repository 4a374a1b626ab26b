package ru.dorrara.bicomp.util;

import java.util.ArrayList;
import java.util.Arrays;

import ru.dorrara.dataset.ParametersByIndex;

/** Values of a query's parameters by their position, from 0. */
public class ParamList extends ArrayList<Object> implements ParametersByIndex {

    private static final long serialVersionUID = 1L;

    public ParamList(Object... values) {
        // Values keep the order given: the first is parameter 0.
        super(Arrays.asList(values));
    }

    /** The value at the position; none beyond the list. */
    @Override
    public Object getParameter(int index) {
        // A negative position or one past the end gives null rather than throwing.
        return index >= 0 && index < size() ? get(index) : null;
    }
}
