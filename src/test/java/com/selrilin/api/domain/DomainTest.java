/*
 * Exercises validation and derived values across the domain types. It covers enum lookups by
 * suffix, code and URI; Partner name rules, authorization checks, host maps per environment and
 * config-backed platform values; subnet prefix matching; stop-list field combinations; Usage
 * argument checks and copying; NavUsage filling; TermOverride rules; and ClearGifUsage timestamps.
 * The rejects helper passes only when the lambda throws IllegalArgumentException. Any other
 * exception propagates and fails the test.
 */
package com.selrilin.api.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import com.selrilin.contentbuckets.ContentType;
import com.selrilin.searcher.PartnerContentSpec;

public class DomainTest {

  private static final UUID ID = UUID.fromString("1b4e28ba-2fa1-11d2-883f-0016d3cca427");

  private static void rejects(Runnable run) {
    try {
      run.run();
      // fail throws AssertionError, which the catch below does not take, so a lambda that returns
      // normally fails the test.
      fail("expected IllegalArgumentException");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void serviceTypesFromSuffixCodeAndUri() {
    assertEquals(ServiceType.ARTICLE_LIST, ServiceType.fromUriSuffix("article/list"));
    assertEquals(ServiceType.NEWS_CONTENT, ServiceType.fromDatabaseCode("nwcon"));
    // Every constant must come back from its own database code, which also proves that no two
    // constants share a code.
    for (ServiceType type : ServiceType.values()) {
      assertEquals(type, ServiceType.fromDatabaseCode(type.getDatabaseCode()));
    }
    // Both a /v2 prefix and a bare /service path resolve, provided a version segment follows
    // service/. A path without a version segment is rejected.
    assertEquals(ServiceType.ARTICLE_LIST, ServiceType.fromURI("/v2/service/1.0/article/list"));
    assertEquals(ServiceType.CONTENT_ADAM_IMAGE, ServiceType.fromURI("/service/2.13/content/adam/image"));
    rejects(() -> ServiceType.fromUriSuffix("no/such"));
    rejects(() -> ServiceType.fromDatabaseCode(null));
    rejects(() -> ServiceType.fromURI("/v2/service/article/list"));
    rejects(() -> ServiceType.fromURI(null));
  }

  @Test
  public void partnerNamesAndAuthorizations() {
    // Names containing a space, empty names and a null UUID are rejected. The next partner shows
    // that letters, digits, dot, hyphen, at sign and underscore are accepted.
    rejects(() -> new Partner(1, ID, "bad name"));
    rejects(() -> new Partner(1, ID, ""));
    rejects(() -> new Partner(1, null, "x"));
    Partner p = new Partner(7, ID, "web.md-1@x_y");
    assertEquals("Partner(7," + ID + ",web.md-1@x_y)", p.toString());
    // Equality rests on the numeric id alone, so a different UUID and name still compare equal.
    assertEquals(p, new Partner(7, UUID.randomUUID(), "other"));

    p.authorize(ServiceType.TERM);
    p.authorize(ContentType.HEALTH_MAP);
    p.authorize(new Subnet("192.168.16.0", 20));
    assertEquals("192.168.16.0", new Subnet("192.168.16.0", 20).getPrefix());
    p.authorize(new PartnerContentSpec("acme", "a", "b"));
    assertTrue(p.isAuthorizedFor(ServiceType.TERM));
    assertFalse(p.isAuthorizedFor(ServiceType.LINK));
    assertTrue(p.isAuthorizedFor(ContentType.HEALTH_MAP));
    assertFalse(p.isAuthorizedFor(ContentType.TERM));
    assertTrue(p.isAuthorizedFor("192.168.31.255"));
    assertFalse(p.isAuthorizedFor("192.168.32.1"));
    // A spec built from the same name and a list of the same values matches the authorized one. A
    // spec built with the true flag does not.
    assertTrue(p.isAuthorizedFor(new PartnerContentSpec("acme", java.util.Arrays.asList("a", "b"))));
    assertFalse(p.isAuthorizedFor(new PartnerContentSpec("acme", true, "a", "b")));
  }

  @Test
  public void partnerHostsPerEnvironment() {
    Partner p = new Partner(3, ID, "hosts");
    Map<String, Map<String, String>> hosts = new HashMap<String, Map<String, String>>();
    Map<String, String> prod = new HashMap<String, String>();
    prod.put("default", "www.acme.example");
    prod.put("article", "http://articles.acme.example");
    hosts.put("production", prod);
    // The dev map's only host is a single space, which lets the assertions below tell whether a
    // value is returned untouched or replaced.
    hosts.put("dev", Collections.singletonMap("default", " "));
    p.setUriHostMap(hosts);
    assertEquals("http://articles.acme.example", p.getHost("production", "article"));
    assertNull(p.getHost("production", null));
    // Asking for development reads the map stored under dev, as the returned single space shows.
    // In production, a null kind gives null even though a default key exists.
    assertEquals(" ", p.getHost("development", null));
    assertNull(p.getHostMap("stage"));
    assertEquals("http://www.acme.example", p.getHttpHostPrefix("production", "fallback"));
    assertEquals("http://fallback", p.getHttpHostPrefix("development", "fallback"));
    // An unknown environment with a null last argument yields null, not a prefixed string.
    assertNull(p.getHttpHostPrefix("stage", "none", null));
  }

  @Test
  public void partnerPlatformValuesComeFromConfig() {
    Partner platform = new Partner(4, ID, "examplepartner");
    // Platform status and the values below are read from configuration under the partner name. A
    // missing key or a partner absent from it yields null for the name, -1 for an int and 0 for a
    // float.
    assertTrue(platform.isPlatformPartner());
    assertEquals("Example Partner", platform.getPartnerFriendlyName());
    assertEquals("Health", platform.getPartnerBreadcrumbTitle());
    assertEquals("/health", platform.getPartnerBreadcrumbUrl());
    assertEquals(8, platform.getPartnerPlatformIntValue("examplepartner", "max_links"));
    assertEquals(-1, platform.getPartnerPlatformIntValue("examplepartner", "no_such_key"));
    assertEquals(0.5f, platform.getPartnerPlatformFloatValue("examplepartner", "min_score"), 0f);

    Partner plain = new Partner(5, ID, "plain");
    assertFalse(plain.isPlatformPartner());
    assertNull(plain.getPartnerFriendlyName());
    assertEquals(-1, plain.getPartnerPlatformIntValue("plain", "max_links"));
    assertEquals(0f, plain.getPartnerPlatformFloatValue("plain", "min_score"), 0f);
  }

  @Test
  public void subnetsMatchLeadingBits() {
    // A /0 mask compares no bits, so every address matches.
    assertTrue(new Subnet("0.0.0.0", 0).matches("255.1.2.3"));
    assertTrue(new Subnet("10.0.0.0", 8).matches("10.200.1.1"));
    assertFalse(new Subnet("10.0.0.0", 8).matches("11.0.0.0"));
    assertTrue(new Subnet("172.16.0.0", 16).matches("172.16.255.255"));
    assertFalse(new Subnet("172.16.0.0", 16).matches("172.17.0.0"));
    // 240 is 11110000, so the top four bits of the third octet must be 1111. 255 is 11111111 and
    // matches, while 224 is 11100000 and does not.
    assertTrue(new Subnet("200.129.240.0", 20).matches("200.129.255.7"));
    assertFalse(new Subnet("200.129.240.0", 20).matches("200.129.224.7"));
    // A /32 compares every bit, so only the identical address matches.
    assertTrue(new Subnet("255.128.200.254", 32).matches("255.128.200.254"));
    assertFalse(new Subnet("255.128.200.254", 32).matches("255.128.200.255"));
    // An octet over 255, fewer than four octets and a prefix length over 32 are each rejected.
    rejects(() -> new Subnet("10.0.0.256", 8));
    rejects(() -> new Subnet("10.0.0", 8));
    rejects(() -> new Subnet("10.0.0.0", 33));
    assertEquals(new Subnet("10.0.0.0", 8), new Subnet("10.0.0.0", 8));
  }

  @Test
  public void stopListEntryCombinations() {
    // 65 characters, long enough to be rejected both as the stop word and as the fifth argument.
    String longText = org.apache.commons.lang3.StringUtils.repeat("x", 65);
    // Accepted forms are a set of content types alone, a single non-article type, a health map
    // with path and fifth argument, and an article type with all three trailing fields.
    new StopListEntry("flu", EnumSet.of(ContentType.TERM), null, null, null, null);
    new StopListEntry("flu", null, ContentType.TERM, null, null, null);
    new StopListEntry("flu", null, ContentType.HEALTH_MAP, "/map", "Map", null);
    StopListEntry article = new StopListEntry("flu", null, ContentType.CONTENT_ADAM, "/a", "A", "About flu");
    // Equal entries must give equal hash codes, and the last argument takes part in equality.
    assertEquals(article, new StopListEntry("flu", null, ContentType.CONTENT_ADAM, "/a", "A", "About flu"));
    assertEquals(article.hashCode(), new StopListEntry("flu", null, ContentType.CONTENT_ADAM, "/a", "A", "About flu").hashCode());
    assertNotEquals(article, new StopListEntry("flu", null, ContentType.CONTENT_ADAM, "/a", "A", "Other"));
    // Rejected forms are TERM with a path but no fifth argument, a set and a single type together,
    // an over-long word or fifth argument, and a null word.
    rejects(() -> new StopListEntry("flu", null, ContentType.TERM, "/a", null, null));
    rejects(() -> new StopListEntry("flu", EnumSet.of(ContentType.TERM), ContentType.TERM, null, null, null));
    rejects(() -> new StopListEntry(longText, null, (ContentType) null, null, null, null));
    rejects(() -> new StopListEntry("flu", null, ContentType.HEALTH_MAP, "/map", longText, null));
    rejects(() -> new StopListEntry(null, null, (ContentType) null, null, null, null));
  }

  @Test
  public void usageChecksItsArguments() {
    Partner p = new Partner(1, ID, "p");
    Map<ContentType, Integer> counts = new HashMap<ContentType, Integer>();
    counts.put(ContentType.CONTENT_GALE, 3);
    counts.put(ContentType.TERM, 0);
    Usage usage = new Usage(ServiceType.TERM, p, "flu", Usage.Result.OK, true, counts);
    // The constructor keeps its own copy of the counts, so changing the map afterwards leaves the
    // stored TERM count at 0.
    counts.put(ContentType.TERM, 9);
    assertEquals(Integer.valueOf(3), usage.getContentTypeUsage().get(ContentType.CONTENT_GALE));
    assertEquals(Integer.valueOf(0), usage.getContentTypeUsage().get(ContentType.TERM));
    // An ERROR result with a null flag and no counts is accepted and gets an empty map. An OK
    // result needs a query and a non-null flag, a service type is always required, and a negative
    // count is rejected.
    assertTrue(new Usage(ServiceType.TERM, p, null, Usage.Result.ERROR, null).getContentTypeUsage().isEmpty());
    rejects(() -> new Usage(ServiceType.TERM, p, null, Usage.Result.OK, true));
    rejects(() -> new Usage(ServiceType.TERM, p, "q", Usage.Result.OK, null));
    rejects(() -> new Usage(null, p, "q", Usage.Result.OK, true));
    rejects(() -> new Usage(ServiceType.TERM, p, "q", Usage.Result.OK, true, Collections.singletonMap(ContentType.TERM, -1)));
    assertEquals("o", Usage.Result.OK.getDatabaseCode());
  }

  @Test
  public void navUsageFillsFromMapOrValues() {
    Timestamp now = new Timestamp(1000L);
    Map<String, Object> keys = new HashMap<String, Object>();
    keys.put("pageId", "42");
    keys.put("linkText", "Flu");
    keys.put("paramNum", "7");
    NavUsage nav = new NavUsage();
    // NavUsage here is a method, not a constructor: it fills an object that already exists,
    // reading the values by key and parsing the numeric strings.
    nav.NavUsage(now, keys);
    assertEquals(42, nav.getPageId());
    assertEquals("Flu", nav.getLinkText());
    assertEquals(Long.valueOf(7), nav.paramNum);
    assertEquals(now, nav.usageTime);

    NavUsage bad = new NavUsage();
    // A pageId that does not parse leaves the field at 0 instead of throwing.
    bad.NavUsage(now, Collections.<String, Object>singletonMap("pageId", "not a number"));
    assertEquals(0, bad.getPageId());

    NavUsage values = new NavUsage();
    // In the positional form the second argument becomes deltaTime, the third pagePartnerId and
    // the sixth the page URL.
    values.NavUsage(now, 5L, 28, "s1", "agent", "click", "/flu", "k", "grp", 3L, "p");
    assertEquals(28, values.getPagePartnerId());
    assertEquals("/flu", values.getPageUrl());
    assertEquals(Long.valueOf(5), values.deltaTime);
  }

  @Test
  public void termOverrideRules() {
    TermOverride byTerm = new TermOverride(1, "flu", 0, "health", "c1");
    // An override built from a term gets BLANK_IMUID as its id, and one built from an id gets an
    // empty term.
    assertEquals(TermOverride.BLANK_IMUID, byTerm.getImuId());
    assertEquals("", new TermOverride(2, 1234, 5, "health", "c2").getTerm());
    // Passing BLANK_IMUID or an empty term as the key is rejected, as is a negative third
    // argument, an empty fourth or a null fifth.
    rejects(() -> new TermOverride(3, TermOverride.BLANK_IMUID, 1, "health", "c"));
    rejects(() -> new TermOverride(3, "", 1, "health", "c"));
    rejects(() -> new TermOverride(3, "flu", -1, "health", "c"));
    rejects(() -> new TermOverride(3, "flu", 1, "", "c"));
    rejects(() -> new TermOverride(3, "flu", 1, "health", null));
  }

  @Test
  public void clearGifUsageIsStamped() {
    long before = System.currentTimeMillis();
    ClearGifUsage usage = new ClearGifUsage("acme", "cat", "payload", "flu");
    // The four-argument constructor stamps the current time, so the stamp must fall between
    // readings taken before and after it. The five-argument constructor keeps the timestamp it is
    // given.
    assertTrue(usage.getTimestamp().getTime() >= before && usage.getTimestamp().getTime() <= System.currentTimeMillis());
    assertEquals(new Timestamp(5L), new ClearGifUsage("a", "b", "c", "d", new Timestamp(5L)).getTimestamp());
  }
}
