/*
 * Checks HtmlTag's rendering of tables, links and nested pages, including attribute parsing and
 * escaping, and HtmlAttributes' parsing of an attribute string.
 */
package com.selrilin.htmlgen;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class HtmlTagTest {

  @Test
  public void tableAndLinkCarryTheirAttributes() {
    // The attribute string is split into quoted attributes, "&" in cell text becomes "&amp;", an
    // HtmlTag cell renders as a nested element, and the null cell produces no td, so the second
    // row has one cell.
    HtmlTag table = HtmlTag.createTable("border=1 class=list", new String[] {"Name", "Link"},
        new Object[][] {{"A&B", HtmlTag.createLink("/a?x=1", "go")}, {null, "only"}});
    assertEquals("<table border=\"1\" class=\"list\"><tr><th>Name</th><th>Link</th></tr>"
        + "<tr><td>A&amp;B</td><td><a href=\"/a?x=1\">go</a></td></tr><tr><td>only</td></tr></table>", table.toString());
    // An empty attribute string still leaves a space after the tag name, and a null header array
    // produces no header row.
    assertEquals("<table ><tr><td>x</td></tr></table>", HtmlTag.createTable("", null, new Object[][] {{"x"}}).toString());
    // Quotes and angle brackets in the href are escaped inside the attribute value.
    assertEquals("<a href=\"/q?t=&quot;flu&quot;&amp;a=&lt;b&gt;\">go</a>", HtmlTag.createLink("/q?t=\"flu\"&a=<b>", "go").toString());
  }

  @Test
  public void pagesNestTagsAndParseAttributes() {
    HtmlTag page = HtmlTag.createPageWithNoBody("T<1>");
    // "BODY" is rendered lowercase, a tag with no content self-closes as br/, while a tag given
    // empty content renders an open and close pair.
    page.add(new HtmlTag("BODY", HtmlAttributes.NONE, Arrays.asList(new HtmlTag("br"), new HtmlTag("p", null, ""))));
    assertEquals("<html><head><title>T&lt;1&gt;</title></head><body><br/><p></p></body></html>", page.toString());
    // Names are lowercased, runs of spaces collapse, and a valueless attribute stays bare; an
    // empty string renders nothing.
    assertEquals("checked id=\"x\"", new HtmlAttributes("CHECKED  id=x").toString());
    assertEquals("", new HtmlAttributes("").toString());
  }
}
