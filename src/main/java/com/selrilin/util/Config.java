package com.selrilin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Config provides access to file-based configuration;
 * file configuration is stored in files with extension .cf
 * (modeled on unix conf files), one per module;
 * suggested (and default) location of the files is /prod/web/config
 * (most likely replaced with a symlink).
 */
public class Config {
  /** modules that are always read from files, even when db config is enabled */
  protected static final Set<String> bootstrapModules = new HashSet<String>(Arrays.asList(new String[]{"database"}));

  /** my logger */
  protected static final Logger LOGGER = Logger.getLogger(Config.class);

  /** default main directory when the maindir system property is not set */
  protected static final String MAINDIR = "/prod/web";

  /** suggested location of config files */
  protected static String DEFAULT_CONFIG_DIR = getMaindir() + "/config";

  private static long LOG4J_LAST_MODIFIED = 0;
  private static final Timer LOG4J_RELOADER_TIMER = new Timer("log4j-reloader-timer", true);

  static {
    if (System.getProperty("log4j.configuration") != null) {
      // This is a daemon timer whose first check runs at once, then every 5000 ms. It reconfigures
      // log4j only when the file's timestamp is newer than the last load.
      LOG4J_RELOADER_TIMER.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          try {

            // The property must be a URL such as file:/path. A bare path throws, which cancels
            // this timer for good. The property is reread on every tick.
            URL url = new URL(System.getProperty("log4j.configuration"));
            File log4jConfigurationFile = new File(url.getFile());
            // A missing file reports lastModified 0, which never passes the check below, so no
            // reload happens.
            if (!log4jConfigurationFile.exists()) {
              LOGGER.info("log4j configuration file '" + url + "' doesn't exist. Skipping reload.");
            }

            long lastModified = log4jConfigurationFile.lastModified();

            if (lastModified > LOG4J_LAST_MODIFIED) {
              LOGGER.info("log4j configuration file '" + url + "' changed. Reloading.");
              PropertyConfigurator.configure(url);
              LOG4J_LAST_MODIFIED = lastModified;
            }
          }
          catch(Exception e) { 
            LOGGER.error("failed to get log4j.configuration configuration url. Not going to try anymore.", e);
            LOG4J_RELOADER_TIMER.cancel();
          }
        }
      }, 0, 5000);
    }

    // This reports the maindir-based directory even when maindir is unset and the setConfigDir
    // value will be used instead.
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Will get configuration from " + DEFAULT_CONFIG_DIR);
    }
  }

  /** the config directory;
   * set manually if maindir system property is not set ("config") */
  protected static String configDir;

   /*** retrieve config for module **/
  public static synchronized Config getConfig(String module) {

    // Both this path and DbConfig.getConfig use the same CONFIGS cache. Whichever loader caches a
    // module first keeps serving it until it is removed, even if use_dbconfig changes. Modules in
    // bootstrapModules are always read from files.
    if (getUseDbConfig() && !bootstrapModules.contains(module)) {
      return DbConfig.getConfig(module);
    }

    if (Config.getConfigDir() == null) {
      throw new RuntimeException("Configuration directory not set. Either " +
          "the system property 'maindir' should be set or the directory must be " +
          "set explicitly using Config.setConfigDir(configDir)");
    }

    Config config = CONFIGS.get(module);
    if (config == null) {
      config = new Config(module);
      CONFIGS.put(module, config);
    }
    return config;
  }

  /** removes config for specified module
   * @return true if a configuration was actually removed */
  public static synchronized boolean removeConfig(String module) {
    return (CONFIGS.remove(module) != null);  
  }

  /** returns a read-only view of the cached configs */
  public static synchronized Collection<Config> getAllConfigs() { 
    return Collections.unmodifiableCollection(CONFIGS.values());
  }

  /** clears all configs from cache, forcing reload on next request */
  public static synchronized void removeAllConfigs() { 
    // Config objects already handed out keep their old values; only later getConfig calls reread.
    CONFIGS.clear();
  }
  
  /**
   * @return the maindir system property or /prod/web if it wasn't set
   */
  public static String getMaindir() {
    return StringUtils.defaultIfEmpty(System.getProperty("maindir"), MAINDIR);
  }

  /**
   * Sets the directory where configuration files are located.
   * @param configDir the directory to use.
   */
  public static void setConfigDir(String configDir) {
    Config.configDir = configDir;
  }

  /**
   * Gets the directory where we will look for configuration files.
   * @return the directory that will be used to look for configuration files.
   */
  public static String getConfigDir() {
    // DEFAULT_CONFIG_DIR was fixed when the class loaded, so a later change to the maindir value
    // is not seen here. Whenever maindir is set, setConfigDir has no effect.
    if (System.getProperty("maindir") != null) {
      return DEFAULT_CONFIG_DIR;
    } else {
      return configDir;
    }
  }

  /**
   * return if we should use debug mode and display certain non-production info
   * this should not be used in production to do anything other than display messages
   */
  public static boolean inDebugMode() {
    Config myConfig = Config.getConfig("debug");
    // Because this goes through getValueAsBoolean, only "true" enables debug mode.
    boolean inDebugMode = myConfig.getValueAsBoolean("debugflag", false);

    return(inDebugMode);
  }

  /**
   * return the host of the webserver configured in file email.cf
   */
  public static String getWebSiteHost() {
    Config myConfig = Config.getConfig("email");
    String webSiteHost = myConfig.getValue("websitehost");

    return(webSiteHost);
  }

  /**
   * return the current environment (stage, development or production) configured in runtime.cf,
   * falling back to debug.cf
   */
  public static String getEnvironment() {
    // An empty value counts as unset at each step, so a bare "environment=" line falls through to
    // the next source.
    String retVal = getConfig("runtime").getValue("environment");

    // If not set in runtime, look in debug.
    if (StringUtils.isEmpty(retVal))
      retVal = getConfig("debug").getValue("environment");

    // If still not set, build from old production and development flags.
    if (StringUtils.isEmpty(retVal))
    {
      String prod = getConfig("debug").getValue("production");
      String dev = getConfig("debug").getValue("development");
      // The flags must be exactly "true", so "TRUE" or "1" fall through. With neither flag set the
      // result is "stage".
      if (StringUtils.equals(prod, "true"))
        retVal = "production";
      else if (StringUtils.equals(dev, "true"))
        retVal = "development";
      else
        retVal = "stage";
    }
    return retVal;
  }

  /**
   * return the host of the webserver configured in file email.cf, prefixed with the secure scheme
   */
  public static String getSecureWebSiteHost() {
    String secureWebSiteHost = "https://" + Config.getWebSiteHost();
    return(secureWebSiteHost);
  }

  /** read the use_dbconfig system property to decide between db config and file based config
   * @return false if the property is not set or is not a true value
   */
 public static boolean getUseDbConfig() {
    // check system property
    String useDbConfig = System.getProperty("use_dbconfig", "false");
    // use default if empty
    if (StringUtils.isEmpty(useDbConfig)) { 
      useDbConfig = "false";
    }
    // value is valid at this point; use to convert to boolean
    return convertValueToBoolean(useDbConfig, false);
  }

 /** 
  * determine a boolean value from a number like 1 or 0
  * and support true/false/yes/no/on/off values 
  */
  public static boolean convertValueToBoolean(String s,
                                              boolean defaultValue) {
    boolean retVal = defaultValue;
    // Digit strings become an int where nonzero means true, so "0" gives false and "2" gives true.
    // Digits beyond int range throw NumberFormatException.
    if (NumberUtils.isDigits(s)) {
      retVal = BooleanUtils.toBoolean(NumberUtils.createInteger(s));
    }
    else {
      // not a number so check for other boolean types on, off, true, false, yes, no
      Boolean b = BooleanUtils.toBooleanObject(s);
      // toBooleanObject gives null for null, empty or unrecognized text such as "maybe", which
      // keeps the default.
      if (b != null) { 
        retVal = b;
      }
    }
    return retVal;
  }

  /**
   * This is initialized after the static block above, so that block must not call getConfig.
   */
  protected static final Map<String, Config> CONFIGS = new HashMap<String, Config>();

  /** name of module */
  protected String _module;

  /** mappings of values */
  protected Map<String,String> _properties = new HashMap<String,String>();

  /** internal */
  protected Config() { 
    // stub for internal subclasses
  }

  /** read specified config module */
  public Config(String module) {
    // start having no values
    _module = module;

    // stop when no file
    String path = getConfigDir() + "/" + module + ".cf";

    // A missing file is not an error: the module stays empty and every getter returns its default.
    File file = new File(path);
    if (!file.exists()) {
      LOGGER.warn("Couldn't find config file " + path + "; " +
                   "this config module will have no values");
      return;
    }

    try {
      InputStream stream = new FileInputStream(path);
      try {
        Properties prop = new Properties();
        prop.load(stream);
        for(Map.Entry<Object,Object> entry : prop.entrySet()) {
          // Properties.load only produces String keys and values, so these casts hold. A key
          // repeated in the file keeps its last value.
          _properties.put((String)entry.getKey(), (String)entry.getValue());
        }
      }
      finally {
        IOUtil.close(stream);
      }
    }
    catch(IOException e) { // prop.load, log and give up
      // A failed load leaves the module empty, not partly filled, because values are copied only
      // after load completes.
      LOGGER.warn("Couldn't load config file " + path + "; " +
                  "this config module will have no values", e);
      // keep going
    }
  }

  /**
   * @return get the module name
   */
  public String getModuleName() {
    return(_module);
  }

  /**
   * @return the key/value pairs as a map
   */
  public Map<String, String> getAll() {
    // This returns the backing map itself, so changes made through it alter the cached module for
    // every caller. getValues gives a read-only view.
    return(_properties);
  }

  /**
   * @param key the config value to get
   * @return the value from the config module
   * or null if not found
   */
  public String getValue(String key) {
    return(_properties.get(key));
  }

  /**
   * @param key the config value to get
   * @return the value from the config module or default if it is null
   */
  public String getValue(String key, String defaultValue) {
    // Only an absent key returns the default. A key present with an empty value returns "".
    String value = _properties.get(key);
    if (value == null) { 
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Config module " + _module + " value " + key + " not defined; " +
                    "returning default value " + defaultValue);
      }
      return(defaultValue);
    }
    return(value);
  }

  /**
  * get config value as integer. if not definted or not valid number, return the default value
  */
  public int getValueAsInt(String key, int defaultValue) {
    String value = _properties.get(key);
    if (value == null) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Config module " + _module + " value " + key + " not defined; "
          + "returning default value " + defaultValue);
      }
      return defaultValue;
    }
    try {
      // Trailing spaces or decimals like "5.0" make the value unparsable, so the default is
      // returned.
      return Integer.parseInt(value);
    }
    catch(NumberFormatException ex) {
      LOGGER.warn("Config module " + _module + " value " + key +
                  " is not properly formatted as integer; " +
                  "returning default value " + defaultValue);
      return defaultValue;
    }
  }

  
  /**
   * get config value as long. if not definted or not valid number, return the default value
   */
  public long getValueAsLong(String key, long defaultValue) {
    String value = _properties.get(key);
    if (value == null) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Config module " + _module + " value " + key + " not defined; "
          + "returning default value " + defaultValue);
      }
      return defaultValue;
    }
    try {
      return Long.parseLong(value);
    }
    catch(NumberFormatException ex) {
      LOGGER.warn("Config module " + _module + " value " + key +
                  " is not properly formatted as integer; " +
                  "returning default value " + defaultValue);
      return defaultValue;
    }
  }
  
  /** get config value as float.  if not definted or not valid number, return the default value
   */

  public float getValueAsFloat(String key, float defaultValue) {
    String value = _properties.get(key);
    if (value == null) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Config module " + _module + " value " + key + " not defined; "
          + "returning default value " + defaultValue);
      }
      return defaultValue;
    }
    try {
      return Float.parseFloat(value);
    }
    catch(NumberFormatException ex) {
      LOGGER.warn("Config module " + _module + " value " + key +
                  " is not properly formatted as float; " +
                  "returning default value " + defaultValue);
      return defaultValue;
    }
  }

  /**
  * get config value as double.  if not definted or not valid number, return the default value
  */
  public double getValueAsDouble(String key, double defaultValue) {
    String value = _properties.get(key);
    if (value == null) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Config module " + _module + " value " + key + " not defined; "
          + "returning default value " + defaultValue);
      }
      return defaultValue;
    }
    try {
      return Double.parseDouble(value);
    }
    catch(NumberFormatException ex) {
      LOGGER.warn("Config module " + _module + " value " + key +
                  " is not properly formatted as double; " +
                  "returning default value " + defaultValue);
      return defaultValue;
    }
  }
  
  /**
  * get config value as booolean.   If not defined,  return the default
  */
  public boolean getValueAsBoolean(String key, boolean defaultValue) {
    boolean retVal = defaultValue;
    String value = _properties.get(key);
    if (value == null) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Config module " + _module + " value " + key + " not defined; "
          + "returning default value " + defaultValue);
      }
      return defaultValue;
    }
    // Only "true", in any case, reads as true. "1", "yes" or "on" read as false, unlike in
    // convertValueToBoolean.
    retVal = Boolean.parseBoolean(value);
    return retVal;
  }

  /** read-only map of values, preferred, but historical config always has had getValues */
  public Map<String,String> getValues() {
    return Collections.unmodifiableMap(_properties);
  }


}
