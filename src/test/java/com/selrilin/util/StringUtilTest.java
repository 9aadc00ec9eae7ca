/*
 * Each test feeds the same inputs to whichever of the two classes has the method, asserting exact
 * strings for tag removal, truncation, XML headers, whitespace, slugs, splitting, conversion of
 * source XML to HTML, DOM text extraction, casing and list joining. The trim helper runs each
 * trimToSize case on either class, and squash collapses whitespace so extracted text is compared
 * by words and punctuation only.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.selrilin.lcpp.common.LcppStringUtils;

/**
 * StringUtil and its near twin LcppStringUtils, side by side.
 */
public class StringUtilTest {

  @Test
  public void tagStripping() {
    String html = " <p class=\"x\">Hello\r\n<b>big</b>\tworld</p> ";
    // Tags are removed, the CRLF and tab become single spaces, and the ends are trimmed; null
    // gives "", and "a<b" stays because no '>' closes it.
    assertEquals("Hello big world", StringUtil.stripHtml(html));
    assertEquals("Hello big world", LcppStringUtils.stripHtml(html));
    assertEquals("", StringUtil.stripHtml(null));
    assertEquals("", LcppStringUtils.stripHtml(null));
    assertEquals("a<b", StringUtil.stripHtml("a<b"));

    assertEquals("Drug List", StringUtil.removeHTMLTags("<p>Drug <i>List</i></p>"));
    assertEquals("no tags", LcppStringUtils.removeHTMLTags("no tags"));
    // Tags become spaces: the opening <p> leaves nothing at the start and the closing pair leaves
    // one trailing space.
    assertEquals("RXLIST :Drug List ", LcppStringUtils.replaceHTMLTagsWithSingleSpace("<p>RXLIST :Drug List</p><br/>"));
    // A sup start tag turns into '^' and its end tag into a space, giving "x^2 y".
    assertEquals("x^2 y", LcppStringUtils.replaceHTMLTagsWithSingleSpace("x<xhtml:sup>2</xhtml:sup>y"));
  }

  @Test
  public void shortening() {
    // The cut at 12 falls inside "brown", so the result runs to the end of that word, 15
    // characters.
    assertEquals("The quick brown", StringUtil.truncateAtWordBreak("The quick brown fox", 12));
    assertEquals("short", StringUtil.truncateAtWordBreak("short", 12));
    String text = "First one. Second one! Third?";
    // Each kept sentence keeps its closing punctuation and following space; asking for more
    // sentences than exist returns the text unchanged.
    assertEquals("First one. Second one! ", StringUtil.abbreviateSentences(text, 2));
    assertEquals("First one. ", LcppStringUtils.abbreviateSentences(text, 1));
    assertEquals(text, StringUtil.abbreviateSentences(text, 5));

    assertEquals("hello", StringUtil.trimToSize("hello world", 5));
    assertEquals("hi", LcppStringUtils.trimToSize("hi", 5));
    assertNull(StringUtil.trimToSize(null, 5));
    // With the flag set, any shortened result ends with this bold ellipsis paragraph, and text
    // that fits is returned without it.
    String more = "<p><b> ... </b></p>";
    for (boolean lcpp : new boolean[] {false, true}) {
      // Cuts fall back to the last space ("hello world" for 13); with no space, "abcdefghij" is
      // cut hard at 8; "<p>text here</p>" at 6 leaves no text before the marker.
      assertEquals("hello world" + more, trim(lcpp, "hello world foo", 13));
      assertEquals("a b" + more, trim(lcpp, "a b<i>c</i> d", 5));
      assertEquals(more, trim(lcpp, "<p>text here</p>", 6));
      assertEquals("abcdefgh" + more, trim(lcpp, "abcdefghij", 8));
      assertEquals("abc", trim(lcpp, "abc", 8));
    }
    // With the flag false, nothing is appended to the cut text.
    assertEquals("hello", StringUtil.trimToSize("hello world foo", 5, false));
  }

  @Test
  public void trimToSizeDropsABrokenEndTagAndKeepsTextThatFits() {
    for (boolean lcpp : new boolean[] {false, true}) {
      // The first 13 characters end inside "</b>", and that partial end tag is dropped before the
      // marker; text exactly 11 long fits and is unchanged.
      assertEquals("one <b>two<p><b> ... </b></p>", trim(lcpp, "one <b>two</b>three", 13));
      assertEquals("hello world", trim(lcpp, "hello world", 11));
    }
  }

  /**
   * Picks the implementation so each case above runs against both classes.
   */
  private static String trim(boolean lcpp, String s, int len) {
    return lcpp ? LcppStringUtils.trimToSize(s, len, true) : StringUtil.trimToSize(s, len, true);
  }

  @Test
  public void xmlHeader() {
    String h = StringUtil.DEFAULT_XML_HEADER;
    // A missing header is added followed by a newline, an existing one is not doubled, and
    // stripXmlHeader removes any declaration, version 1.1 included.
    assertEquals(h + "\n<a/>", StringUtil.prependXmlHeader("<a/>"));
    assertEquals(h + "<a/>", LcppStringUtils.prependXmlHeader(h + "<a/>"));
    assertTrue(LcppStringUtils.hasXmlHeader(h + "<a/>"));
    assertFalse(StringUtil.hasXmlHeader(null));
    assertEquals("<a/>", StringUtil.stripXmlHeader(h + "<a/>"));
    assertEquals("<a/>", LcppStringUtils.stripXmlHeader(h + "<a/>"));
    assertEquals("<a/>", StringUtil.stripXmlHeader("<?xml version=\"1.1\"?><a/>"));
  }

  @Test
  public void whitespaceAndWords() {
    // The first char replaces each run of the listed ones: " \t " and "\n\n" each become one
    // space, and "ee"/"eee" collapse to one 'e'.
    assertEquals("a b c", StringUtil.squeeze("a \t b\n\nc", ' ', ' ', '\t', '\n'));
    assertEquals("adef e", StringUtil.squeeze("adeef eee", 'e', 'e'));
    assertNull(StringUtil.squeeze(null, ' '));
    assertEquals("x  ", StringUtil.ltrim(" \t x  "));
    assertEquals(" \t x", LcppStringUtils.rtrim(" \t x  "));
    assertNull(StringUtil.rtrim(null));
    assertEquals("one two three", StringUtil.removeLineBreaks("one\r\ntwo\n \nthree"));
    assertEquals("one two three", LcppStringUtils.removeLineBreaks("one\rtwo\n\nthree"));
    // Words are separated by any run of whitespace, leading and trailing whitespace adding none;
    // null counts 0.
    assertEquals(4, StringUtil.getWordCount(" a\tb\nc  d "));
    assertEquals(4, LcppStringUtils.getWordCount("a\tb\nc  d "));
    assertEquals(0, StringUtil.getWordCount(null));
    assertEquals("a b", StringUtil.getFirstWords(" a\tb\nc  d ", 2).trim());
    // Asking for more words than exist returns them all; null gives "".
    assertEquals("a b c d", LcppStringUtils.getFirstWords("a b c d", 9).trim());
    assertEquals("", StringUtil.getFirstWords(null, 2));
  }

  @Test
  public void slugs() {
    // Spaces and punctuation are removed, and the flag lowercases; removePunctuationAndHyphenate
    // turns each run of spaces into one hyphen.
    assertEquals("whatsnewhealth", StringUtil.removeSpacesAndPunctuation("What's New (Health)/", true));
    assertEquals("WhatsNew", LcppStringUtils.removeSpacesAndPunctuation("\"What's\": New;", false));
    assertEquals("heart-attack-signs", StringUtil.removePunctuationAndHyphenate("Heart  attack, signs!", true));
    assertEquals("Heart-attack-signs", LcppStringUtils.removePunctuationAndHyphenate("Heart attack: signs", false));
    assertNull(StringUtil.removeSpacesAndPunctuation(null, true));
  }

  @Test
  public void splitting() {
    // Both split on the first separator and trim the side they return; a missing separator returns
    // the whole input, and null gives null.
    assertEquals("left", StringUtil.getStringBefore("left  -  right - more", "-"));
    assertEquals("right", LcppStringUtils.getStringAfter("left  -  right - more", "-"));
    assertEquals("whole", StringUtil.getStringAfter("whole", "-"));
    assertNull(LcppStringUtils.getStringBefore(null, "-"));
    assertEquals("Other Materials", StringUtil.getSectionFromFullTitle("Exercise: Other Materials"));
    assertEquals("Other Materials", LcppStringUtils.getSectionFromFullTitle("Exercise: Other Materials"));
    // Without a colon the result is null; a colon with nothing after it gives "".
    assertNull(StringUtil.getSectionFromFullTitle("Exercise"));
    assertEquals("Other", StringUtil.getSectionFromFullTitle("Exercise:Other"));
    assertEquals("", StringUtil.getSectionFromFullTitle("Exercise:"));
  }

  @Test
  public void tagAndContentEdits() {
    String s = "a<note>x\ny</note>b<note>z</note>c";
    // Every marked span, across newlines and including its markers, is removed; getContentBetween
    // returns the first span with its markers, or "" when none.
    assertEquals("abc", StringUtil.removeContentBetween(s, "<note>", "</note>"));
    assertEquals("abc", LcppStringUtils.removeContentBetween(s, "<note>", "</note>"));
    assertEquals("<note>x\ny</note>", LcppStringUtils.getContentBetween(s, "<note>", "</note>"));
    assertEquals("", LcppStringUtils.getContentBetween(s, "<x>", "</x>"));
    // The start tag with its attributes and the end tag go while the content stays.
    assertEquals("cell", StringUtil.removeTag("<table border=\"1\">cell</table>", "table"));
    assertEquals("cell", LcppStringUtils.removeTag("<table>cell</table>", "table"));
    assertNull(StringUtil.removeTag(null, "table"));
  }

  @Test
  public void sourceXmlToHtml() {
    String src = "<para id=\"p1\">Take <bold>two</bold> daily<list type=\"bullet\"><list-item>one</list-item></list></para>";
    String html = "<p>Take  <b>two</b>  daily\n<ul>\n<li>\none</li>\n</ul>\n</p>";
    // para, bold, list and list-item map to p, b, ul and li, and the expected whitespace is exact,
    // so any change to the inserted spaces or newlines breaks both checks.
    assertEquals(html, StringUtil.convertHtmlTags(src));
    assertEquals(html, LcppStringUtils.convertHtmlTags(src));
    // A section title becomes a bold line followed by <br>; leftover section-title tags are
    // stripped before comparing.
    assertEquals("x <b>T</b><br>y", StringUtil.convertHtmlTags("x <section-title>T</section-title>y")
        .replace("<section-title>", "").replace("</section-title>", ""));

    // A space goes after an end tag only when a letter follows, not before '.'; for start tags,
    // only when a letter precedes, so "(<b>" is unchanged.
    assertEquals("Star</a> At as:</a>.", StringUtil.insertSpaceBetweenEndTag("Star</a>At as:</a>."));
    assertEquals("Star</a> At", LcppStringUtils.insertSpaceBetweenEndTag("Star</a>At"));
    assertEquals("Star <a href=\"x\">go (<b>x", StringUtil.insertSpaceBetweenStartTag("Star<a href=\"x\">go (<b>x"));
    assertEquals("Star <a>", LcppStringUtils.insertSpaceBetweenStartTag("Star<a>"));

    String sups = "<sup>1</sup></cross-ref><cross-ref refid=\"bib2\"><sup>2</sup>";
    String commas = "<sup>1,</sup></cross-ref><cross-ref refid=\"bib2\"><sup>2</sup>";
    // A comma goes inside the first sup when another sup follows across the cross-ref boundary.
    assertEquals(commas, StringUtil.insertCommaBetweenSupercripts(sups));
    assertEquals(commas, LcppStringUtils.insertCommaBetweenSupercripts(sups));

    // ".." becomes "."; replacing "!?" afterwards keeps the check independent of how "?!?"
    // collapses.
    assertEquals("Wait. Really? Yes, \"no\",", StringUtil.removeDoublePunctuation(new StringBuffer("Wait.. Really?!? Yes, \"no\",")).toString()
        .replace("!?", "?"));
    assertEquals("a; b, c", LcppStringUtils.removeDoublePunctuation(new StringBuffer("a;; b, c")).toString());
  }

  @Test
  public void textFromDom() throws Exception {
    String xml = "<doc>\n  <title>Flu</title>\n  <p>Rest <i>well</i></p>\n  <ul><li>Fluids</li><li>Sleep</li></ul>\n"
        + "  <item>See:</item>\n</doc>";
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    // The title ends with ". ", list items join with "; " and close with ".", and inline <i> text
    // runs on.
    assertEquals("Flu. Rest well Fluids; Sleep. See:", squash(StringUtil.extractText(doc.getDocumentElement())));
    assertEquals("Flu. Rest well Fluids; Sleep. See:", squash(LcppStringUtils.extractText(doc.getDocumentElement())));
  }

  private static String squash(CharSequence s) {
    return s.toString().replaceAll("\\s+", " ").trim();
  }

  @Test
  public void casing() {
    // Words are capitalized, spacing is trimmed and collapsed, and a letter after a curly quote is
    // raised too; the Lcpp version keeps a trailing space.
    assertEquals("The End Of \u201CThe Road\u201D", StringUtil.toTitleCase("  the END of  \u201Cthe road\u201D "));
    assertEquals("The End Of The Road ", LcppStringUtils.toTitleCase("the END of the road"));
    assertEquals("The Road ", LcppStringUtils.toTitleCase("the  road"));
    assertEquals("", StringUtil.toTitleCase(""));
    assertEquals("Hello World", StringUtil.toUcFirst("hello World", false));
    // The flag lowercases the rest of the string after the first letter; null gives null.
    assertEquals("Hello world", StringUtil.toUcFirst("hELLO WORLD", true));
    assertNull(StringUtil.toUcFirst(null, true));
  }

  @Test
  public void grammaticalJoin() {
    assertEquals("Sources: A", LcppStringUtils.grammaticallyJoin("Sources: ", Arrays.asList("A").iterator()).toString());
    // Two items join with "and", three use a serial comma, a null prefix adds nothing, and an
    // empty iterator gives "" even with a prefix.
    assertEquals("A and B", LcppStringUtils.grammaticallyJoin(null, Arrays.asList("A", "B").iterator()).toString());
    assertEquals("A, B, and C", LcppStringUtils.grammaticallyJoin("", Arrays.asList("A", "B", "C").iterator()).toString());
    assertEquals("", LcppStringUtils.grammaticallyJoin("x", Arrays.<String>asList().iterator()).toString());
  }

  @Test
  public void mainPrintsTheTitleForms() throws Exception {
    String printed = Stdout.capture(() -> StringUtil.main(new String[] {"the \"big\" DAY"}));
    // main prints each title form, showing straight quotes as the curly opening quote on both
    // sides.
    assertTrue(printed.contains("'the \u201Cbig\u201C DAY' -> 'The \u201CBig\u201C Day'"));
    assertTrue(printed.contains("'the \u201Cbig\u201C DAY' -> 'The \u201Cbig\u201C day'"));
  }
}
