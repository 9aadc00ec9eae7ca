/*
 * Exercises the file, process, signal, logging, date, query and URL helpers, each test building
 * its inputs in a fresh temporary directory and checking the helper's result. Command-line entry
 * points run through Stdout.capture so their printed text can be compared. Tests that change
 * process-wide state (signal handlers, the log4j.configuration property, a timer) undo it in
 * finally blocks so later tests see the defaults.
 */
package com.selrilin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class IoAndProcessTest {

  /**
   * Each call makes a new, uniquely named directory, so tests do not see each other's files.
   */
  private static File tempDir() throws Exception {
    return Files.createTempDirectory("io").toFile();
  }

  @Test
  public void ioUtilReadsFiles() throws Exception {
    File dir = tempDir();
    File latin = new File(dir, "latin.txt");
    // The four bytes are ISO-8859-1 text in which 0xe9 is é, so decoding with that charset must
    // give "café"; trim keeps the check from depending on trailing whitespace in getFile's result.
    FileUtils.writeByteArrayToFile(latin, new byte[] {'c', 'a', 'f', (byte) 0xe9});
    assertEquals("caf\u00e9", IOUtil.getFile(latin.getPath(), "ISO-8859-1").trim());
    assertEquals("abc", IOUtil.readerToString(new StringReader("abc")));
    File lines = new File(dir, "lines.txt");
    FileUtils.writeStringToFile(lines, "one\n\n# note\nn\u00e9\n", "UTF-8");
    // The second argument filters lines: 0 keeps all four, 1 drops the empty line, and 2 also
    // drops the line starting with '#'.
    assertEquals(Arrays.asList("one", "", "# note", "n\u00e9"), IOUtil.readFileLinesAsUTF8(lines.getPath(), 0));
    assertEquals(Arrays.asList("one", "# note", "n\u00e9"), IOUtil.readFileLinesAsUTF8(lines.getPath(), 1));
    assertEquals(Arrays.asList("one", "n\u00e9"), IOUtil.readFileLinesAsUTF8(lines.getPath(), 2));
  }

  @Test
  public void ioUtilListsSerializesAndCompresses() throws Exception {
    File dir = tempDir();
    new File(dir, "a/b").mkdirs();
    for (String name : new String[] {"top.jpg", "a/mid.jpg", "a/b/deep.jpg", "a/skip.txt"}) {
      new File(dir, name).createNewFile();
    }
    List<File> found = new ArrayList<File>();
    // Depth 1 reaches top.jpg and a/mid.jpg but not a/b/deep.jpg, and a/skip.txt fails the filter;
    // the filter accepts directories so that a can be entered, yet found ends up holding only the
    // two files.
    IOUtil.recurseListFiles(dir, f -> f.isDirectory() || f.getName().endsWith(".jpg"), found, 1);
    List<String> names = new ArrayList<String>();
    for (File f : found) {
      names.add(f.getName());
    }
    Collections.sort(names);
    assertEquals(Arrays.asList("mid.jpg", "top.jpg"), names);

    ArrayList<String> value = new ArrayList<String>(Arrays.asList("x", "\u00e9"));
    assertEquals(value, IOUtil.deserialize(IOUtil.serialize(value)));
    // 2,400 bytes of one repeated phrase must shrink below 600 bytes and decompress to an
    // identical array.
    byte[] text = StringUtils.repeat("compress me ", 200).getBytes("UTF-8");
    byte[] packed = IOUtil.compress(text);
    assertTrue(packed.length < text.length / 4);
    assertArrayEquals(text, IOUtil.decompress(packed));
  }

  @Test
  public void ioUtilMainListsJpgs() throws Exception {
    File dir = tempDir();
    new File(dir, "sub").mkdirs();
    new File(dir, "sub/pic.jpg").createNewFile();
    new File(dir, "notes.txt").createNewFile();
    // main takes a directory and a depth; at depth 1 it prints the absolute path of sub/pic.jpg
    // and nothing for notes.txt.
    assertEquals(new File(dir, "sub/pic.jpg").getAbsolutePath(), Stdout.capture(() -> IOUtil.main(new String[] {dir.getPath(), "1"})).trim());
  }

  @Test
  public void lineReaderSplitsLines() throws Exception {
    // Lines split on '\n', an empty line comes back as "", and a final line with no terminator is
    // still returned.
    LineReader reader = new LineReader(new StringReader("a\nbb\n\nlast"));
    List<String> lines = new ArrayList<String>();
    for (String line; (line = reader.readLine()) != null;) {
      lines.add(line);
    }
    assertEquals(Arrays.asList("a", "bb", "", "last"), lines);

    File file = new File(tempDir(), "semi.txt");
    FileUtils.writeStringToFile(file, "x;\u00e9;z", "UTF-8");
    // This constructor takes a file, a charset and the separator, so ';' ends each record and é
    // decodes correctly.
    LineReader semi = new LineReader(file, "UTF-8", ';');
    assertEquals("x", semi.readLine());
    assertEquals("\u00e9", semi.readLine());
    assertEquals("z", semi.readLine());
    assertNull(semi.readLine());
    semi.close();

    // A 10,000-character line comes back from readLine in two pieces whose concatenation is the
    // original, and the next line is unaffected.
    String longLine = StringUtils.repeat("0123456789", 1000);
    FileUtils.writeStringToFile(file, longLine + "\nend\n", "UTF-8");
    LineReader big = new LineReader(file);
    String first = big.readLine();
    String second = big.readLine();
    assertEquals(longLine, first + second);
    assertEquals("end", big.readLine());
    assertNull(big.readLine());
  }

  @Test
  public void lineReaderMainCountsLines() throws Exception {
    File dir = tempDir();
    FileUtils.writeStringToFile(new File(dir, "three.txt"), "1\n2\n3\n", "UTF-8");
    // Given the directory, main counts the three lines of its one file; only the tail of the
    // output is checked.
    assertTrue(Stdout.capture(() -> LineReader.main(new String[] {dir.getPath()})).endsWith("got a total of: 3 lines\n"));
  }

  @Test
  public void subProcessCapturesAndStops() {
    StringBuilder out = new StringBuilder();
    StringBuilder err = new StringBuilder();
    // The script uses ${IFS}, which sh expands to whitespace, in place of spaces, so it stays one
    // token after -c even if the command string is split on spaces; stdout, stderr and the exit
    // status 3 are captured separately.
    assertEquals(3, SubProcess.run("sh -c echo${IFS}hi;echo${IFS}oops>&2;exit${IFS}3", out, err, 0, null));
    assertEquals("hi\n", out.toString());
    assertEquals("oops\n", err.toString());
    long start = System.currentTimeMillis();
    // With a 300 ms limit, sleep 10 must be cut off well within 5 seconds and report a nonzero
    // code.
    int code = SubProcess.run("sleep 10", new StringBuilder(), new StringBuilder(), 300, null);
    assertTrue(System.currentTimeMillis() - start < 5000);
    assertTrue(code != 0);
    // A command that cannot be started yields -1 instead of an exception.
    assertEquals(-1, SubProcess.run("no-such-command-here", out, err, 0, null));
  }

  @Test
  public void exceptionUtilHighlightsTheTrace() {
    String trace = ExceptionUtil.highlightStackTrace(new IllegalStateException("boom"));
    // The trace begins with the exception class and message, then the innermost frame, this test
    // method, prefixed with "-->"; a limit of 1 leaves the header and one frame, hence two lines.
    assertTrue(trace.startsWith("java.lang.IllegalStateException: boom\n-->at com.selrilin.util.IoAndProcessTest.exceptionUtilHighlightsTheTrace"));
    assertEquals(2, ExceptionUtil.highlightStackTrace(new IllegalStateException("x"), 1).split("\n").length);
    // The stack is captured from the caller's point of view: the test frame is marked and
    // getTopOfStackTrace's own frame is absent.
    String top = ExceptionUtil.getTopOfStackTrace(3);
    assertTrue(top, top.contains("-->at com.selrilin.util.IoAndProcessTest.exceptionUtilHighlightsTheTrace"));
    assertTrue(!top.contains("getTopOfStackTrace"));
  }

  @Test
  public void signalHandlerHandlesAndChains() throws Exception {
    final CountDownLatch chained = new CountDownLatch(1);
    // The static form installs a counting handler for WINCH and returns the handler it replaced,
    // which the finally block puts back.
    SignalHandler original = BaseSignalHandler.installSigHandler("WINCH", new SignalHandler() {
      public void handle(Signal signal) {
        chained.countDown();
      }
    });
    // URG is reset to the default first, so the instance call below finds a default handler there
    // but the counting handler for WINCH.
    SignalHandler originalUrg = Signal.handle(new Signal("URG"), SignalHandler.SIG_DFL);
    try {
      BaseSignalHandler handler = new BaseSignalHandler();
      handler.installSigHandler("WINCH");
      handler.installSigHandler("URG");
      // Sending WINCH to this process must reach the earlier counting handler within 5 seconds,
      // which shows the instance's handler chains to the one it replaced.
      Runtime.getRuntime().exec(new String[] {"kill", "-WINCH", String.valueOf(ProcessHandle.current().pid())}).waitFor();
      assertTrue(chained.await(5, TimeUnit.SECONDS));
    } finally {
      Signal.handle(new Signal("WINCH"), original);
      Signal.handle(new Signal("URG"), originalUrg);
    }
  }

  @Test
  public void logConfigReloadsWhenTheFileChanges() throws Exception {
    File config = new File(tempDir(), "log4j.properties");
    String base = FileUtils.readFileToString(new File("src/main/resources/log4j.properties"), "UTF-8");
    FileUtils.writeStringToFile(config, base + "log4j.logger.reloadtest=WARN\n", "UTF-8");
    // Backdating by a minute now and stamping two seconds ahead later makes the modification time
    // strictly increase between the two writes.
    config.setLastModified(System.currentTimeMillis() - 60000);
    System.setProperty("log4j.configuration", config.toURI().toURL().toString());
    Timer timer = new Timer(true);
    try {
      timer.schedule(new LogConfigReloaderTask(), 0, 50);
      Thread.sleep(300);
      // After about six 50 ms runs the WARN entry is still not in effect, so scheduling the task
      // alone does not load the file.
      assertNull(Logger.getLogger("reloadtest").getLevel());
      FileUtils.writeStringToFile(config, base + "log4j.logger.reloadtest=DEBUG\n", "UTF-8");
      config.setLastModified(System.currentTimeMillis() + 2000);
      // Polls for up to 40 × 50 ms = 2 s, stopping as soon as the reload has set a level.
      for (int i = 0; i < 40 && Logger.getLogger("reloadtest").getLevel() == null; i++) {
        Thread.sleep(50);
      }
      assertEquals(Level.DEBUG, Logger.getLogger("reloadtest").getLevel());
    } finally {
      timer.cancel();
      System.clearProperty("log4j.configuration");
    }
  }

  @Test
  public void rfc3339DatesParse() {
    SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    utc.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Offsets are subtracted to reach UTC: 03:04:05 at -05:00 is 08:04:05, +0200 without a colon
    // gives 01:04:05, and 14:05:30 at +05:30 gives 08:35:30.
    assertEquals("2010-01-02 08:04:05", utc.format(Rfc3339Parser.parse("2010-01-02T03:04:05-05:00")));
    assertEquals("2010-01-02 01:04:05", utc.format(Rfc3339Parser.parse("2010-01-02T03:04:05+0200")));
    assertEquals("2024-03-09 08:35:30", utc.format(Rfc3339Parser.parse("2024-03-09T14:05:30+05:30")));
    assertEquals("2010-01-02 03:04:05", utc.format(Rfc3339Parser.parse("2010-01-02T03:04:05Z")));
    // A date with no time part parses to null instead of throwing.
    assertNull(Rfc3339Parser.parse("2010-01-02"));
  }

  @Test
  public void queriesAreDrawnByWeight() throws Exception {
    File file = new File(tempDir(), "usage.csv");
    // Of the five lines, the quoted term and the three-field line are left out; flu (5), cold (3)
    // and the zero-weight accented term remain, the last coming back as "caf". Their weights total
    // 8, the bound every draw must use.
    FileUtils.writeStringToFile(file, "1,flu,5,x\n2,\"quoted\",9,x\n3,cold,3,x\n4,bad,line\n5,caf\u00e9,0,x\n", "UTF-8");
    // Draws 0 and 4 fall in flu's range 0–4 and draws 5 and 7 in cold's range 5–7; the zero-weight
    // term gets no share of the 8.
    final int[] draws = {0, 4, 5, 7};
    Random fixed = new Random() {
      int i;
      public int nextInt(int bound) {
        assertEquals(8, bound);
        return draws[i++];
      }
    };
    QueryGenerator queries = new QueryGeneratorWebUsageFile(file, fixed);
    assertEquals(Arrays.asList("flu", "cold", "caf"), Arrays.asList(queries.getAllQueries()));
    assertEquals(Arrays.asList("flu", "flu", "cold", "cold"),
        Arrays.asList(queries.getNextQuery(), queries.getNextQuery(), queries.getNextQuery(), queries.getNextQuery()));
    File empty = new File(tempDir(), "empty.csv");
    empty.createNewFile();
    // An empty file yields no terms, and getNextQuery then falls back to "cancer".
    assertEquals("cancer", new QueryGeneratorWebUsageFile(empty).getNextQuery());
  }

  @Test
  public void urlMapperLoadsThePropertiesNamedInConfig() {
    Properties mappings = new Properties();
    // Reads the file named by properties_file for module urlmapper, with none.properties as
    // default, into the given Properties; an unknown module leaves them empty.
    URLMapperUtil.load(mappings, "urlmapper", "properties_file", "none.properties");
    assertEquals("/health/influenza", mappings.getProperty("flu"));
    Properties none = new Properties();
    URLMapperUtil.load(none, "nosuchmodule", "properties_file", "none.properties");
    assertTrue(none.isEmpty());
    // Page 1 keeps the base URL; a later page appends "/" and its number.
    assertEquals("/x", URLMapperUtil.getPageUrl("/x", 1));
    assertEquals("/x/3", URLMapperUtil.getPageUrl("/x", 3));
  }
}
