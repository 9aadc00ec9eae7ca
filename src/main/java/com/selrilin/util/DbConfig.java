package com.selrilin.util;

import com.selrilin.util.db.JDBCUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class DbConfig extends Config {
  /** environment whose values are loaded */
  protected final String _environment;

  /**
   * This shares CONFIGS with Config.getConfig, so a module already cached by either loader is
   * returned as is.
   */
  public static synchronized Config getConfig(String module) {
    Config config = CONFIGS.get(module);
    if (config == null) {
      config = new DbConfig(module);
      CONFIGS.put(module, config);
    }
    return config;
  }

  public DbConfig(String module) {
    super();
    // start having no values
    _module = module;
    // This resolves to DbConfig.getEnvironment, which hides the Config version. Rows are therefore
    // picked by the environment system property, defaulting to production, not by runtime.cf.
    _environment = getEnvironment();

    SimpleJdbcTemplate template = JDBCUtil.getSimpleJdbcTemplate();

    List<Map<String, Object>> rows = template.queryForList("select key, value from config where module = ? and environment in(?, 'all') order by case when environment = 'all' then 0 else 1 end",
        new Object[] { _module, _environment });


    // because we select in order possibly including 'all', overwriting values
    // with the same key value means we get the most specific values
    if (rows.size() == 0) {
      LOGGER.warn("found no values for module " + module);
    }


    for(Map<String, Object> values : rows) {
      _properties.put(values.get("key").toString(), values.get("value").toString());
    }
  }

  /** return item environment of production, stage, or development **/
  public static String getEnvironment() {
    String defaultEnvironment = "production";
    String environment = System.getProperty("environment", "production");
    // An empty property also means production.
    if (StringUtils.isEmpty(environment)) {
      environment = defaultEnvironment;
    }
    return environment;
  }
}
