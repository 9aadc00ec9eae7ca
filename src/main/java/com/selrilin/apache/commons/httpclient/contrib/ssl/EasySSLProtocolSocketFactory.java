/*
 * Builds TLS sockets for Commons HttpClient whose trust manager has empty check methods, so
 * certificate chains are taken without being examined. A single SSLContext is made lazily under
 * the instance lock on first use, and every createSocket overload hands off to that context's
 * socket factory. The overload that takes connection params binds and connects in two steps so
 * that a connection timeout can be enforced. Instances compare equal by class alone.
 */
package com.selrilin.apache.commons.httpclient.contrib.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Makes SSL sockets that accept any server certificate, self-signed or otherwise untrusted.
 * Use it only where the server is known and encryption alone is wanted: it gives no protection
 * against a server that pretends to be another.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

  /**
   * Both check methods return normally without reading the chain, so this trust manager rejects no
   * chain. The issuer list is an empty array rather than null.
   */
  private static final TrustManager ACCEPT_ALL = new X509TrustManager() {
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  };

  /**
   * Set by the first call to getSocketFactory and kept for the life of the instance. Null means it
   * has not been built yet or the last attempt failed.
   */
  private SSLContext sslContext;

  /**
   * Synchronized so that two threads cannot both build the context. Any GeneralSecurityException
   * is reported as IOException, the checked exception the socket methods already declare.
   */
  private synchronized SSLSocketFactory getSocketFactory() throws IOException {
    if (sslContext == null) {
      try {
        sslContext = SSLContext.getInstance("TLS");
        // The null key managers and null random source let the platform defaults apply; only the
        // trust side is replaced.
        sslContext.init(null, new TrustManager[] { ACCEPT_ALL }, null);
      } catch (GeneralSecurityException e) {
        // Cleared because getInstance may have succeeded before init failed; without this a
        // context that was never initialized would be reused, and the next call would not start
        // over.
        sslContext = null;
        throw new IOException("Cannot create the SSL context", e);
      }
    }
    return sslContext.getSocketFactory();
  }

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
      throws IOException, UnknownHostException {
    return getSocketFactory().createSocket(host, port, localAddress, localPort);
  }

  /**
   * Honours the connection timeout of the params; 0 waits as long as the system does.
   */
  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
      HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
    if (params == null) {
      throw new IllegalArgumentException("Parameters may not be null");
    }
    int timeout = params.getConnectionTimeout();
    // A timeout of 0 goes to the plain four-argument overload, whose connect has no limit of its
    // own.
    if (timeout == 0) {
      return createSocket(host, port, localAddress, localPort);
    }
    // An unconnected socket is needed because the factory's connecting overloads take no timeout;
    // bind then connect reproduces the same local address and port with a limit.
    Socket socket = getSocketFactory().createSocket();
    socket.bind(new InetSocketAddress(localAddress, localPort));
    try {
      socket.connect(new InetSocketAddress(host, port), timeout);
    } catch (java.net.SocketTimeoutException e) {
      // Closed before rethrowing so that a timed-out attempt does not leave the socket open.
      socket.close();
      throw new ConnectTimeoutException("Connecting to " + host + ":" + port + " timed out after " + timeout + " ms");
    }
    return socket;
  }

  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
    return getSocketFactory().createSocket(host, port);
  }

  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException, UnknownHostException {
    return getSocketFactory().createSocket(socket, host, port, autoClose);
  }

  public boolean equals(Object obj) {
    // True for any instance of exactly this class, with subclasses excluded, which keeps it
    // consistent with hashCode, since that also uses only the class.
    return obj != null && obj.getClass().equals(getClass());
  }

  public int hashCode() {
    return getClass().hashCode();
  }
}
