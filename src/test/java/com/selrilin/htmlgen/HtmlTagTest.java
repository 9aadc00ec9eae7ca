package com.selrilin.htmlgen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlTagTest {

  @Test
  public void tableAndLinkCarryTheirAttributes() {
    HtmlTag table = HtmlTag.createTable("border=1 class=list", new String[] {"Name", "Link"},
        new Object[][] {{"A&B", HtmlTag.createLink("/a?x=1", "go")}});
    assertEquals("<table border=\"1\" class=\"list\"><tr><th>Name</th><th>Link</th></tr>"
        + "<tr><td>A&amp;B</td><td><a href=\"/a?x=1\">go</a></td></tr></table>", table.toString());
  }
}
