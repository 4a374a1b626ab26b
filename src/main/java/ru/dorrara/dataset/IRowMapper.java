package ru.dorrara.dataset;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Makes a row object of the current row of a result set.
 */
@FunctionalInterface
public interface IRowMapper<T> {
    /**
     * Reads only the row the result set is already on; rowNum is that row's position.
     */
    T mapRow(ResultSet rs, int rowNum) throws SQLException;
}
