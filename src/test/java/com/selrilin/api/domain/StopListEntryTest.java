/*
 * Checks how getContentTypeNames summarizes a set of content types. Every type gives all, an empty
 * set gives none, and the three article types together collapse to content.
 */
package com.selrilin.api.domain;

import static org.junit.Assert.assertEquals;

import java.util.EnumSet;

import org.junit.Test;

import com.selrilin.contentbuckets.ContentType;

public class StopListEntryTest {

  private static String names(EnumSet<ContentType> types) {
    return new StopListEntry("flu", types, null, null, null, null).getContentTypeNames();
  }

  @Test
  public void contentTypeNamesGroupArticlesUnderContent() {
    assertEquals("all", names(EnumSet.allOf(ContentType.class)));
    assertEquals("none", names(EnumSet.noneOf(ContentType.class)));
    assertEquals("content, term", names(EnumSet.of(ContentType.CONTENT_ADAM, ContentType.CONTENT_GALE,
        ContentType.CONTENT_YODO, ContentType.TERM)));
    // A lone article type is shown under its own name, not as content.
    assertEquals("gale", names(EnumSet.of(ContentType.CONTENT_GALE)));
  }
}
