/*
 * Checks that ExclusiveLockDao releases a named lock and ignores a name that was never held, and
 * that after a wait a lock whose expiry has passed is gone, leaving only the unexpired held lock.
 */
package com.selrilin.util.db;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ExclusiveLockDaoTest {

  @Test
  public void releasesLocksAndDropsExpiredOnes() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    db.update("delete from exclusive_lock");
    long now = System.currentTimeMillis();
    String insert = "insert into exclusive_lock values (?, 'host', ?, ?)";
    // 3600000 ms is one hour: 'held' and 'released' expire an hour from now, while 'expired'
    // started two hours ago and ran out an hour ago.
    db.update(insert, "held", new Timestamp(now), new Timestamp(now + 3600000));
    db.update(insert, "released", new Timestamp(now), new Timestamp(now + 3600000));
    db.update(insert, "expired", new Timestamp(now - 7200000), new Timestamp(now - 3600000));

    ExclusiveLockDao dao = new ExclusiveLockDao();
    dao.setDataSource(DBConnectionManager.getDataSource());
    dao.releaseLock("released");
    dao.releaseLock("never held");
    // The pause lets expired rows be dropped; the check then expects 'held' to be the only name
    // left.
    Thread.sleep(6500);
    assertEquals("held", db.queryForObject("select string_agg(lock_name, ',') from exclusive_lock", String.class));
  }
}
