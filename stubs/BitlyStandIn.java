/*
 * Stand-in for the bitly v3 API, which can't be reached from this machine. It is not bitly: a small
 * server of this project's own, for BitlyApiClient's tests and README commands.
 *
 *   POST /oauth/access_token   with Basic auth of the user and password it was started with:
 *                              200 and a new token.
 *   GET  /v3/shorten?access_token=...&longUrl=...&format=txt
 *                              200 and a short URL, the same one each time for the same long URL;
 *                              500 "UNKNOWN_ERROR" for a token it did not issue.
 *
 * Run: java stubs/BitlyStandIn.java <port, 0 for any> <user> <password>
 * It prints "listening on <port>", then a line per request and the long URL of each shorten.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BitlyStandIn {

  private final Set<String> tokens = ConcurrentHashMap.newKeySet();
  private final Map<String, String> shortUrls = new ConcurrentHashMap<>();
  private final String basicAuth;
  private String shortBase;

  BitlyStandIn(String user, String password) {
    basicAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  public static void main(String[] args) throws IOException {
    BitlyStandIn standIn = new BitlyStandIn(args[1], args[2]);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/", standIn::handle);
    server.start();
    int port = server.getAddress().getPort();
    standIn.shortBase = "http://127.0.0.1:" + port + "/";
    System.out.println("listening on " + port);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    System.out.println(method + " " + path);
    if (method.equals("POST") && path.equals("/oauth/access_token")) {
      if (!basicAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        reply(exchange, 401, "INVALID_LOGIN");
        return;
      }
      String token = UUID.randomUUID().toString().replace("-", "");
      tokens.add(token);
      reply(exchange, 200, token);
    } else if (method.equals("GET") && path.equals("/v3/shorten")) {
      Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
      String longUrl = query.get("longUrl");
      if (!tokens.contains(query.get("access_token"))) {
        reply(exchange, 500, "UNKNOWN_ERROR");
      } else if (longUrl == null || longUrl.isEmpty()) {
        reply(exchange, 500, "MISSING_ARG_URI");
      } else {
        System.out.println("longUrl " + longUrl);
        String shortUrl = shortUrls.computeIfAbsent(longUrl, u -> shortBase + Integer.toString(shortUrls.size() + 1, 36));
        reply(exchange, 200, shortUrl + "\n");
      }
    } else {
      reply(exchange, 404, "NOT_FOUND");
    }
  }

  private static Map<String, String> parseQuery(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String part : rawQuery.split("&")) {
        int eq = part.indexOf('=');
        if (eq > 0) {
          query.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
              URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return query;
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
