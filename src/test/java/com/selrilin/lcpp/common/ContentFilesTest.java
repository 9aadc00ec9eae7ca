/*
 * Covers the content-pipeline helpers: LcppFileUtils for output file names, content ids, copying
 * and UTF-8 reading; LcppUrlUtils for friendly, unique and section URLs; TocTextFileParser for
 * mapping table-of-contents anchors; and the indexable, storable and tokenizable field flags of
 * XmlHeaderField and ArticleDynaBean, plus Healthwise DocumentType checks. The URL uniqueness
 * assertions depend on state kept between getUniqueUrl calls, so their order matters.
 */
package com.selrilin.lcpp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.selrilin.lcpp.healthwise.DocumentType;

public class ContentFilesTest {

  /**
   * Expected paths are built with the platform separator so they match on any OS.
   */
  private static final String S = File.separator;

  @Test
  public void fileNamesComeFromTheContentId() throws Exception {
    // The base name is lowercased and only its last extension is replaced: "Foo.Bar.XML" becomes
    // "foo.bar.htm" under the output directory.
    assertEquals("out" + S + "foo.bar.htm", LcppFileUtils.getHtmFileName("/src/Foo.Bar.XML", "out"));
    assertEquals("out" + S + "foo.toc.txt", LcppFileUtils.getTocFileName("foo.xml", "out"));
    assertEquals("out" + S + "foo_truncated.htm", LcppFileUtils.getTruncatedHtmlFileName("/a/FOO.htm", "out"));
    // For an .xml file the lowercased parent directory is prefixed to the id ("Gray/gray.xml"
    // gives "gray-gray"); an .htm file gives only its base name.
    assertEquals("gray-gray", LcppFileUtils.getContentId("/data/adam/Gray/gray.xml"));
    assertEquals("gray", LcppFileUtils.getContentId("/data/adam/Gray/gray.htm"));
    // A bare file name has no directory and yields an empty string, while a path yields its parent
    // as an absolute path.
    assertEquals("", LcppFileUtils.getDirectoryName("bare.txt"));
    assertEquals(new File("/tmp/x").getAbsolutePath(), LcppFileUtils.getDirectoryName("/tmp/x/y.txt"));
    // Spaces and commas are removed from directory segments only; the file name "x y.txt" keeps
    // its space.
    assertEquals("/ab/cd/x y.txt", LcppFileUtils.removeSpacesAndPunctuationFromDirectory(new File("/a b/c,d/x y.txt")));
  }

  @Test
  public void copiesAndReadsFiles() throws Exception {
    File src = Files.createTempDirectory("src").toFile();
    File dst = Files.createTempDirectory("dst").toFile();
    // Non-ASCII content checks that copying and reading preserve UTF-8.
    FileUtils.writeStringToFile(new File(src, "flu.htm"), "gr\u00fc\u00df \u6587", "UTF-8");
    // The file name is built from the base name plus extension and used in both the source and
    // destination directories.
    LcppFileUtils.copyFile(src.getPath(), dst.getPath(), "flu", ".htm");
    assertEquals("gr\u00fc\u00df \u6587", LcppFileUtils.readAsUTF8(new File(dst, "flu.htm").getPath()).toString());
    File empty = new File(dst, "empty.txt");
    empty.createNewFile();
    assertEquals("", LcppFileUtils.readAsUTF8(empty).toString());
    try {
      // Copying a file that doesn't exist must raise IOException.
      LcppFileUtils.copyFile(src.getPath(), dst.getPath(), "missing", ".htm");
      assertTrue(false);
    } catch (java.io.IOException expected) {
    }
  }

  @Test
  public void friendlyUrlsAreUnique() {
    // Lowercases and turns spaces, colon and slash into single hyphens; with the flag true,
    // slashes are kept and runs of spaces collapse, so "A/B  c!" gives "a/b-c".
    assertEquals("heart-attack-signs-symptoms", LcppUrlUtils.removeUnwantedChars("Heart Attack: Signs/Symptoms", false));
    assertEquals("a/b-c", LcppUrlUtils.removeUnwantedChars("A/B  c!", true));
    // Both source names reduce to "reuters", so the second call collides with the URL registered
    // by the first and gets the suffix "-1".
    assertEquals("/news/reuters-flu-shots", LcppUrlUtils.getUniqueUrl("news", "Reuters Health", "Flu Shots"));
    assertEquals("/news/reuters-flu-shots-1", LcppUrlUtils.getUniqueUrl("news", "Reuters, Inc", "Flu shots!"));
    // The existing "-7" suffix is dropped and the next free suffix is used: the base and "-1" are
    // already taken, so "-2".
    assertEquals("/news/reuters-flu-shots-2", LcppUrlUtils.getNonDuplicateUrl("/news/reuters-flu-shots-7"));
    // A "#" is added when the anchor lacks one; with the flag false the page URL comes back
    // unchanged.
    assertEquals("/x/y#top", LcppUrlUtils.getSectionUrl("/x/y", "#top", true));
    assertEquals("/x/y#top", LcppUrlUtils.getSectionUrl("/x/y", "top", true));
    assertEquals("/x/y", LcppUrlUtils.getSectionUrl("/x/y", "top", false));
    // Spaces and underscores become hyphens, case is lowered, and "!" is dropped.
    assertEquals("type-2-diabetes", LcppUrlUtils.toCfName("Type 2_Diabetes!"));
    assertEquals("flu", LcppUrlUtils.toCfName("Flu"));
  }

  @Test
  public void tocFileMapsSectionsToAnchors() throws Exception {
    File dir = Files.createTempDirectory("toc").toFile();
    // Three lines: one anchor with a tracker call, two anchors on one line, and a paragraph that
    // is not an anchor.
    FileUtils.writeStringToFile(new File(dir, "HW123.toc.txt"),
        "<a href=\"6927/Page_2_#sym\" onclick=\"urchinTracker('/TOC/(Symptoms-of-flu)-');\">Flu Symptoms</a>\n"
            + "  <a href=\"x/123#abc\" onclick=\"go()\">Page</a><a href=\"nohash\" onclick=\"x\">Skip</a>\n"
            + "<p>not an anchor</p>", "UTF-8");
    Map<String, String> toc = new TocTextFileParser(dir.getPath(), "hw123").parse();
    // The link text with spaces as hyphens and the parenthesized name in the tracker call are both
    // keys for the same "#sym" fragment.
    assertEquals("#sym", toc.get("Flu-Symptoms"));
    assertEquals("#sym", toc.get("Symptoms-of-flu"));
    // For "x/123#abc" the value keeps everything from the last slash, "/123#abc"; an href with no
    // "#" adds no entry.
    assertEquals("/123#abc", toc.get("Page"));
    assertFalse(toc.containsKey("Skip"));
    // A content id with no TOC file gives an empty map rather than an exception.
    assertTrue(new TocTextFileParser(dir.getPath(), "none").parse().isEmpty());
  }

  @Test
  public void headerFieldsBeansAndDocTypes() throws Exception {
    // The three flags are indexable, storable, tokenizable in that order, as the following
    // assertion shows.
    XmlHeaderField field = new XmlHeaderField("title", "Flu", true, false, true);
    assertTrue(field.isIndexable() && field.isTokenizable() && !field.isStorable());

    BasicDynaClass dynaClass = new BasicDynaClass("article", null,
        new DynaProperty[] {new DynaProperty("title", String.class), new DynaProperty("url", String.class)});
    Article article = new Article(dynaClass);
    article.set("url", "/health/flu");
    // The URL path is the first segment of "/health/flu".
    assertEquals("health", article.getUrlPath());
    assertTrue(article.isIndexableField("title"));
    assertFalse(article.isIndexableField("url"));
    assertTrue(article.isStorableField("url"));
    assertFalse(article.isTokenizableField("title"));

    assertTrue(DocumentType.isValidDocTyp("Major"));
    assertFalse(DocumentType.isValidDocTyp("major"));
    assertFalse(DocumentType.isValidDocTyp(null));
    assertTrue(DocumentType.Major.isMultipage() && DocumentType.Major.showToc());
    assertFalse(DocumentType.Frame.showToc());
  }

  /**
   * Minimal concrete subclass: only getUrl reads a dynamic property, and the lists set in the
   * constructor drive the isIndexableField, isStorableField and isTokenizableField checks.
   */
  private static class Article extends ArticleDynaBean {
    Article(BasicDynaClass dynaClass) {
      super(dynaClass);
      setIndexableFields(Arrays.asList("title"));
      setStorableFields(Arrays.asList("title", "url"));
      // An empty tokenizable list means no field is tokenizable.
      setTokenizableFields(Arrays.<String>asList());
    }
    public String getUrl() { return (String) get("url"); }
    public String getBody() { return null; }
    public String getSectionTitle() { return null; }
    public String getDomainTitle() { return null; }
    public String[] getSynonyms() { return null; }
    public String getStemmedTitles() { return null; }
    public void setStemmedTitles(String s) { }
    public void setSummary(String s) { }
    public String getSummary() { return null; }
    public String getContentId() { return null; }
    public String getContentType() { return null; }
  }
}
