/*
 * Hands out Oracle data source connections wrapped in ConnectionImpl, so each one is tracked from
 * allocation until its wrapper is closed.
 */
package com.selrilin.util.db;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>used to debug database connections so we can find connections left open</p>
 */
public class DataSourceImpl extends OracleDataSource {

  private final Log LOGGER = LogFactory.getLog(getClass());
  
  public DataSourceImpl() throws SQLException {
    super();
  }
  
  @Override
  public Connection getConnection() throws SQLException {
    Connection conn = super.getConnection();
    // A null from the driver is logged and returned unwrapped, so callers still see null.
    if (conn != null) {
      conn = new ConnectionImpl(conn);
    } else {
      LOGGER.error("got a null connection from the connection pool");
    }
    return conn;
  }
  
}
