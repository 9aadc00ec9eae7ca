package com.selrilin.api.client.bitly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BitlyApiClientTest {

  @Test
  public void encryptRoundTrips() {
    for (String url : new String[] {"http://example.com/a?b=c&d=e f", "http://x.org/caf\u00e9/\u6587"}) {
      String hash = BitlyApiClient.encrypt(url);
      assertEquals(hash, java.net.URLEncoder.encode(hash, java.nio.charset.StandardCharsets.UTF_8));
      assertNotEquals(url, hash);
      assertEquals(url, BitlyApiClient.decrypt(hash));
    }
    assertNull(BitlyApiClient.encrypt(null));
  }
}
