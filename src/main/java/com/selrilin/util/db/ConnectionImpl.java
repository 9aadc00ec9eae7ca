/*
 * Wraps a JDBC connection and passes each call through to it, while recording when and from which
 * call stack the connection was handed out. Constructing a wrapper adds an entry to a shared
 * static map keyed by the wrapped connection, and close removes it. A daemon timer runs Checker at
 * a fixed period. Checker logs a warning with the captured stack for each entry still in the map,
 * so connections that are never closed keep showing up. When enabled in config, the methods that
 * take SQL also log each statement before delegating.
 */
package com.selrilin.util.db;

import com.selrilin.util.Config;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import oracle.jdbc.driver.OracleConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>used to debug database connections so we can find connections left open</p>
 */
public class ConnectionImpl implements Connection {

  /**
   * Instance logger named after the runtime class, used by the constructor, close and log.
   */
  private final Log LOGGER = LogFactory.getLog(getClass());
  private Connection originalConnection;
  /**
   * Checker period in milliseconds, read from the database config with a default of 60000 (1000 *
   * 60). It and logSql sit above the static block because static initializers run in textual
   * order, so their values are set by the time the timer is scheduled.
   */
  private static final long checkTimer = Config.getConfig("database").getValueAsInt("connection_delegate_timer", 1000 * 60);
  private static final boolean logSql = Config.getConfig("database").getValueAsBoolean("connection_delegate_log_sql", false);

  static {
    // The true flag makes the timer thread a daemon, so it does not keep the JVM alive. The first
    // run is due at once (new Date()), and later runs repeat every checkTimer milliseconds.
    new Timer("Connection-Delegate-Timer", true).scheduleAtFixedRate(new Checker(), new Date(), checkTimer);
  }

  /**
   * Open connections keyed by the wrapped connection, not by the wrapper. A concurrent map lets
   * the timer thread iterate while other threads add and remove entries, with no
   * ConcurrentModificationException. Wrapping the same connection twice replaces its entry, and a
   * single close then removes it.
   */
  private static final Map<Connection, Info> connMap = new ConcurrentHashMap<Connection, Info>();

  public ConnectionImpl(Connection conn) {
    originalConnection = conn;
    
    // The stack is taken on the calling thread, so the trace logged later shows the code that
    // allocated this connection.
    connMap.put(getConnection(), new Info(System.currentTimeMillis(), Thread.currentThread().getStackTrace()));
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("allocated conn=" + getConnection());
    }
  }
  
  /**
   * Exposes the wrapped connection. Closing that connection directly skips the map removal in
   * close, so its entry stays and Checker keeps reporting it.
   */
  public Connection getConnection() {
    return originalConnection;
  }

  @Override
  public void close() throws SQLException {
    try {
      // The entry is removed first, so a second close finds no entry, logs nothing and still
      // reaches the finally block.
      Info info = connMap.remove(getConnection());
      if (LOGGER.isDebugEnabled() && info != null)
        LOGGER.debug("closed conn=" + getConnection() + ", allocated for " + (System.currentTimeMillis() - info.getStartTick()) + " ms");
    } finally {
      // This runs in finally so the wrapped connection is handed to JDBCUtil.close even if the map
      // removal or the logging throws.
      JDBCUtil.close(getConnection());
    }
  }
  
  /**
   * Allocation record holding the start time in epoch milliseconds, from System.currentTimeMillis,
   * and the allocating thread's stack.
   */
  private static class Info {
    private final long startTick;
    private final StackTraceElement[] stack;

    public Info(long tick, StackTraceElement[] stack) {
      this.startTick = tick;
      this.stack = stack;
    }
    
    public long getStartTick() {
      return startTick;
    }
    
    public StackTraceElement[] getStack() {
      return stack;
    }
    
    public static String formatStackTrace(StackTraceElement[] frames) {
      final StringBuilder sb = new StringBuilder(256);
      // The leading newline puts the first frame on its own line after the "trace:" prefix. For
      // frames A and B the result is "\nA\nB\n".
      sb.append("\n");
      for (StackTraceElement frame : frames)
        sb.append(frame).append("\n");
      return sb.toString();
    }
  }
  
  private static class Checker extends TimerTask {

    private final Log LOGGER = LogFactory.getLog(getClass());
    
    @Override
    public void run() {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("dumping current open connection info");
      }
      // One-based position in the iteration. It rises for every entry, whether reported or not, so
      // the warning numbers can skip values.
      int i = 1;
      for (Iterator<Map.Entry<Connection, Info>> _i = connMap.entrySet().iterator(); _i.hasNext(); i++) {
        Map.Entry<Connection, Info> entry = _i.next();
        Connection conn = entry.getKey();
        Info info = entry.getValue();
        // Only connections held longer than 100 ms are reported. With startTick 1000 and a current
        // time of 1150, 1050 > 1000, so the entry is warned about as allocated for 150 ms. At a
        // current time of 1080 the same entry is skipped.
        if (System.currentTimeMillis() - 100L > info.getStartTick()) {
          LOGGER.warn(i + ") entry=" + conn + ", allocated for " + (System.currentTimeMillis() - info.getStartTick()) + " ms");
          LOGGER.warn("trace:" + Info.formatStackTrace(info.getStack()));
        }
      }
    }   
  }
  
  /**
   * Each Connection method from here on calls the same method on the wrapped connection and
   * returns its result unchanged. Only the methods that take SQL add logging first.
   */
  @Override
  public void abort(Executor e) throws SQLException {
    originalConnection.abort(e);
  }

  @Override
  public void clearWarnings() throws SQLException {
    originalConnection.clearWarnings();
  }

  @Override
  public void commit() throws SQLException {
    originalConnection.commit();
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    return originalConnection.createArrayOf(typeName, elements);
  }

  @Override
  public Blob createBlob() throws SQLException {
    return originalConnection.createBlob();
  }

  @Override
  public Clob createClob() throws SQLException {
    return originalConnection.createClob();
  }

  @Override
  public NClob createNClob() throws SQLException {
    return originalConnection.createNClob();
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    return originalConnection.createSQLXML();
  }

  @Override
  public Statement createStatement() throws SQLException {
    return originalConnection.createStatement();
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return originalConnection.createStatement(resultSetType, resultSetConcurrency);
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    return originalConnection.createStruct(typeName, attributes);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) 
    throws SQLException {
    return originalConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public boolean getAutoCommit() throws SQLException {
    return originalConnection.getAutoCommit();
  }

  @Override
  public String getCatalog() throws SQLException {
    return originalConnection.getCatalog();
  }

  @Override
  public int getNetworkTimeout() throws SQLException {
    return originalConnection.getNetworkTimeout();
  }

  @Override
  public void setNetworkTimeout(Executor e, int ms) throws SQLException {
    originalConnection.setNetworkTimeout(e, ms);
  }

  @Override
  public String getSchema() throws SQLException {
    return originalConnection.getSchema();
  }

  @Override
  public void setSchema(String s) throws SQLException {
    originalConnection.setSchema(s);
  }

  @Override
  public int getHoldability() throws SQLException {
    return originalConnection.getHoldability();
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    return originalConnection.getMetaData();
  }

  @Override
  public int getTransactionIsolation() throws SQLException {
    return originalConnection.getTransactionIsolation();
  }

  @Override
  public Map<String, Class<?>> getTypeMap() throws SQLException {
    return originalConnection.getTypeMap();
  }

  @Override
  public Properties getClientInfo() throws SQLException {
    return originalConnection.getClientInfo();
  }

  @Override
  public String getClientInfo(String name) throws SQLException {
    return originalConnection.getClientInfo(name);
  }

  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    originalConnection.setClientInfo(properties);
  }

  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    originalConnection.setClientInfo(name, value);
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    return originalConnection.getWarnings();
  }

  @Override
  public boolean isClosed() throws SQLException {
    return originalConnection.isClosed();
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    return originalConnection.isReadOnly();
  }

  @Override
  public boolean isValid(int timeout) throws SQLException {
    return originalConnection.isValid(timeout);
  }

  @Override
  public boolean isWrapperFor(Class iface) throws SQLException {
    // Checks the wrapped connection's wrapper chain, not this wrapper; unwrap below does the same.
    return originalConnection.isWrapperFor(iface);
  }

  @Override
  public Object unwrap(Class iface) throws SQLException {
    return originalConnection.unwrap(iface);
  }

  @Override
  public String nativeSQL(String sql) throws SQLException {
    // The statement is logged before delegating, so it is logged even when the driver then rejects
    // it.
    log(sql);
    return originalConnection.nativeSQL(sql);
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException {    
    log(sql);
    return originalConnection.prepareCall(sql);
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) 
    throws SQLException {
    log(sql);
    return originalConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    log(sql);
    return originalConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    log(sql);
    return originalConnection.prepareStatement(sql);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    log(sql);
    return originalConnection.prepareStatement(sql, autoGeneratedKeys);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    log(sql);
    return originalConnection.prepareStatement(sql, columnIndexes);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    log(sql);
    return originalConnection.prepareStatement(sql, columnNames);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    log(sql);
    return originalConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    log(sql);
    return originalConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    originalConnection.releaseSavepoint(savepoint);
  }

  @Override
  public void rollback() throws SQLException {
    originalConnection.rollback();
  }

  @Override
  public void rollback(Savepoint savepoint) throws SQLException {
    originalConnection.rollback(savepoint);
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    originalConnection.setAutoCommit(autoCommit);
  }

  @Override
  public void setCatalog(String catalog) throws SQLException {
    originalConnection.setCatalog(catalog);
  }

  @Override
  public void setHoldability(int holdability) throws SQLException {
    originalConnection.setHoldability(holdability);
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    originalConnection.setReadOnly(readOnly);
  }

  @Override
  public Savepoint setSavepoint() throws SQLException {
    return originalConnection.setSavepoint();
  }

  @Override
  public Savepoint setSavepoint(String name) throws SQLException {
    return originalConnection.setSavepoint(name);
  }

  @Override
  public void setTransactionIsolation(int level) throws SQLException {
    originalConnection.setTransactionIsolation(level);
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    originalConnection.setTypeMap(map);
  }
  
  /**
   * Does nothing unless connection_delegate_log_sql is true in the database config.
   */
  private void log(String sql) {
    if (logSql) {
      // The prefix is whatever the wrapped connection, cast to the Oracle driver's connection
      // type, returns from unwrap(). CR and LF become spaces so each statement stays on one log
      // line, e.g. "SELECT 1\nFROM dual" is logged as "SELECT 1 FROM dual".
      LOGGER.info(((OracleConnection) getConnection()).unwrap() + ": " + sql.replace('\n', ' ').replace('\r', ' '));
    }
  }
}
