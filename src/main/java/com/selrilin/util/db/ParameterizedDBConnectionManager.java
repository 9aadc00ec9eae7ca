/*
 * Hands out pooled Oracle connections keyed by URL, user and password. The first request for a
 * given tuple builds an OracleDataSource, or a DataSourceImpl when the configuration flag is set.
 * It attaches a named connection cache and stores the data source in a static map, and later
 * requests with an equal tuple reuse it. initializePool is synchronized, so concurrent first
 * requests for one tuple create a single pool. DBTuple supplies value equality for the map key,
 * and its toString names the cache.
 */
package com.selrilin.util.db;

import com.selrilin.util.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.OracleDriver;
import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

public class ParameterizedDBConnectionManager {

  /**
   * Read once at class load from the "database" config, defaulting to false.
   */
  private static final boolean useConnectionDelegate = Config.getConfig("database").getValueAsBoolean("use_connection_delegate", false);

  /**
   * The logger.
   */
  private static final Logger  LOGGER = Logger.getLogger(ParameterizedDBConnectionManager.class);

  /**
   * Reads and writes of this map happen only inside the synchronized initializePool.
   */
  private static Map<DBTuple, OracleDataSource> _dataSourceMap = new HashMap<DBTuple, OracleDataSource>();

  public static Connection getConnection(String url, String user, String password) throws SQLException {
    DBTuple tuple = new DBTuple(url, user, password);
    try {
      return initializePool(tuple).getConnection();
    } catch (Exception e) { 
      // The cause is logged here because the SQLException thrown next carries only its message.
      LOGGER.error("About to throw SQLException without nested stack trace", e);
      throw new SQLException(e.getMessage());
    }
  }

  //returns the cached data source for the tuple, creating a new pool when there is none yet
  private static synchronized OracleDataSource initializePool(DBTuple tuple) throws Exception
  {
    //get it out of the map if its there
    OracleDataSource dataSource = _dataSourceMap.get(tuple);
    if (dataSource != null) {
      // A cached data source is returned at once, so the driver registration and cache creation
      // below run only on a tuple's first use.
      return dataSource;
    }

    //not there, so have to initialize a new pool
    DriverManager.registerDriver(new OracleDriver());

    if (useConnectionDelegate) {
      // DataSourceImpl is assigned to an OracleDataSource variable, so the setup below applies to
      // both choices.
      dataSource = new DataSourceImpl();
    } else {
      dataSource = new OracleDataSource();
    }
    dataSource.setURL(tuple.getUrl());
    dataSource.setUser(tuple.getUser());
    dataSource.setPassword(tuple.getPassword());
    dataSource.setConnectionCachingEnabled(true);

    OracleConnectionCacheManager occm = OracleConnectionCacheManager.getConnectionCacheManagerInstance();
    // An existing cache under this name is removed before a new one is created with the same name.
    if (occm.existsCache(tuple.toString()))
    {
	occm.removeCache(tuple.toString(), 5);
    }

    Properties dbProps = new Properties();
    // The pool starts with 1 connection, grows to at most 50, and uses an inactivity timeout of
    // 300.
    dbProps.setProperty("InitialLimit", "1");
    dbProps.setProperty("MaxLimit", "50");
    dbProps.setProperty("InactivityTimeout", "300");
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Creating connection pool with the following properties: " + dbProps);
    }
    // The cache name is the tuple's URL/user/password text, the same key used for the removal
    // check above.
    occm.createCache(tuple.toString(), dataSource, dbProps);
    //save it in the map for the next time
    _dataSourceMap.put(tuple, dataSource);

    return dataSource;
  }

  private ParameterizedDBConnectionManager() {
  }

  /**
   * Value key for the pool map; two tuples with the same three strings, nulls included, map to the
   * same pool.
   */
  public static class DBTuple {
    String _url;
    String _user;
    String _password;

    public DBTuple(String url, String user, String password) {
      _user = user;
      _password = password;
      _url = url;
    }

    public String getUrl() {
      return _url;
    }

    public String getUser() {
      return _user;
    }

    public String getPassword() {
      return _password;
    }

    public String toString() {
      StringBuffer buff = new StringBuffer();
      buff.append(_url);
      buff.append("/");
      buff.append(_user);
      buff.append("/");
      buff.append(_password);
      return buff.toString();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      DBTuple dbTuple = (DBTuple) o;

      // Each field is compared null-safely, so two nulls count as equal and a null never equals a
      // non-null.
      if (_password != null ? !_password.equals(dbTuple._password) : dbTuple._password != null) return false;
      if (_url != null ? !_url.equals(dbTuple._url) : dbTuple._url != null) return false;
      if (_user != null ? !_user.equals(dbTuple._user) : dbTuple._user != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Combines the three field hashes with a multiplier of 29, treating null as 0, consistent
      // with equals.
      int result = _url != null ? _url.hashCode() : 0;
      result = 29 * result + (_user != null ? _user.hashCode() : 0);
      result = 29 * result + (_password != null ? _password.hashCode() : 0);
      return result;
    }
  }
}
