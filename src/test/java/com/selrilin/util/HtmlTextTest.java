/*
 * Covers the HTML and XML text helpers: HtmlTruncator's text-length truncation and its
 * command-line entry, JerichoHtmlParserUtils' element and meta lookups, ParserUtils' DOM
 * navigation and flattening, and InsertableStringBuilder's positional inserts and detokenizing.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import au.id.jericho.lib.html.Source;

public class HtmlTextTest {

  @Test
  public void truncatorKeepsTagsAndCountsText() {
    // Only text counts toward the limit: "Hello " is 6 and "wo" 2, making 8. Open tags are closed,
    // the rest is dropped, and "..." follows.
    assertEquals("<p>Hello <b>wo</b></p>...", HtmlTruncator.truncate("<p>Hello <b>world</b> again</p><p>more</p>", 8));
    // "Tom & " counts 6 characters, the ampersand as one, plus "Je" for 8.
    assertEquals("Tom & <i>Je</i>...", HtmlTruncator.truncate("Tom & <i>Jerry</i>", 8));
    // For plain text the result with "..." fits 10 characters: "plain t" is 7 plus 3 dots.
    assertEquals("plain t...", HtmlTruncator.truncate("plain text here", 10));
    // Malformed markup comes back unchanged; short input gets no ellipsis, and null gives null.
    assertEquals("<p>bad", HtmlTruncator.truncate("<p>bad", 3));
    assertEquals("short", HtmlTruncator.truncate("short", 10));
    assertNull(HtmlTruncator.truncate(null, 10));
  }

  @Test
  public void truncatorMainReadsTheFile() throws Exception {
    // Arguments are the character limit and a file path relative to the working directory.
    String printed = Stdout.capture(() -> HtmlTruncator.main(new String[] {"20", "samples/article.html"}));
    assertTrue(printed, printed.endsWith("...\n"));
    assertTrue(printed.startsWith("<h1>"));
  }

  @Test
  public void jerichoFindsElementsByAttribute() {
    Source source = JerichoHtmlParserUtils.getSource("<div class=\"a\">first <b>one</b></div><div class=\"b\">second</div>"
        + "<meta name=\"keywords\" content=\"flu,\ncold\">");
    // A null attribute name and value match the first div; getElementText strips tags while
    // getElement returns the inner HTML with tags.
    assertEquals("second", JerichoHtmlParserUtils.getElementText(source, "div", "class", "b"));
    assertEquals("first one", JerichoHtmlParserUtils.getElementText(source, "div", null, null));
    assertEquals("first <b>one</b>", JerichoHtmlParserUtils.getElement(source, "div", "class", "a"));
    assertNull(JerichoHtmlParserUtils.getElement(source, "div", "class", "c"));
    // The newline inside the meta content comes back as a space.
    assertEquals("flu, cold", JerichoHtmlParserUtils.getMetaValue(source, "keywords"));
  }

  @Test
  public void domHelpers() throws Exception {
    // The comment and CDATA section test how flattening treats non-element nodes.
    String xml = "<root a=\"1\"><item id=\"x\">one</item><!-- c --><item>two<![CDATA[<raw>]]></item><other/></root>";
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    // getSubNode returns the first matching child, getSubNodes all of them, and a missing name
    // gives null.
    Node item = ParserUtils.getSubNode(root, "item");
    assertEquals("x", ParserUtils.getAttr(item, "id"));
    assertNull(ParserUtils.getAttr(item, "missing"));
    assertNull(ParserUtils.getSubNode(root, "none"));
    assertEquals(2, ParserUtils.getSubNodes(root, "item").size());
    assertEquals("1", ParserUtils.getAttrs(root).get("a"));
    // Each attribute is written with a leading space.
    assertEquals(" a=\"1\"", ParserUtils.flattenAttr(root));
    // With false the whole element is serialized, the comment is dropped and CDATA is inlined raw;
    // with true only the inner content is returned.
    assertEquals("<root a=\"1\"><item id=\"x\">one</item><item>two<raw></item><other/></root>", ParserUtils.flattenNode(root, false));
    assertEquals("one", ParserUtils.flattenNode(item, true));
    assertEquals(Arrays.asList("one", "two<raw>"), ParserUtils.parseStringList(root, "item"));
    // A null parent gives an empty list rather than null.
    assertTrue(ParserUtils.parseStringList(null, "item").isEmpty());
  }

  @Test
  public void insertableBuilderInsertsAndDetokenizes() {
    // Insert positions refer to the original string, so position 5 is the end of "a b c".
    InsertableStringBuilder b = new InsertableStringBuilder("a b c");
    b.insert(0, "<", false);
    b.insert(5, ">", false);
    b.insert(2, "[", false);
    // A second insert at an occupied position without the overwrite flag is ignored, so "[" stays;
    // the out-of-range insert at 9 has no effect.
    b.insert(2, "{", false);
    b.insert(9, "!", true);
    assertEquals("<a [b c>", b.toString());
    // With the overwrite flag true, "(" replaces the earlier "[" at position 2.
    b.insert(2, "(", true);
    assertEquals("<a (b c>", b.toString());

    InsertableStringBuilder whole = new InsertableStringBuilder("a b c");
    // Spaces inside the range become "0", so the whole range gives "a0b0c".
    whole.detokenize(0, 5);
    assertEquals("a0b0c", whole.toString());
    InsertableStringBuilder part = new InsertableStringBuilder("a b c");
    // Only the space at index 3 falls in this range, so the space at index 1 stays.
    part.detokenize(2, 4);
    part.detokenize(3, 2);
    assertEquals("a b0c", part.toString());
  }
}
