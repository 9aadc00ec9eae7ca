/*
 * Starts local HTTP and HTTPS servers on free ports, both served by one handler that routes by
 * path. The tests then call HttpProxyUtil's get, post and sslGet variants to check status
 * handling, sent headers, the output map, timeouts, retries, form encoding and trust of a
 * self-signed certificate. The last test reads the private static httpclient field to check the
 * connection limits taken from the "httpproxyutil" settings.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HttpProxyUtilTest {

  /**
   * Static because the servers are started once in startServers and shared by every test.
   */
  private static HttpServer http;
  private static HttpsServer https;
  private static String base;
  private static String sslBase;
  /**
   * Counts /flaky requests: odd-numbered hits are closed with no response, so a first attempt
   * fails and one retry succeeds. Tests reset it before use.
   */
  private static final AtomicInteger flakyHits = new AtomicInteger();

  @BeforeClass
  public static void startServers() throws Exception {
    HttpHandler handler = new HttpHandler() {
      public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body;
        int status = 200;
        if (path.equals("/missing")) {
          status = 404;
          body = "nope";
        } else if (path.equals("/headers")) {
          // Echoes the X-Test header and the Cache-control values, showing what the client
          // actually sent.
          body = ex.getRequestHeaders().getFirst("X-Test") + "|" + ex.getRequestHeaders().get("Cache-control");
        } else if (path.equals("/form")) {
          body = IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8);
        } else if (path.equals("/slow")) {
          sleep(1500);
          body = "slow";
        } else if (path.equals("/flaky") && flakyHits.incrementAndGet() % 2 == 1) {
          ex.close();
          return;
        } else {
          // getRawQuery is null when there is no query, which gives the reply "hi null".
          body = "hi " + ex.getRequestURI().getRawQuery();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
      }
    };
    // Port 0 lets the OS choose a free port; the base URL is built from the port actually bound.
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", handler);
    http.start();
    base = "http://127.0.0.1:" + http.getAddress().getPort();

    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
    https.createContext("/", handler);
    https.start();
    sslBase = "https://127.0.0.1:" + https.getAddress().getPort();
  }

  /**
   * Runs the JDK's keytool to create an RSA key pair in a temporary PKCS12 store, requires exit
   * code 0, then loads the key into a KeyManagerFactory for a TLS context with default trust
   * managers and randomness.
   */
  private static SSLContext selfSigned() throws Exception {
    File dir = Files.createTempDirectory("tls").toFile();
    File store = new File(dir, "server.p12");
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2",
        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(new FileInputStream(store), "changeit".toCharArray());
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, "changeit".toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }

  /**
   * Restores the interrupt flag instead of losing it, so the handler still returns a reply.
   */
  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @AfterClass
  public static void stopServers() {
    http.stop(0);
    https.stop(0);
  }

  @Test
  public void getAcceptsAnyStatusOrOnly200() {
    // get appends a line separator after each line it reads, so expected bodies end with one.
    String nl = System.getProperty("line.separator");
    assertEquals("hi a=1" + nl, HttpProxyUtil.get(base + "/?a=1"));
    // By default a 404 body is still returned; with the flag true, only a 200 response yields
    // content, so the result is "". A blank URL gives "".
    assertEquals("nope" + nl, HttpProxyUtil.get(base + "/missing"));
    assertEquals("", HttpProxyUtil.get(base + "/missing", true));
    assertEquals("hi null" + nl, HttpProxyUtil.get(base + "/", true));
    assertEquals("", HttpProxyUtil.get(" "));
  }

  @Test
  public void getSendsHeadersAndFillsTheOutputMap() {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("X-Test", "yes");
    // The client adds Cache-control no-cache and no-store beyond the caller's headers.
    assertEquals("yes|[no-cache, no-store]", HttpProxyUtil.get(base + "/headers", headers).trim());

    Map<String, String> output = new HashMap<String, String>();
    // Arguments are the URL, the 200-only flag, two timeouts in milliseconds, a retry count and an
    // output map, which receives content and status even when the return value is "".
    assertEquals("", HttpProxyUtil.get(base + "/missing", true, 1000, 1000, 0, output));
    assertEquals("nope", output.get("content").trim());
    assertEquals("404", output.get("status"));
  }

  @Test
  public void getTimesOutAndRetries() {
    // The handler sleeps 1500 ms, past the 300 ms timeout argument, so the call gives "".
    assertEquals("", HttpProxyUtil.get(base + "/slow", false, 300, 1000));
    flakyHits.set(0);
    // With zero retries the dropped first hit gives ""; with one retry the second hit succeeds,
    // and a count of 2 shows exactly one retry.
    assertEquals("", HttpProxyUtil.get(base + "/flaky", false, 1000, 1000, 0));
    flakyHits.set(0);
    assertEquals("hi null", HttpProxyUtil.get(base + "/flaky", false, 1000, 1000, 1).trim());
    assertEquals(2, flakyHits.get());
  }

  @Test
  public void postSendsUrlEncodedForm() {
    Map<String, String> form = new LinkedHashMap<String, String>();
    form.put("q", "a&b=c d");
    form.put("n", "\u00e9");
    // "&" becomes %26, "=" %3D, space "+", and the non-ASCII value its UTF-8 bytes
    // percent-encoded; the LinkedHashMap keeps q before n.
    assertEquals("q=a%26b%3Dc+d&n=%C3%A9", HttpProxyUtil.post(base + "/form", form, true).trim());
  }

  @Test
  public void sslGetTrustsSelfSignedOnlyWhenAsked() {
    // The query is passed as given; with the last flag true the self-signed certificate is
    // accepted, while with false the call fails and gives "".
    assertEquals("hi q=a%26b%20c", HttpProxyUtil.sslGet(sslBase + "/p?q=a%26b%20c", true, true).trim());
    assertEquals("", HttpProxyUtil.sslGet(sslBase + "/p?q=1", true, false));
  }

  @Test
  public void perHostLimitFollowsTheSettingEvenWhenItEqualsTheTotal() throws Exception {
    // getAll is the live settings map; a copy is kept so the original values are restored in
    // finally, and the closing get runs with them.
    Map<String, String> settings = Config.getConfig("httpproxyutil").getAll();
    Map<String, String> saved = new HashMap<String, String>(settings);
    settings.put("httpclient.max_total_connections", "6");
    settings.put("httpclient.max_per_host_connections", "6");
    try {
      HttpProxyUtil.get(base + "/");
      // Reflection reads the private static client to inspect its connection manager's per-host
      // limit.
      Field field = HttpProxyUtil.class.getDeclaredField("httpclient");
      field.setAccessible(true);
      HttpClient client = (HttpClient) field.get(null);
      assertEquals(6, client.getHttpConnectionManager().getParams()
          .getMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION));
    } finally {
      settings.putAll(saved);
      HttpProxyUtil.get(base + "/");
    }
  }
}
