/*
 * Turns long URLs into short ones through the bitly API, caching per-login access tokens and
 * finished short URLs in two injected Ehcache caches. shorten checks its input and the short-URL
 * cache, gets a token from getAccessToken (cache first, otherwise a POST with preemptive basic
 * auth), then sends a GET. A 500 reply whose body is unknown_error gets one retry with a token
 * fetched past the cache. All HTTP goes through executeMethod, which wraps status and trimmed body
 * in a Response and turns exceptions into status 0. shorten uses both caches without null checks,
 * so both setters must run before it.
 */
package com.selrilin.api.client.bitly;

import com.selrilin.core.service.CryptographyService;
import com.selrilin.core.serviceimpl.CryptographyServiceImpl;
import com.selrilin.util.Config;
import com.selrilin.util.HTMLUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;

public class BitlyApiClient {

  private final Log logger = LogFactory.getLog(getClass().getName());

  /**
   * Shared by every call; the multi-threaded connection manager lets concurrent shorten calls draw
   * on one connection pool.
   */
  private final HttpClient httpClient;

  /**
   * Read from the bitly config section, with the public API host as the fallback; the two URLs
   * below are built from it when the instance is created, so a later config change needs a new
   * instance.
   */
  private final String baseUrl = Config.getConfig("bitly").getValue("base_url", "https://api-ssl.bitly.com");

  private final String accessTokenUrl = baseUrl + "/oauth/access_token";

  /**
   * String.format fills in the token first and then the already URL-encoded long URL; the body of
   * a 200 reply is returned as the short URL, so it must be the bare link.
   */
  private final String shortenUrlFormat = baseUrl + "/v3/shorten?access_token=%s&longUrl=%s&format=txt";

  /**
   * Keys are user:password for tokens and user:password:longUrl for short URLs.
   */
  private Cache accessTokenCache, shortenedUrlCache;

  private final static String secret = "<SECRET>";

  private static final CryptographyService crypto = new CryptographyServiceImpl();

  /**
   * A null input gives null; any other input goes through the shared crypto service with the
   * class-wide key, which decrypt also uses.
   */
  public static String encrypt(String longUrl) {
	    if (longUrl == null) return null;
	    return crypto.encrypt(longUrl, secret);
  }

  public static String decrypt(String hash) {
    if (hash == null) return null;
    return crypto.decrypt(hash, secret);
  }
  
  /**
   * Each login has an access token. Therefore, it is necessary to cache these.
   */
  @Required
  public void setAccessTokenCache(final Cache accessTokenCache) {
    this.accessTokenCache = accessTokenCache;
  }

  /**
   * This cache is to make sure we never make the same "shorten" request twice.
   */
  @Required
  public void setShortenedUrlCache(final Cache shortenedUrlCache) {
    this.shortenedUrlCache = shortenedUrlCache;
  }

  /**
   * Timeouts are in milliseconds: one second to wait for a pooled connection and one second of
   * socket silence, with at most 10 redirects and 10 connections per host.
   */
  public BitlyApiClient() {
    httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());

    httpClient.getParams().setConnectionManagerTimeout(1000);
    httpClient.getParams().setSoTimeout(1000);
    httpClient.getParams().setParameter(HttpClientParams.MAX_REDIRECTS, 10);
    httpClient.getHttpConnectionManager().getParams().setDefaultMaxConnectionsPerHost(10);
  }

  /**
   * Returns the short url for the given url, from the cache if present, or null on failure.
   */
  public String shorten(String user, String password, String longUrl) {

    // Blank covers null, empty and whitespace-only strings; any of these returns null before a
    // cache or the network is touched.
    if (StringUtils.isBlank(user) || StringUtils.isBlank(password) || StringUtils.isBlank(longUrl)) {
      return null;
    }

    String shortUrl;
    // First, check cache for the already shortened url and return it if it exists.
    final String cacheKey = user + ":" + password + ":" + longUrl;
    Element e = shortenedUrlCache.get(cacheKey);
    if (e != null) {
      return (String) e.getValue();
    }

    try {
      // Parsing only rejects malformed input, such as "example.com" with no protocol; the URL
      // object is thrown away.
      new URL(longUrl);
    } catch (MalformedURLException e2) {
      logger.warn("Invalid URL [" + longUrl + "]");
      return null;
    }

    // We'll need an access token
    String token = getAccessToken(user, password, false);
    if (token == null) {
      logger.error("Cannot shorten URL [" + longUrl + "] because did not get valid access token for user [" + user + "]");
      return null;
    }
    // The URL is trimmed before encoding, while the cache key above keeps the untrimmed form.
    String encUrl = HTMLUtil.urlEncode(longUrl.trim());
    GetMethod get = new GetMethod(String.format(shortenUrlFormat, token, encUrl));
    // There is no auth state here because the token travels in the query string.
    Response res = executeMethod(null, get, null);
    shortUrl = null;

    // Only this status with this body, compared without regard to case after trimming, counts as a
    // stale token; any other failure skips the retry and ends in null.
    if (res.status == 500 && "unknown_error".equalsIgnoreCase(res.body)) {
      // Retry the request with a freshly fetched access token.
      token = getAccessToken(user, password, true);
      if (token == null) {
        logger.error("Cannot shorten URL [" + longUrl + "] because did not get valid access token for user [" + user + "]");
        return null;
      }
      get = new GetMethod(String.format(shortenUrlFormat, token, encUrl));
      res = executeMethod(null, get, null);
    }

    // After a retry res holds the second reply, so only that one decides; status 0 from
    // executeMethod also ends in null.
    if (res.status == 200) {
      shortUrl = res.body;
    }

    // Failures are not cached, so the next call for the same URL tries again.
    if (shortUrl != null) {
      // If we succeeded in getting a short url, put it in ye olde cache
      e = new Element(cacheKey, shortUrl);
      shortenedUrlCache.put(e);
    }

    return shortUrl;
  }

  /**
   * With refreshCache true the cache read is skipped, but a newly fetched token still overwrites
   * the entry, so the retry in shorten also refreshes the token for later calls.
   */
  private String getAccessToken(String user, String password, boolean refreshCache) {
    final String cacheKey = user + ":" + password;
    if (!refreshCache) {
      // First check cache
      final Element e = accessTokenCache.get(cacheKey);
      if (e != null) {
        return (String) e.getValue();
      }
    }

    PostMethod post;
    final HttpState state = new HttpState();
    // The credentials apply to any host and realm and are sent up front instead of after a 401
    // challenge, so one request gets the token.
    state.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
    state.setAuthenticationPreemptive(true);
    post = new PostMethod(accessTokenUrl);

    Response res = executeMethod(null, post, state);
    String token = null;
    if (res.status == 200) {
      token = res.body;
    }

    if (token != null) {
      Element e = new Element(cacheKey, token);
      accessTokenCache.put(e);
    }

    return token;
  }

  /**
   * Status 0 with a null body stands for a request that threw; bodies are trimmed so the
   * unknown_error check and the returned tokens and links ignore surrounding whitespace.
   */
  private class Response {
    final int status;
    final String body;

    Response(int s, String t) {
      status = s;
      body = t == null ? null : t.trim();
    }
  }

  /**
   * Used only in log messages; returns null for the shorten GET, which has no state.
   */
  private String extractUsername(HttpState state) {
    if (state == null) {
      return null;
    }

    Credentials c = state.getCredentials(AuthScope.ANY);
    if (c instanceof UsernamePasswordCredentials) {
      return ((UsernamePasswordCredentials) c).getUserName();
    } else {
      return null;
    }
  }

  /**
   * Exceptions thrown while executing or reading the body are logged and turned into status 0;
   * finally releases the connection back to the pool on every path.
   */
  private Response executeMethod(HostConfiguration config, HttpMethod method, HttpState state) {
    Response res;
    try {
      try {
        // The body is read inside the try, before finally releases the connection.
        res = new Response(httpClient.executeMethod(config, method, state), method.getResponseBodyAsString());
        // Non-200 replies are still returned, so callers decide by status.
        if (res.status != 200) {
          logger.warn(res.status + " " + res.body + " for user [" + extractUsername(state) + "] - " + method.getURI());
        }
        return res;
      } catch (Exception e) {
        logger.error("Error executing method [" + method.getURI() + "] for user [" + extractUsername(state) + "]", e);
      } finally {
        method.releaseConnection();
      }
    } catch (IOException e1) {
      // Reading the URI for the error log failed; fall through to the empty response.
    }
    // Something is definitely wrong if we're here.
    return new Response(0, null);
  }
}
