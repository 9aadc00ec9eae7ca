package com.selrilin.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the column with getString, so numbers come back as text and the parent's BigDecimal
 * conversion is skipped.
 */
public class StringRowMapper<T> extends GenericRowMapper<T> {

  /**
   * This objects map a single coumn from a result set containing rows with
   * various columns
   *
   * @param column    the column to map
   */
  public StringRowMapper(String column) {
    super(column);

  }

  public T mapRow(ResultSet rs, int rowNum) throws SQLException
  {
    return (T)rs.getString(getColumnName());
  }
}
