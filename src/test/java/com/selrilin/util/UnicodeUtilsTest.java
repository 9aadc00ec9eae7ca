/*
 * Checks UnicodeUtils conversions between HTML entities, numeric character references, Unicode
 * text, Windows single-byte text and ASCII, along with its per-character entry table and its
 * command-line main. Most assertions compare one literal input with one expected output, and the
 * null and empty cases are checked alongside.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class UnicodeUtilsTest {

  @Test
  public void entitiesConvertBothWays() {
    // Named entities become decimal references; an unknown name is left as is, and null gives an
    // empty string.
    assertEquals("&#169; 2024 &#8482; &bogus;", UnicodeUtils.convertHtmlWordEntitiesToNumeric("&copy; 2024 &trade; &bogus;"));
    assertEquals("", UnicodeUtils.convertHtmlWordEntitiesToNumeric(null));
    // Decimal and hex references both decode; 99999 stays as written.
    assertEquals("\u00a9 \u2013 \u00e9 &#99999;", UnicodeUtils.convertNumericToUnicode("&#169; &#8211; &#xe9; &#99999;"));
    assertEquals("", UnicodeUtils.convertNumericToUnicode(""));
    assertEquals("caf&#233; &#8220;x&#8221;", UnicodeUtils.convertToHtml("caf\u00e9 \u201cx\u201d"));
    assertEquals("", UnicodeUtils.convertToHtml(null));
    // Entities are removed while the spaces around them stay, so two spaces remain between a and
    // b.
    assertEquals("a  b", UnicodeUtils.stripHtml("a &#169; &nbsp;b"));
    // Byte order marks are dropped anywhere in the string, not only at its start.
    assertEquals("ab", UnicodeUtils.stripBom("\ufeffa\ufffeb"));
    assertNull(UnicodeUtils.stripBom(null));
  }

  @Test
  public void windowsBytesAndAscii() {
    assertEquals("\u201cA\u201d \u20ac\u00e9", UnicodeUtils.convertWindowsToUnicode(new byte[] {(byte) 0x93, 'A', (byte) 0x94, ' ', (byte) 0x80, (byte) 0xe9}));
    assertEquals("", UnicodeUtils.convertWindowsToUnicode(new byte[0]));
    // Curly quotes, é and the en dash get ASCII look-alikes, the tab survives, and the CJK
    // character becomes '?'; with a null replacement it is dropped instead.
    assertEquals("\"cafe\" - ok\t?", UnicodeUtils.convertToAscii("\u201ccaf\u00e9\u201d \u2013 ok\t\u4e2d"));
    assertEquals("x", UnicodeUtils.convertToAscii("x\u4e2d", null));
    // Only escapes that have an ASCII equivalent are replaced; an escape with none, and a
    // malformed one, stay as text.
    assertEquals("cafe \\u4e2d \\uzzzz", UnicodeUtils.convertUAsciiToAscii("caf\\u00e9 \\u4e2d \\uzzzz"));
    assertNull(UnicodeUtils.convertUAsciiToAscii(null));
  }

  @Test
  public void entriesByCharIntAndByte() {
    UnicodeUtils.UChar eAcute = UnicodeUtils.getEntryForChar('\u00e9');
    assertEquals(233, eAcute.uInt);
    assertEquals("&eacute;", eAcute.htmlEntityName);
    assertEquals("e", eAcute.asciiEquivalent);
    // The same entry object is expected from char, int and byte lookup.
    assertTrue(eAcute == UnicodeUtils.getEntryForInt(233));
    assertTrue(eAcute == UnicodeUtils.getEntryForByte((byte) 0xe9));
    assertEquals(0x201c, UnicodeUtils.getEntryForByte((byte) 0x93).wIntMap);
    assertNull(UnicodeUtils.getEntryForInt(-5));
  }

  @Test
  public void mainEncodesFilesOrPrintsTheTable() throws Exception {
    File windows = File.createTempFile("win", ".txt");
    FileUtils.writeByteArrayToFile(windows, new byte[] {(byte) 0x93, 'h', 'i', (byte) 0x94});
    File utf8 = File.createTempFile("utf8", ".txt");
    FileUtils.writeStringToFile(utf8, "na\u00efve", "UTF-8");
    // With one argument the file is read as Windows bytes; a second argument names the file's
    // charset.
    assertEquals("&#8220;hi&#8221;", runMain(windows.getPath()));
    assertEquals("na&#239;ve", runMain(utf8.getPath(), "UTF-8").trim());
    String table = runMain();
    assertTrue(table.startsWith("<html>"));
    // With no arguments the table is printed as HTML, with entity names escaped so they show
    // literally.
    assertTrue(table.contains("&amp;eacute;"));
  }

  private static String runMain(String... args) throws Exception {
    return Stdout.capture(() -> UnicodeUtils.main(args));
  }
}
