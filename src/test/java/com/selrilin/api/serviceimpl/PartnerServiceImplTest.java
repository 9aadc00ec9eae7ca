/*
 * Integration tests for the partner service against a test database. Setup empties the partner
 * tables and inserts rows, including an unknown service code, an unknown content type id, an
 * invalid address and an unparsable UUID, and the tests then check what the loaded partners hold.
 * Several tests set refresh_time so that every lookup reloads from the database, change rows, then
 * remove those rows and restore the setting in finally blocks, because later tests read the same
 * tables and setting.
 */
package com.selrilin.api.serviceimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.selrilin.api.domain.Partner;
import com.selrilin.api.domain.ServiceType;
import com.selrilin.api.service.PartnerService;
import com.selrilin.article.ArticleType;
import com.selrilin.contentbuckets.ContentType;
import com.selrilin.core.service.NotFoundException;
import com.selrilin.locator.ServiceLocator;
import com.selrilin.searcher.PartnerContentSpec;
import com.selrilin.util.Config;
import com.selrilin.util.DomainPrefix;
import com.selrilin.util.db.DbTestSupport;

public class PartnerServiceImplTest {

  private static final UUID ACME = UUID.fromString("1b4e28ba-2fa1-11d2-883f-0016d3cca427");
  private static final UUID OTHER = UUID.fromString("6fa459ea-ee8a-3ca4-894e-db77e160355e");

  @BeforeClass
  public static void insertRows() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    // Every table the service reads is emptied first, so the counts asserted below see only these
    // rows.
    for (String table : new String[] {"partner", "partner_path", "partner_service_auth", "partner_content_auth",
        "partner_subnet_auth", "partner_index_auth", "partner_site_auth", "partner_healthlink_auth",
        "partner_cm_crawler", "healthlink_partner_info", "healthlink_doctypes", "article_type"}) {
      db.update("delete from " + table);
    }
    db.update("insert into partner values (?, ?, ?, ?)", 901, ACME.toString(), "Acme", "1");
    db.update("insert into partner values (?, ?, ?, ?)", 902, OTHER.toString(), "other", "0");
    // Partner 903's UUID does not parse. The service is expected to skip this partner, which is
    // why getAllPartners reports two.
    db.update("insert into partner values (?, ?, ?, ?)", 903, "not-a-uuid", "broken", "1");
    db.update("insert into partner_path values (?, ?, ?, ?)", 901, "acme.example", "production", "article");
    db.update("insert into partner_path values (?, ?, ?, ?)", 901, "dev.acme.example", "dev", "article");
    db.update("insert into partner_service_auth values (?, ?)", 901, "arcon");
    // Each of the three authorization tables gets one valid row and one the service must drop: an
    // unknown service code, content type id 99, and an octet over 255. The counts of one asserted
    // below depend on those rows being dropped.
    db.update("insert into partner_service_auth values (?, ?)", 901, "nosuchcode");
    db.update("insert into partner_content_auth values (?, ?)", 901, 2);
    db.update("insert into partner_content_auth values (?, ?)", 901, 99);
    db.update("insert into partner_subnet_auth values (?, ?, ?)", 901, "10.1.0.0", 16);
    db.update("insert into partner_subnet_auth values (?, ?, ?)", 901, "300.1.0.0", 16);
    db.update("insert into partner_index_auth values (?, ?, ?, ?)", 901, "acme_idx", "/idx/acme", "Y");
    db.update("insert into partner_site_auth values (?, ?)", 901, "http://acme.example/");
    db.update("insert into article_type values (?, ?)", 1, "ADAM");
    db.update("insert into partner_healthlink_auth values (?, ?, ?)", 901, 1, 2);
    db.update("insert into partner_cm_crawler values (?, ?, ?)", 901, 4, 250);
    db.update("insert into healthlink_doctypes values (?, ?)", 7, "ACME_DOC");
    db.update("insert into healthlink_partner_info values (?, ?)", 901, 7);
  }

  @Test
  public void loadsPartnersWithTheirAuthorizations() throws Exception {
    PartnerService service = ServiceLocator.getService(PartnerService.class);
    assertTrue(service instanceof PartnerServiceImpl);

    Partner acme = service.getPartner(ACME);
    // Lookups by UUID, by name in a different case, by id and by path must all return the very
    // same object, not equal copies.
    assertSame(acme, service.getPartner("ACME"));
    assertSame(acme, service.getPartner(901));
    assertSame(acme, service.getPartnerByPath("dev.acme.example"));
    assertEquals(2, service.getAllPartners().size());

    assertEquals(1, acme.getAuthorizedServiceTypes().size());
    assertTrue(acme.isAuthorizedFor(ServiceType.ARTICLE_CONTENT));
    assertEquals(1, acme.getAuthorizedContentTypes().size());
    assertTrue(acme.isAuthorizedFor(ContentType.CONTENT_GALE));
    assertEquals(1, acme.getSubnetMasks().size());
    assertTrue(acme.isAuthorizedFor("10.1.200.3"));
    assertFalse(acme.isAuthorizedFor("10.2.0.1"));
    assertTrue(acme.isAuthorizedFor(new PartnerContentSpec("/idx/acme", true, "acme_idx")));
    assertEquals("http://acme.example/", acme.getUrlPrefix());
    assertEquals("dev.acme.example", acme.getHost("dev", "article"));
    // The ranked list is indexed by the healthlink row's third column, and its second column is
    // resolved through article_type, where id 1 is ADAM.
    assertEquals(ArticleType.ADAM, acme.getAuthorizedRankedHealthLinkTypes().get(2));
    assertEquals(4, acme.getCrawlerThreadCount());
    assertEquals(250, acme.getCrawlerFetchInterval());

    assertEquals("ACME_DOC", service.getDocType(acme));
    // A partner with no healthlink_partner_info row gets the DEFAULT doc type.
    assertEquals("DEFAULT", service.getDocType(service.getPartner(OTHER)));
  }

  @Test
  public void unknownPartnersAreNotFound() {
    PartnerService service = ServiceLocator.getService(PartnerService.class);
    try {
      // The partner named broken exists in the table but was skipped at load, so looking it up by
      // name fails as if the row were absent.
      service.getPartner("broken");
      fail("a partner with a bad uuid is skipped");
    } catch (NotFoundException expected) {
    }
    try {
      service.getPartnerByPath("nowhere.example");
      fail();
    } catch (NotFoundException expected) {
    }
  }

  /** Makes every lookup reload the partners, as one does once refresh_time has passed. */
  private static void reloadOnEveryCall(boolean on) {
    // The change goes into the map that Config returns, so it affects every later lookup until it
    // is put back. Each caller restores it in finally.
    Config.getConfig("partnerservice").getAll().put("refresh_time", on ? "-1" : "120000");
  }

  @Test
  public void reloadDropsADeletedPath() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    PartnerService service = ServiceLocator.getService(PartnerService.class);
    // The first lookup reloads and finds the new stage path. After the delete, the second lookup
    // reloads again and must no longer find it.
    db.update("insert into partner_path values (?, ?, ?, ?)", 901, "old.acme.example", "stage", "article");
    reloadOnEveryCall(true);
    try {
      assertEquals("Acme", service.getPartnerByPath("old.acme.example").getName());
      db.update("delete from partner_path where host_name = ?", "old.acme.example");
      service.getPartnerByPath("old.acme.example");
      fail("a deleted path is dropped on reload");
    } catch (NotFoundException expected) {
    } finally {
      // Repeated in finally so that a failed assertion cannot leave the row behind for later
      // tests.
      db.update("delete from partner_path where host_name = ?", "old.acme.example");
      reloadOnEveryCall(false);
    }
  }

  @Test
  public void rowsOfASkippedPartnerAreSkipped() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    // Adds a service row for the skipped partner 903. With reloading on, loading must still
    // succeed for the other partners instead of failing on a row whose partner is gone.
    db.update("insert into partner_service_auth values (?, ?)", 903, "arcon");
    reloadOnEveryCall(true);
    try {
      assertEquals("Acme", ServiceLocator.getService(PartnerService.class).getPartner(ACME).getName());
    } finally {
      db.update("delete from partner_service_auth where partner_id = ?", 903);
      reloadOnEveryCall(false);
    }
  }

  @Test
  public void fixedHostOverrideAppliesToTheFirstRowOfAnEnvironment() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    PartnerService service = ServiceLocator.getService(PartnerService.class);
    db.update("insert into partner values (?, ?, ?, ?)", 905, UUID.randomUUID().toString(), "yahoohealth", "1");
    db.update("insert into partner_path values (?, ?, ?, ?)", 905, "yh.example", "production", "article");
    reloadOnEveryCall(true);
    try {
      // For this partner name, the production host loaded from the first path row is expected to
      // be replaced by a fixed value rather than the stored yh.example.
      assertEquals("partner-prod.example", service.getPartner(905).getHost("production", "article"));
    } finally {
      db.update("delete from partner_path where partner_id = ?", 905);
      db.update("delete from partner where id = ?", 905);
      // One more lookup while reloading is still on drops partner 905 from the loaded data before
      // the setting is restored.
      service.getPartner(901);
      reloadOnEveryCall(false);
    }
  }

  @Test
  public void domainPrefixIsThePartnersSiteUrl() {
    // prefixDomain returns the partner's partner_site_auth URL, and an empty string for id 904,
    // which has no partner row.
    assertEquals("http://acme.example/", DomainPrefix.prefixDomain(901));
    assertEquals("", DomainPrefix.prefixDomain(904));
  }
}
