/*
 * Static JDBC helpers that close resources and commit or roll back without throwing, build Oracle
 * collection arrays from Java collections, turn rows into case-insensitive maps, and create Spring
 * templates over DBConnectionManager's data sources. queryForList ties these together. It takes a
 * connection, binds each argument and turns Collection arguments into Oracle arrays through
 * getOracleTable. It then maps every row with rowToMap and closes the result set, statement and
 * connection in that order.
 */
package com.selrilin.util.db;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.apache.commons.collections15.map.CaseInsensitiveMap;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class JDBCUtil {

  private static final Logger LOGGER = Logger.getLogger(JDBCUtil.class);

  public static final String NUMERIC_COLLECTION_NAME = "NUMBER_TAB";
  public static final String STRING_COLLECTION_NAME = "STRING_TAB";

  /**
   * Returns false for a null connection or when setAutoCommit throws, and true otherwise.
   */
  public static boolean setAutoCommit(Connection conn, boolean autoCommit) {
    if (conn == null) return false;
    if (conn != null) {
      try {
        conn.setAutoCommit(autoCommit);
      } catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Three passes close result sets, then statements, then connections, whatever the argument
   * order; nulls and other types are skipped.
   */
  public static void close(Object... sqlResource) {

    if (sqlResource == null) return;

    for (Object res : sqlResource) {
      if (res instanceof ResultSet) {
        close((ResultSet) res);
      }
    }
    for (Object res : sqlResource) {
      if (res instanceof Statement) {
        close((Statement) res);
      }
    }
    for (Object res : sqlResource) {
      if (res instanceof Connection) {
        close((Connection) res);
      }
    }
  }

  /**
   * A close failure is logged, not thrown, so a call in a finally block cannot hide the exception
   * that got there first.
   */
  public static void close(Connection connection) {
    if (connection != null) {
      try {
        connection.close();
      } catch (SQLException e) {
        LOGGER.warn("Couldn't close connection", e);
      }
    }
  }

  public static void close(Statement statement) {
    if (statement != null) {
      try {
        statement.close();
      } catch (SQLException e) {
        LOGGER.warn("Couldn't close statement", e);
      }
    }
  }

  public static void close(ResultSet resultSet) {
    if (resultSet != null) {
      try {
        resultSet.close();
      } catch (SQLException e) {
        LOGGER.warn("Couldn't close result set", e);
      }
    }
  }

  /**
   * A helper method to rollback a connection and catch any exceptions.
   */
  public static void rollbackConnection(Connection conn) {
    if (conn != null) {
      try {
        // Any exception from rollback is logged and swallowed, so the caller gets no signal of
        // failure.
        conn.rollback();
      } catch (Exception e) {
        LOGGER.warn("Could not rollback connection", e);
      }
    }
  }

  public static void commitConnection(Connection conn) {
    if (conn != null) {
      try {
        // A failed commit is likewise only logged and not rethrown.
        conn.commit();
      } catch (Exception e) {
        LOGGER.warn("Could not commit connection", e);
      }
    }
  }

  public static int getOracleCursorTypeValue() {
    // Exposes the driver's cursor type code so callers can register ref-cursor out parameters
    // without importing OracleTypes.
    return OracleTypes.CURSOR;
  }

  public static Object getOracleTable(Connection conn, Collection coll) {
    // Duplicates are removed by default.
    return getOracleTable(conn, coll, true);
  }

  /**
   * The SQL type comes from the first element: a Number gives NUMBER_TAB and anything else gives
   * STRING_TAB. For example, [3, 1, 3] with dedupe becomes a NUMBER_TAB array [3, 1].
   */
  public static Object getOracleTable(Connection conn, Collection coll, boolean dedupeCollection) {
      if (coll == null) throw new RuntimeException("input cannot be null");
      try {
          Object [] genericArray;
          if (dedupeCollection) {
              Set items = new LinkedHashSet();//use order preserving structure
              items.addAll(coll);
              genericArray = items.toArray();
          } else {
              genericArray = coll.toArray();
          }

          // look for actual connection if one is wrapped
          Connection realConnection = getRealConnection(conn);

          ArrayDescriptor arraydesc = null;
          if (genericArray.length == 0) {
              // An empty collection has no element to inspect, so it falls back to the numeric
              // type.
              arraydesc = ArrayDescriptor.createDescriptor(NUMERIC_COLLECTION_NAME, realConnection);
          } else {
              // Only the first element is checked; later elements are passed to the ARRAY
              // constructor as they are.
              if (genericArray[0] instanceof Number) {
                  arraydesc = ArrayDescriptor.createDescriptor(NUMERIC_COLLECTION_NAME, realConnection);
              } else {
                  arraydesc = ArrayDescriptor.createDescriptor(STRING_COLLECTION_NAME, realConnection);
              }
          }

          // The descriptor and array are built on the unwrapped connection, because the Oracle
          // ARRAY classes work against the driver's own connection.
          return new ARRAY(arraydesc, realConnection, genericArray);
      } catch (SQLException e) {
          throw new RuntimeException("error creating SQL array", e);
      }
  }

    private static Connection getRealConnection(Connection conn) {
        // A ConnectionImpl wrapper is unwrapped directly; any other connection goes through
        // Spring's DataSourceUtils.getTargetConnection, which unwraps Spring proxies and otherwise
        // returns the connection itself.
        if (conn instanceof ConnectionImpl) {
            return ((ConnectionImpl) conn).getConnection();
        }

        return DataSourceUtils.getTargetConnection(conn);
    }

  public static Map<String, Object> rowToMap(ResultSet rs) throws SQLException {
    return rowToMap(rs.getMetaData(), rs);
  }

  public static Map<String, Object> rowToMap(ResultSetMetaData rsMetadata, ResultSet rs) throws SQLException {
    // The case-insensitive map lets callers look up a column regardless of the case the driver
    // reports.
    Map<String,Object> row = new CaseInsensitiveMap<Object>();
    // A null result set or metadata yields an empty map rather than an exception.
    if (rs == null || rsMetadata == null) return row;  // nothing to do
    for (int i = 1; i <= rsMetadata.getColumnCount(); i++) {
      // Columns whose type name is REFCURSOR, in any case, are left out of the map.
      if (!rsMetadata.getColumnTypeName(i).equalsIgnoreCase("REFCURSOR")) {  // exclude cursors
        row.put(rsMetadata.getColumnName(i), rs.getObject(i));
      }
    }
    return row;
  }


  public static SimpleJdbcTemplate getLoggingSimpleJdbcTemplate(){
    try {
      // Each call builds a new template over the logging data source, and any failure is wrapped
      // in a RuntimeException.
      return (new SimpleJdbcTemplate(DBConnectionManager.getLoggingDataSource()));
    } catch (Exception e) {
      throw new RuntimeException("error returning a new SimpleJdbcTemplate", e);
    }
  }

  public static SimpleJdbcTemplate getSimpleJdbcTemplate(){
    try {
      return (new SimpleJdbcTemplate(DBConnectionManager.getDataSource()));
    } catch (Exception e) {
      throw new RuntimeException("error returning a new SimpleJdbcTemplate", e);
    }
  }

  public static JdbcTemplate getJdbcTemplate() {
    try {
      // A new JdbcTemplate is created on every call; callers may hold and reuse it.
      return new JdbcTemplate(DBConnectionManager.getDataSource());
    } catch (Exception e) {
      throw new RuntimeException("error returning a new JdbcTemplate", e);
    }
  }

  public static JdbcTemplate getLoggingJdbcTemplate() {
    try {
      return new JdbcTemplate(DBConnectionManager.getLoggingDataSource());
    } catch (Exception e) {
      throw new RuntimeException("error returning a new JdbcTemplate", e);
    }
  }

  /**
   * args must be non-null, because its length is read; pass an empty array when there are no
   * parameters.
   */
  public static List<Map<String, Object>> queryForList(String sql, Object[] args) throws Exception {
    List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      conn = DBConnectionManager.getConnection();
      ps = conn.prepareStatement(sql);
      for (int i=0; i < args.length; i++) {
        Object parameter = args[i];
        if (args[i] instanceof Collection) {
          parameter = getOracleTable(conn, (Collection) args[i]);
        }
        // JDBC parameter indexes are 1-based, so argument i binds to placeholder i+1.
        ps.setObject(i+1, parameter);
      }
      rs = ps.executeQuery();
      ResultSetMetaData rsmd = rs.getMetaData();
      while (rs.next()) {
        rows.add(JDBCUtil.rowToMap(rsmd, rs));
      }
    } finally {
      // Runs on success and on failure, closing the result set before the statement and the
      // connection.
      JDBCUtil.close(rs, ps, conn);
    }
    return rows;
  }
  
  /**
   * Returns null for a null CLOB; a failed read throws. The buffer is sized from the CLOB length,
   * and errors while closing the reader are ignored.
   */
  public static String getClobAsString(Clob clob) throws SQLException
  {
      if(clob == null) 
      {
          return null;
      }
      
      Reader reader = null; 
      try
      {
          reader = clob.getCharacterStream(); 
          // The buffer is sized from the CLOB's character count, narrowed to an int.
          char[] buf = new char[(int)clob.length()]; 
          // A read may return fewer chars than asked, so it repeats until the buffer is full.
          int off = 0, rd;
          while (off < buf.length && (rd = reader.read(buf, off, buf.length - off)) > 0)
          {
              off += rd;
          }
        
          // Only off characters are used, so a stream that ends early yields a shorter string and
          // no trailing NUL characters.
          return new String(buf, 0, off);
      }
      catch (IOException ex)
      {
          // The IOException is wrapped so callers only handle SQLException.
          throw new SQLException("Couldn't read the CLOB", ex);
      }
      finally
      {
          if (reader != null)
          {
              try
              {
                  reader.close();
              }
              catch (Exception ex)
              {
              }
          }
      }
  }

}
