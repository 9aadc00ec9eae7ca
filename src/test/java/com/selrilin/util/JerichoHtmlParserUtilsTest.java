/*
 * Checks that getMetaValue reads only meta tags, matches the name regardless of case, joins a
 * content value broken over CRLF, LF and indented lines into single-spaced text, and returns null
 * when absent.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import au.id.jericho.lib.html.Source;

public class JerichoHtmlParserUtilsTest {

  @Test
  public void metaValueSpanningLinesIsJoined() {
    Source source = JerichoHtmlParserUtils.getSource("<html><head><input name=\"description\" value=\"x\">"
        + "<meta name=\"Description\" content=\"first line\r\nsecond\n   third\"></head></html>");
    assertEquals("first line second third", JerichoHtmlParserUtils.getMetaValue(source, "description"));
    assertNull(JerichoHtmlParserUtils.getMetaValue(source, "keywords"));
  }
}
