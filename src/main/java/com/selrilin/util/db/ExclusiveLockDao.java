/*
 * Grants named exclusive locks by inserting rows into an exclusive_lock table, where a
 * duplicate-key error on insert means the name is already held. acquireLock runs a PL/SQL block
 * that reports 'Y' only when its insert succeeded. releaseLock deletes the row by name. A daemon
 * timer started by each instance deletes rows whose expiration has passed, so a lock that is never
 * released can be acquired again after it expires.
 */
package com.selrilin.util.db;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class ExclusiveLockDao extends JdbcDaoSupport {

  /**
   * 60 * 60 * 24 = 86,400 seconds.
   */
  public static final int DEFAULT_LOCK_EXPIRATION_SECONDS = 60 * 60 * 24;  // one day

  public ExclusiveLockDao() {
    // schedule to delete old locks periodically
    new Timer("ExclusiveLockDao-cleanup-timer", true).schedule(new TimerTask() {
      public void run() {
        // A failed run is logged, and the timer tries again at the next period.
        try {
          // Without the catch, an uncaught exception would end the Timer's thread and no later
          // cleanup would run.
          deleteOldLocks();
        } catch (RuntimeException e) {
          logger.warn("Could not delete old exclusive locks", e);
        }
      }
    }, 5* 1000, 10*60*1000);  // wakeup after 5 sec, then every 10 min
  }

  public boolean acquireLock(String lockName) {
    return acquireLock(lockName, DEFAULT_LOCK_EXPIRATION_SECONDS);
  }

  /**
   * @param expirationInSeconds   Lock acquisition will succeed after the previous one has expired
   */
  public boolean acquireLock(final String lockName, final int expirationInSeconds) {
    // A zero or negative value would make the expiration fall at or before the acquired time, so
    // the next cleanup could delete the lock almost at once.
    if (expirationInSeconds <= 0) {
      throw new IllegalArgumentException("Expiration cannot be <= 0");
    }
    // inserts the lock row and sets the out parameter to 'Y'; a duplicate lock name leaves it null
    String sql = "" +
        "BEGIN " +
        "BEGIN " +
        "INSERT INTO exclusive_lock (lock_name, host, acquired_time, expiration) " +
        "VALUES (?, ?, ?, ?); " +
        "? := 'Y'; " +
        "EXCEPTION WHEN DUP_VAL_ON_INDEX THEN " +
        "NULL; " +
        "END; " +
        "END;";
    
    String lockAcquired = getJdbcTemplate().execute(new CallableStatementCreator() {
      public CallableStatement createCallableStatement(Connection con) throws SQLException {
        // A single clock reading feeds both timestamps, so expiration minus acquired_time is
        // exactly the requested span.
        long now = new Date().getTime();
        CallableStatement cs = con.prepareCall(sql);
        cs.setString(1, lockName);
        cs.setString(2, getHost());
        cs.setTimestamp(3, new Timestamp(now));
        // The 1000L keeps the multiplication in long arithmetic; 86,400 seconds becomes 86,400,000
        // ms, and int math would overflow above about 2,147,483 seconds.
        cs.setTimestamp(4, new Timestamp(now + expirationInSeconds * 1000L));
        cs.registerOutParameter(5, Types.CHAR);
        return cs;
      }
    }, new CallableStatementCallback<String>() {
      public String doInCallableStatement(CallableStatement cs) throws SQLException, DataAccessException {
        cs.execute();
        return cs.getString(5);
      }
    });
    // A null out parameter, left by the duplicate branch, gives false; other database errors
    // propagate as DataAccessException from the template.
    return "Y".equals(lockAcquired);
  }

  public void releaseLock(String name) {
    // Deletes by name alone, whichever host acquired the lock.
    getJdbcTemplate().update("DELETE FROM exclusive_lock WHERE lock_name = ?", new Object[]{name});
  }

  private void deleteOldLocks() {
    Timestamp time = new Timestamp(new Date().getTime());
    if (logger.isDebugEnabled()) {
      logger.debug("Deleting exclusive locks older than [" + time.toString() + "]");
    }
    // Uses <=, so a row whose expiration equals the current time is also removed.
    getJdbcTemplate().update("DELETE FROM exclusive_lock WHERE expiration <= ?", new Object[]{ time });
  }

  /**
   * The host name is stored in the lock row; "unknown" is used when the local host cannot be
   * resolved.
   */
  public static String getHost() {
    String host;
    try {
      host = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      host = "unknown";
    }
    return host;
  }

}
