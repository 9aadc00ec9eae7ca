/*
 * Seeds the service_type and partner_service_auth tables from every ServiceType database code,
 * then runs ServiceTypeChecker.main and checks its printed report. One code is left out of
 * service_type so it is reported as missing, and one authorization is removed so its code is
 * reported as unused. Output is captured from stdout and split into lines, and specific line
 * indexes are asserted.
 */
package com.selrilin.api.tool;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.selrilin.api.domain.ServiceType;
import com.selrilin.util.Stdout;
import com.selrilin.util.db.DbTestSupport;

public class ServiceTypeCheckerTest {

  @Test
  public void printsMissingAndUnusedCodes() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    // Clearing service_type first means only the seeded codes exist, so "nwlst" is the only code
    // that can be missing.
    db.update("delete from service_type");
    db.update("delete from partner_service_auth where partner_id = 990");
    // A TreeSet removes duplicate codes, so each code is inserted once and no duplicate-key insert
    // can fail.
    Set<String> codes = new TreeSet<String>();
    for (ServiceType type : ServiceType.values()) {
      codes.add(type.getDatabaseCode());
    }
    for (String code : codes) {
      // "nwlst" is still authorized for partner 990 below but has no service_type row, which makes
      // it the missing entry.
      if (!code.equals("nwlst")) {
        db.update("insert into service_type values (?)", code);
      }
      db.update("insert into partner_service_auth values (990, ?)", code);
    }
    // With no partner row for "vlst", that code exists in service_type but is unused by
    // partner_service_auth.
    db.update("delete from partner_service_auth where partner_id = 990 and service_type = 'vlst'");

    String printed;
    // The finally block removes partner 990's rows even if main throws, so later runs start from
    // the same state.
    try {
      printed = Stdout.capture(() -> ServiceTypeChecker.main(new String[0]));
    } finally {
      db.update("delete from partner_service_auth where partner_id = 990");
    }
    String[] lines = printed.split("\n");
    assertEquals("One or more entries missing from the service_type table.", lines[1]);
    assertEquals("nwlst", lines[2]);
    assertEquals("One or more service_type is not used from partner_service_auth table. Obsolete?", lines[3]);
    assertEquals("vlst", lines[4]);
    assertEquals("nwlst", lines[7]);
  }
}
