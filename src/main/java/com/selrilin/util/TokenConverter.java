package com.selrilin.util;

/**
 * Convert the string representation of a token.
 */
public interface TokenConverter<T> {

  /**
   * Parses one token string into a value of type T.
   */
  T convert(String token);
}
