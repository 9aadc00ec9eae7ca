package com.selrilin.util.db;

import com.selrilin.util.Config;
import com.selrilin.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;
import oracle.ucp.jdbc.oracle.OracleJDBCConnectionPoolStatistics;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

/**
 * Manages Oracle connections via connection pooling.
 */
public class DBConnectionManager {
  private static final Logger LOGGER = Logger.getLogger(DBConnectionManager.class);  
  
  private static final String ALIAS = "www-pool";
  private static final String LOGGING_ALIAS = "logging-pool";

  /**
   * Created lazily under the class lock and kept for the life of the class.
   */
  private static PoolDataSource _dataSource = null;
  private static PoolDataSource _loggingDataSource = null;

  /**
   * Provides synchronized access to initialize pooling for the primary connection pool.
   */
  private static synchronized void initializePool() throws Exception {
    // Repeat calls return at once, so the pool is configured only once.
    if (_dataSource != null) return;
    _dataSource = PoolDataSourceFactory.getPoolDataSource();
    _dataSource.setConnectionPoolName(ALIAS);
    initializePool(_dataSource, Config.getConfig("database"));
  }
  
  /**
   * Provides synchronized access to initialize pooling for the primary connection pool.
   * This method additionally forces the config to be reloaded as well.
   */
  public static synchronized void reinitializePool() throws Exception {
    // Dropping the cached config forces a reload. The new settings are applied to the existing
    // pool, so it must already have been created.
    Config.removeConfig("database");
    initializePool(_dataSource, Config.getConfig("database"));
  }
  
  /**
   * Returns a connection from the primary connection pool, initializing the pool if needed.
   * Initialization failures are rethrown as an SQLException carrying only the message.
   */
  public static Connection getConnection() throws SQLException {
    try {
      initializePool();
    } catch (Exception ex) {
      // The cause is logged here because the SQLException thrown keeps only its message.
      LOGGER.error("About to throw SQLException without nested stack trace", ex);
      throw new SQLException(ex.getMessage());
    }
    return _dataSource.getConnection();
  }
  
  /**
   * Returns a reference to the primary data source, initializing the pool if needed.
   */
  public static synchronized DataSource getDataSource() throws Exception {
    initializePool();
    return _dataSource;
  }
  
  /**
   * Returns statistics on pool use.
   */
  public static Map<String, Object> getPoolStatistics() throws Exception {
    return getPoolStatistics(_dataSource);
  }
  
  public static void reinitializePool(DataSource dataSource) throws Exception {
    // Matches by equals against the two known pools. Anything else is only logged.
    if (dataSource.equals(_dataSource)) reinitializePool();
    else if (dataSource.equals(_loggingDataSource)) reinitializeLoggingPool();
    else LOGGER.warn("tried to reinitialize unknown datasource");
  }  
  
  /**
   * Provides synchronized access to initialize pooling for the logging connection pool.
   */
  private static synchronized void initializeLoggingPool() throws Exception {
    if (_loggingDataSource != null) return;
    _loggingDataSource = PoolDataSourceFactory.getPoolDataSource();
    _loggingDataSource.setConnectionPoolName(LOGGING_ALIAS);
    initializePool(_loggingDataSource, Config.getConfig("database.logging"));
  }  
  
  /**
   * Provides synchronized access to initialize pooling for the logging connection pool.
   * This method additionally forces the config to be reloaded as well.
   */
  public static synchronized void reinitializeLoggingPool() throws Exception {
    Config.removeConfig("database.logging");
    initializePool(_loggingDataSource, Config.getConfig("database.logging"));
  } 
  
  /**
   * Returns a connection from the logging connection pool, initializing the pool if needed.
   * Initialization failures are rethrown as an SQLException carrying only the message.
   */
  public static Connection getLoggingConnection() throws SQLException {
    try {
      initializeLoggingPool();
    } catch (Exception ex) {
      LOGGER.error("About to throw SQLException without nested stack trace", ex);
      throw new SQLException(ex.getMessage());
    }
    return _loggingDataSource.getConnection();
  }
  
  /**
   * Returns a reference to the logging data source, initializing the pool if needed.
   */
  public static synchronized DataSource getLoggingDataSource() throws Exception {
    initializeLoggingPool();
    return _loggingDataSource;
  }
  
  /**
   * Returns statistics on logging pool use.
   */
  public static Map<String, Object> getLoggingPoolStatistics() throws Exception {
    return getPoolStatistics(_loggingDataSource);
  }
  
  /**
   * Synchronized DB pool initializer.
   * 
   * @param dataSource
   *          DataSource object to populate
   * @param config
   *          The Config object to load these settings from
   */
  private static synchronized void initializePool(PoolDataSource dataSource, Config config) throws Exception {
    Properties poolProperties = new Properties();
    
    loadFromFile(config, poolProperties);
  
    // Each file property is set as a bean property. Keys starting with "ds." are also passed on
    // without the prefix, cutting at the first dot: "ds.a.b" becomes "a.b".
    for (Map.Entry<Object, Object> entry : poolProperties.entrySet()) {
      String key = entry.getKey().toString();
      String value = entry.getValue().toString();
      BeanUtils.setProperty(dataSource, key, value);
      // forward any ds.* property to the underlying connection factory
      if (key.startsWith("ds.")) {
        String underlyingDataSourceKey = key.substring(key.indexOf(".") + 1);
        try {
          dataSource.setConnectionFactoryProperty(underlyingDataSourceKey, value);
        } catch (Exception e) {
          LOGGER.warn("failed to set underlying DataSource property [" + underlyingDataSourceKey + "] to [" + value + "]");
        }
      }
    }
    
    // pass the row prefetch setting on to the Oracle driver, when the file has one
    if (poolProperties.getProperty("defaultRowPrefetch") != null) {
      dataSource.setConnectionProperty("defaultRowPrefetch", poolProperties.getProperty("defaultRowPrefetch"));
    }
    
    // Credentials and URL come from the config, not the properties file. They are set after the
    // file properties, so they win.
    String dbUser = config.getValue("user");
    String dbPass = config.getValue("password");
    String dbUrl = config.getValue("url");
    dataSource.setURL(dbUrl);

    dataSource.setUser(dbUser);
    dataSource.setPassword(dbPass);
    
    // Reads back the URL just set, so the host comes from the configured URL.
    String onsConfig = deduceOnsConfig(dataSource.getURL());
    if (onsConfig != null && onsConfig.length() > 0) {
      BeanUtils.setProperty(dataSource, "ONSConfiguration", onsConfig);
    }

    // The manager is process-wide, so whichever pool initializes last decides JMX for both.
    boolean useJmx = Config.convertValueToBoolean(poolProperties.getProperty("useJmx", "false"), false);
    UniversalConnectionPoolManager ucpManager = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
    ucpManager.setJmxEnabled(useJmx);    
  }
  
  /**
   * Group 1 is the host: the text after "@" and an optional "//", up to the first ":" or "/".
   * "jdbc:oracle:thin:@//dbhost:1521/svc" yields "dbhost".
   */
  private static final Pattern ORACLE_URL_PATTERN = 
    Pattern.compile("jdbc:oracle:(?:thin|ocr):@(?://)?(.*?)(:|/)"); 
  
  /**
   * Produces the contents to be put inside of `onsConfig` given the database connection URL
   * 
   * Resolves all IPv4 addresses of the database host and joins them with :6200. If there is only 1
   * address, then the method returns null.
   */
  private static String deduceOnsConfig(String jdbcUrl) {
    Matcher urlMatcher = ORACLE_URL_PATTERN.matcher(jdbcUrl);
    if (!urlMatcher.find()) return null;

    String databaseHost = urlMatcher.group(1);
    
    try {
      InetAddress[] addresses = InetAddress.getAllByName(databaseHost);
      // A host with one address gets no ONS configuration.
      if (addresses == null || addresses.length <= 1) return null;

      StringBuilder onsConfig = new StringBuilder();
      
      // only IPv4 addresses are used as ONS nodes
      onsConfig.append("nodes=");
      for (InetAddress onsHost : addresses)
        if (onsHost instanceof Inet4Address) onsConfig.append(onsHost.getHostAddress()).append(":6200,");
      
      onsConfig.deleteCharAt(onsConfig.length() - 1);
      return onsConfig.toString();
    } catch (UnknownHostException err) {
      LOGGER.error("got an unknownhostexception trying to resolve db host name '" + databaseHost + "'", err);
      return null;
    }
    
  }
  
  /**
   * Loads pool properties from the propertiesFile named in the config,
   * if that file exists in the config directory.
   */
  private static void loadFromFile(Config config, Properties properties) {
    // propertiesFile is resolved inside the config directory.
    String filename = Config.getConfigDir() + File.separator + config.getValue("propertiesFile");
    
    // A missing file leaves the properties empty, and only config-supplied settings are applied.
    if (!(new File(filename)).exists()) return;
    
    try {
      InputStream input = new FileInputStream(filename);
      try {
        properties.load(input);
      } finally {
        IOUtil.close(input);
      }
    } catch (IOException e) {
      if (LOGGER.isInfoEnabled())
        LOGGER.info("Couldn't load database properties from file \"" + filename + "\"; using defaults", e);    
    }
    
  }

  /** Returns the statistics for the given datasource.
   * @param dataSource
   *          The data source to check
   * @return pool statistics in map format
   */
  public static Map<String, Object> getPoolStatistics(PoolDataSource dataSource) throws Exception {
    // A pool never initialized yields an empty map rather than an error.
    if (dataSource == null) return Collections.emptyMap();
    Map<String, Object> statisticsMap = new TreeMap<String, Object>();
    OracleJDBCConnectionPoolStatistics statistics = (OracleJDBCConnectionPoolStatistics) dataSource.getStatistics();
    // Copies every readable statistics property. The TreeMap keeps keys sorted, and callers get a
    // read-only view.
    for (Map.Entry<String, String> entry : BeanUtils.describe(statistics).entrySet()) {
      statisticsMap.put(entry.getKey(), entry.getValue());
    }
    return Collections.unmodifiableMap(statisticsMap);
  }
  
  private DBConnectionManager() { }

  /**
   * Main function provided just for testing.
   */
  public static void main(String[] args) throws Exception {
    getConnection().close();
  }
}
