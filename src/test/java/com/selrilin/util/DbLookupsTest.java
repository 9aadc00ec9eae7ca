/*
 * Seeds url_param_substitution and content_category rows, then checks UrlParamStripper's
 * per-partner pattern substitutions and ConceptCategories' lookups by type, id and code.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.selrilin.util.db.DbTestSupport;

public class DbLookupsTest {

  @Test
  public void stripsParamsByPartnerRows() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    db.update("delete from url_param_substitution");
    // For partner acme, "sid" parameters are removed and "lang=en" becomes "lang=fr".
    db.update("insert into url_param_substitution values ('acme', 'sid=[^&]*', ''), ('acme', 'lang=en', 'lang=fr')");
    UrlParamStripper stripper = new UrlParamStripper();
    // Polls up to 100 times at 50 ms, about five seconds, until the stripper gives a non-null
    // result for a plain URL before the real assertions run.
    for (int i = 0; i < 100 && stripper.stripParamsByPartner("http://x/", "acme") == null; i++) {
      Thread.sleep(50);
    }
    // The sid parameter disappears together with its separating "&", and lang is replaced.
    assertEquals("http://a.example/p?lang=fr&q=1",
        stripper.stripParamsByPartner("http://a.example/p?sid=123&lang=en&q=1", "acme"));
    assertEquals("/p?q=1", stripper.stripParamsByPartnerForPath("/p?q=1&sid=9", "acme"));
    // A partner with no rows gets the path back unchanged.
    assertEquals("/p?sid=9", stripper.stripParamsByPartnerForPath("/p?sid=9", "other"));
    // Input that cannot be read as a URL gives null.
    assertNull(stripper.stripParamsByPartner("not a url?sid=1", "acme"));
    // The pattern needs "sid=", so the bare "s" parameter is left as it is.
    assertEquals("http://news.example/list?s", stripper.stripParams("http://news.example/list?s", "sid=[^&]*", ""));
  }

  @Test
  public void conceptCategoriesAreLookedUpById() throws Exception {
    JdbcTemplate db = DbTestSupport.db();
    // Only rows whose type starts with "cc" are removed, so other categories stay intact.
    db.update("delete from content_category where cat_type like 'cc%'");
    db.update("insert into content_category values (11, 'Heart', 'heart', 'cc-organ'), (12, 'Lung', 'lung', 'cc-organ'),"
        + " (13, 'Flu', 'flu', 'cc-disease')");
    ConceptCategories categories = new ConceptCategories();
    List<ConceptCategories.CCEntry> organs = categories.getCategories("cc-organ");
    assertEquals(2, organs.size());
    // Entries come back in id order, so index 1 is Lung with code "lung".
    assertEquals("lung", organs.get(1).getCat_code());
    // Clearing the returned list must not affect later lookups, which still return two entries.
    organs.clear();
    assertEquals(2, categories.getCategories("cc-organ").size());
    assertEquals("Heart", categories.getCategoryInfo(11).getCat_name());
    assertEquals(Integer.valueOf(13), categories.getCatIdByName("flu"));
    // An unknown code gives null rather than an exception.
    assertNull(categories.getCatIdByName("nothing"));
  }
}
