package com.selrilin.util.db;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import com.selrilin.util.Config;

/**
 * Creates the tables of config/schema.sql through the library's own pool, and runs statements
 * for the tests' rows.
 */
public class DbTestSupport {

  private static boolean loaded;

  public static synchronized JdbcTemplate db() throws Exception {
    JdbcTemplate template = new JdbcTemplate(DBConnectionManager.getDataSource());
    if (!loaded) {
      String schema = FileUtils.readFileToString(new File(Config.getConfigDir(), "schema.sql"), StandardCharsets.UTF_8);
      for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
        if (!statement.trim().isEmpty()) {
          template.execute(statement);
        }
      }
      loaded = true;
    }
    return template;
  }
}
