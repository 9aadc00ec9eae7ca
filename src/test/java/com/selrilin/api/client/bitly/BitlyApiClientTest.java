/*
 * Tests the URL-shortening client against a local HTTP server that runs as a separate Java
 * process, started once for the whole class. Setup starts that process on the port of the
 * configured base_url and waits for its ready line. A daemon thread then copies each later output
 * line, one per request received, into a shared list. The tests compare request counts before and
 * after client calls, so they hold whatever earlier tests have already sent. Two ehcache caches
 * are wired into one client that all tests share.
 */
package com.selrilin.api.client.bitly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selrilin.util.Config;

public class BitlyApiClientTest {

  private static Process standIn;
  /**
   * Copy-on-write because the reader thread appends to the list while test code iterates over it
   * in count.
   */
  private static final List<String> requests = new CopyOnWriteArrayList<String>();
  private static Cache tokens;
  private static BitlyApiClient client;

  @BeforeClass
  public static void startStandIn() throws Exception {
    // The port is taken from config so that the process listens where the client will connect. The
    // last two arguments are the credentials the tests pass to shorten.
    int port = new URL(Config.getConfig("bitly").getValue("base_url")).getPort();
    standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BitlyStandIn.java",
        String.valueOf(port), "alice", "pw").redirectErrorStream(true).start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8));
    // Blocks until the first output line arrives, so no test runs before the server is ready; any
    // other first line fails setup.
    assertEquals("listening on " + port, out.readLine());
    Thread reader = new Thread() {
      public void run() {
        try {
          for (String line; (line = out.readLine()) != null;) {
            requests.add(line);
          }
        } catch (Exception e) {
          // the stand-in stopped
        }
      }
    };
    // Daemon so that the reader cannot keep the JVM alive after the process is destroyed.
    reader.setDaemon(true);
    reader.start();

    CacheManager manager = CacheManager.create();
    manager.addCache("bitlyTokens");
    manager.addCache("bitlyUrls");
    tokens = manager.getCache("bitlyTokens");
    client = new BitlyApiClient();
    client.setAccessTokenCache(tokens);
    client.setShortenedUrlCache(manager.getCache("bitlyUrls"));
  }

  @AfterClass
  public static void stopStandIn() {
    standIn.destroy();
    CacheManager.getInstance().shutdown();
  }

  private static int count(String request) throws InterruptedException {
    // The pause gives the reader thread time to copy the lines for requests just made; counting at
    // once could miss them.
    Thread.sleep(200);
    int n = 0;
    for (String line : requests) {
      n += line.equals(request) ? 1 : 0;
    }
    return n;
  }

  @Test
  public void shortensThroughTheStandInAndCaches() throws Exception {
    String plain = "http://example.com/a";
    String tricky = "http://example.com/s?q=a&b=c d#top";
    int shortens = count("GET /v3/shorten");
    String first = client.shorten("alice", "pw", plain);
    String second = client.shorten("alice", "pw", tricky);
    assertTrue(first.startsWith("http://127.0.0.1:"));
    assertNotEquals(first, second);
    assertEquals(shortens + 2, count("GET /v3/shorten"));
    // The server must have received the tricky URL intact: its query, space and fragment do not
    // split it.
    assertTrue(requests.contains("longUrl " + tricky));

    // Repeating the same URL must be served from the cache. The result matches and the shorten
    // count stays at two more than at the start.
    assertEquals(second, client.shorten("alice", "pw", tricky));
    assertEquals(shortens + 2, count("GET /v3/shorten"));

    // A blank user, a URL without a scheme and a wrong password each return null rather than
    // throwing.
    assertNull(client.shorten(" ", "pw", plain));
    assertNull(client.shorten("alice", "pw", "no scheme here"));
    assertNull(client.shorten("alice", "wrong", plain));
  }

  @Test
  public void staleTokenIsReplacedOnUnknownError() throws Exception {
    // Seeds the token cache under the user:password key, so the first shorten call uses a token
    // the server rejects. Exactly one new token request is expected, and afterwards the cache must
    // hold the new token.
    tokens.put(new Element("alice:pw", "stale-token"));
    int before = count("POST /oauth/access_token");
    assertTrue(client.shorten("alice", "pw", "http://example.com/stale").startsWith("http://127.0.0.1:"));
    assertEquals(before + 1, count("POST /oauth/access_token"));
    assertNotEquals("stale-token", tokens.get("alice:pw").getValue());
  }

  @Test
  public void encryptRoundTrips() {
    for (String url : new String[] {"http://example.com/a?b=c&d=e f", "http://x.org/caf\u00e9/\u6587"}) {
      String hash = BitlyApiClient.encrypt(url);
      // Encoding the hash must leave it unchanged, which shows it holds only characters that need
      // no percent-encoding in a query value.
      assertEquals(hash, URLEncoder.encode(hash, StandardCharsets.UTF_8));
      assertNotEquals(url, hash);
      assertEquals(url, BitlyApiClient.decrypt(hash));
    }
    assertNull(BitlyApiClient.encrypt(null));
  }
}
