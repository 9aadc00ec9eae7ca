/*
 * Runs DBConnectionManager, JDBCUtil, the row mappers and ConnectionImpl against the database
 * reached through the configured pools, using DbTestSupport to create the schema and to seed rows.
 * Each test deletes its rows by a marker value before inserting them, so reruns start clean. Some
 * tests rebuild pools, and the settings test restores the system property and config rows in
 * finally so later tests get the normal logging pool.
 */
package com.selrilin.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialException;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.selrilin.util.Config;

public class DBConnectionManagerTest {

  @Test
  public void poolsHandOutWorkingConnections() throws Exception {
    Connection main = DBConnectionManager.getConnection();
    Connection logging = DBConnectionManager.getLoggingConnection();
    try {
      assertTrue(main.isValid(2));
      assertTrue(logging.isValid(2));
    } finally {
      // close takes several resources at once, and the finally returns both connections even if a
      // check fails.
      JDBCUtil.close(main, logging);
    }
    // The data source is created once and the same instance is returned on later calls.
    assertSame(DBConnectionManager.getDataSource(), DBConnectionManager.getDataSource());
    assertEquals(1, new JdbcTemplate(DBConnectionManager.getLoggingDataSource()).queryForInt("select 1"));

    Config before = Config.getConfig("database");
    DBConnectionManager.reinitializePool();
    // Rebuilding the pool reloads the 'database' config, so a new Config object is expected.
    assertNotSame(before, Config.getConfig("database"));
    assertEquals(1, new JdbcTemplate(DBConnectionManager.getDataSource()).queryForInt("select 1"));
  }

  @Test
  public void poolStartsFromSettingsWithoutAPropertiesFile() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    DBConnectionManager.getLoggingDataSource();
    db.update("delete from config where module = 'database.logging'");
    // The logging pool's settings go into the config table with the name of a properties file that
    // is not present, so the pool must start from these rows alone.
    db.update("insert into config values ('database.logging', 'all', 'url', 'jdbc:postgresql://127.0.0.1:5432/test'),"
        + " ('database.logging', 'all', 'user', 'postgres'), ('database.logging', 'all', 'propertiesFile', 'none.properties')");
    // This property makes the rebuild read the config table; it is cleared in finally because it
    // is global to the JVM.
    System.setProperty("use_dbconfig", "true");
    try {
      DBConnectionManager.reinitializeLoggingPool();
      assertEquals(1, new JdbcTemplate(DBConnectionManager.getLoggingDataSource()).queryForInt("select 1"));
    } finally {
      System.clearProperty("use_dbconfig");
      db.update("delete from config where module = 'database.logging'");
      // Rebuilding again after the rows are deleted restores the normal logging pool for later
      // tests.
      DBConnectionManager.reinitializeLoggingPool();
    }
  }

  @Test
  public void jdbcUtilQueriesAndMapsRows() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    db.update("delete from content_category where cat_type = 'jdbcutil'");
    db.update("insert into content_category values (1, 'One', 'c1', 'jdbcutil'), (2, 'Two', 'c2', 'jdbcutil')");

    // Parameters bind in order to the placeholders; only ud_id 2 passes 'ud_id > 1'.
    List<Map<String, Object>> rows = JDBCUtil.queryForList(
        "select ud_id, cat_name from content_category where cat_type = ? and ud_id > ? order by ud_id",
        new Object[] {"jdbcutil", 1});
    assertEquals(1, rows.size());
    // Row maps can be read with either case of the column name.
    assertEquals("Two", rows.get(0).get("CAT_NAME"));
    assertEquals("Two", rows.get(0).get("cat_name"));

    String sql = "select ud_id, cat_name from content_category where cat_type = 'jdbcutil' order by ud_id";
    assertEquals(Arrays.asList(1, 2), db.query(sql, new GenericRowMapper<Integer>("ud_id")));
    // GenericRowMapper keeps the column's Integer values, while StringRowMapper turns them into
    // strings.
    assertEquals(Arrays.asList("1", "2"), db.query(sql, new StringRowMapper<String>("ud_id")));

    assertEquals("long text", JDBCUtil.getClobAsString(new SerialClob("long text".toCharArray())));
    // This clob's reader returns at most 4 characters per read, so the full text comes back only
    // if getClobAsString keeps reading to the end.
    SerialClob chunked = new SerialClob("read in short chunks".toCharArray()) {
      public Reader getCharacterStream() throws SerialException {
        return new FilterReader(super.getCharacterStream()) {
          public int read(char[] buf, int off, int len) throws IOException {
            return super.read(buf, off, Math.min(len, 4));
          }
        };
      }
    };
    assertEquals("read in short chunks", JDBCUtil.getClobAsString(chunked));
    assertNull(JDBCUtil.getClobAsString(null));
  }

  @Test
  public void helpersCommitRollBackAndClose() throws Exception {
    DbTestSupport.db().update("delete from url_param_substitution where name = 'jdbchelpers'");
    Connection conn = DBConnectionManager.getConnection();
    // Returns true when the setting was applied; for a null connection it returns false.
    assertTrue(JDBCUtil.setAutoCommit(conn, false));
    PreparedStatement ps = conn.prepareStatement("insert into url_param_substitution values ('jdbchelpers', ?, '')");
    ps.setString(1, "rolled back");
    ps.executeUpdate();
    // The rollback discards the first insert, so only the committed row is found below.
    JDBCUtil.rollbackConnection(conn);
    ps.setString(1, "committed");
    ps.executeUpdate();
    JDBCUtil.commitConnection(conn);
    ResultSet rs = conn.createStatement().executeQuery("select regex from url_param_substitution where name = 'jdbchelpers'");
    assertTrue(rs.next());
    // rowToMap's result is read with the upper-case key.
    assertEquals("committed", JDBCUtil.rowToMap(rs).get("REGEX"));
    JDBCUtil.setAutoCommit(conn, true);
    // close skips the string and the null and closes each JDBC resource it is given.
    JDBCUtil.close(conn, rs, ps, "not a resource", null);
    assertTrue(rs.isClosed());
    assertTrue(ps.isClosed());
    assertTrue(conn.isClosed());
    assertEquals(false, JDBCUtil.setAutoCommit(null, true));
  }

  @Test
  public void connectionImplClosesTheConnectionItWraps() throws Exception {
    Connection pooled = DBConnectionManager.getConnection();
    Connection tracked = new ConnectionImpl(pooled);
    ResultSet rs = tracked.createStatement().executeQuery("select 41 + 1");
    rs.next();
    assertEquals(42, rs.getInt(1));
    tracked.close();
    assertTrue(pooled.isClosed());
    // A second close must not throw.
    tracked.close();
  }
}
