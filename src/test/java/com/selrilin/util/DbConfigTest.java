/*
 * Checks that with use_dbconfig set, Config.getConfig returns a DbConfig reading the config table,
 * where rows for the current environment override "all" rows. It also checks that Config.getAll
 * exposes a live map feeding getSecureWebSiteHost, and that ConfigPropertiesExtractor keys each
 * value by module name.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.selrilin.util.db.DbTestSupport;

public class DbConfigTest {

  @Test
  public void environmentRowsOverrideAllRows() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    db.update("delete from config where module = 'dbtest'");
    // "color" has both a stage row and an all row, so stage wins with blue; "size" has no stage
    // row, so the all value 3 applies rather than production's 9.
    db.update("insert into config values ('dbtest', 'stage', 'color', 'blue'), ('dbtest', 'all', 'color', 'red'),"
        + " ('dbtest', 'all', 'size', '3'), ('dbtest', 'production', 'size', '9')");
    // These properties choose DbConfig and the environment; clearing them and removing the cached
    // "dbtest" config in finally keeps later getConfig calls unaffected.
    System.setProperty("use_dbconfig", "true");
    System.setProperty("environment", "stage");
    try {
      Config config = Config.getConfig("dbtest");
      assertTrue(config instanceof DbConfig);
      assertEquals("blue", config.getValue("color"));
      assertEquals(3, config.getValueAsInt("size", 0));
      // With use_dbconfig on, the "database" module must still report "postgres" as its user.
      assertEquals("postgres", Config.getConfig("database").getValue("user"));
    } finally {
      System.clearProperty("use_dbconfig");
      System.clearProperty("environment");
      Config.removeConfig("dbtest");
    }
  }

  @Test
  public void secureSiteHostUsesTheSecureScheme() {
    // getAll returns the live settings map, so a put changes what getSecureWebSiteHost sees; the
    // host gets an https scheme.
    Config.getConfig("email").getAll().put("websitehost", "www.example.org");
    try {
      assertEquals("https://www.example.org", Config.getSecureWebSiteHost());
    } finally {
      Config.removeConfig("email");
    }
  }

  @Test
  public void extractorPrefixesEveryValueWithItsModule() throws Exception {
    Map<String, String> props = new ConfigPropertiesExtractor().getProperties();
    // Keys are module name, a dot, then the setting name, as "database.logging.user" shows.
    assertEquals("com.selrilin.locator.ServiceRegistryImpl", props.get("servicelocator.registry"));
    assertEquals("postgres", props.get("database.logging.user"));
  }
}
