package com.selrilin.util.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * Maps one named column per row. A BigDecimal value is returned as an Integer via intValue, which
 * drops any fraction, so T must accept Integer there. A null value stays null.
 */
public class GenericRowMapper<T> implements ParameterizedRowMapper<T> {
  private final String columnName;

  /**
   * This objects map a single coumn from a result set containing rows with
   * various columns
   * 
   * @param column
   *            the column to map
   */
  public GenericRowMapper(String column) {
    this.columnName = column;
  }

  @SuppressWarnings("unchecked")
  public T mapRow(ResultSet rs, int rowNum) throws SQLException {
    Object o = rs.getObject(getColumnName());
    if (o != null && o.getClass().isAssignableFrom(BigDecimal.class)) {
      o = ((BigDecimal) o).intValue();
    }
    return (T) o;
  }

  public String getColumnName() {
    return columnName;
  }
}
