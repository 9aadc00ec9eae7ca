/*
 * Checks the string helpers that build site URLs: CfUrlUtils for section anchors, core paths and
 * URL-safe names, and UrlMunger.processURL, which maps a search document's content type, url,
 * cmsurl and source name to a site path. The url helper puts those four fields into a
 * SolrDocument, so each assertion reads as one input row and its expected path.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.solr.common.SolrDocument;
import org.junit.Test;

public class UrlStringsTest {

  @Test
  public void cfUrlHelpers() {
    // A '#' is added only when the section lacks one; false drops the anchor.
    assertEquals("/a#b", CfUrlUtils.getSectionUrl("/a", "b", true));
    assertEquals("/a#b", CfUrlUtils.getSectionUrl("/a", "#b", true));
    assertEquals("/a", CfUrlUtils.getSectionUrl("/a", "#b", false));
    // Scheme, host, query and fragment are removed and a trailing numeric page segment is cut,
    // while a word segment like 'cold' stays.
    assertEquals("/flu", CfUrlUtils.getCoreCfUrlPath("http://host.example/flu/3?x=1#top"));
    assertEquals("/flu/cold", CfUrlUtils.getCoreCfUrlPath("//host.example/flu/cold"));
    assertEquals("/flu", CfUrlUtils.getCoreCfUrlPath("/flu/2"));
    assertEquals("/flu", CfUrlUtils.getCoreCfUrlPath("https://host.example/flu/3"));
    // The name is lowercased and the apostrophe dropped; the slash with its spaces becomes one
    // hyphen unless true keeps slashes.
    assertEquals("flu-colds", CfUrlUtils.removeUnwantedChars("Flu / Cold's", false));
    assertEquals("flu/colds", CfUrlUtils.removeUnwantedChars("Flu/Cold's", true));
    // Entities are decoded, accents reduced to plain letters, and '&' dropped with the spaces
    // around it collapsing into a single hyphen.
    assertEquals("cafe-creme", CfUrlUtils.toCfName("Caf&eacute; &amp; Cr&#232;me", true));
    assertEquals("flu", CfUrlUtils.toCfName("Flu", true));
  }

  @Test
  public void cfUrlMainPrintsEachStep() throws Exception {
    String printed = Stdout.capture(() -> CfUrlUtils.main(new String[] {"Caf&eacute; &amp; Tea"}));
    // main prints each stage on its own line: numeric references, Unicode, ASCII, then a dashed
    // separator.
    assertTrue(printed.contains("Caf&#233; &#38; Tea\nCaf\u00e9 & Tea\nCafe & Tea\n"));
    assertTrue(printed.contains("Cafe & Tea\n-------\n"));
  }

  private static String url(String contentType, String url, Object cmsUrl, String source) {
    SolrDocument doc = new SolrDocument();
    doc.setField("contenttype", contentType);
    doc.setField("url", url);
    doc.setField("cmsurl", cmsUrl);
    doc.setField("sourcename", source);
    return UrlMunger.processURL(doc);
  }

  @Test
  public void mungerBuildsSitePaths() {
    // For the 'adam' source, a double underscore splits the url into path segments.
    assertEquals("/health/Behcets_Disease/Introduction", url("subpage", "Behcets_Disease__Introduction", null, "adam"));
    // Topic centers take cmsurl instead of url, with its first hyphen turned into a slash.
    assertEquals("/health/cold-and-flu", url("topic_center", "ignored", "health-cold-and-flu", "hlcms"));
    assertEquals("/health-news/flu-shots", url("newsarticles", "flu-shots", null, "hlcms"));
    // A url equal to the section name yields just the section path.
    assertEquals("/health-news", url("newsarticles", "health-news", null, "hlcms"));
    assertEquals("/health-recipes/soup", url("recipe", "/recipe/soup", null, "hlcms"));
    assertEquals("/health-slideshow/flu-facts", url("slideshow", "flu-facts", null, "hlcms"));
    assertEquals("/health-slideshow/flu", url("slideshow", "/slideshow/flu", null, "hlcms"));
    // A list-valued cmsurl contributes its first element.
    assertEquals("/health-blogs/Gluten-Free", url("expert_article", "x", new ArrayList<String>(Arrays.asList("Gluten-Free", "other")), "hlcms"));
    assertEquals("/video/5min-clip", url("video", "video/5min-clip", "dummy", "5min"));
    // An absolute video url passes through unchanged, and a document with no fields gives an empty
    // string.
    assertEquals("https://cdn.example/v/1", url("video", "https://cdn.example/v/1", null, "hlcms"));
    assertEquals("", url("video", null, null, null));
  }

  @Test
  public void mungerRewritesOnlyTheLeadingPrefix() {
    // Only the leading '/recipe/' or '/slideshow/' is rewritten, so the same word later in the
    // slug stays.
    assertEquals("/health-recipes/recipes-for-winter", url("recipe", "/recipe/recipes-for-winter", null, "hlcms"));
    assertEquals("/health-slideshow/slideshow-tips", url("slideshow", "/slideshow/slideshow-tips", null, "hlcms"));
  }
}
