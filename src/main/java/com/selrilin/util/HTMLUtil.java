package com.selrilin.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * HTML and URL helpers.
 */
public class HTMLUtil {

  /**
   * Percent-encodes the text in UTF-8 as one query value, so that "&", "?", "=", "#", spaces and
   * non-ASCII characters stay inside it.
   */
  public static String urlEncode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
