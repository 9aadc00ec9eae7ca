package com.selrilin.util;

import com.selrilin.apache.commons.httpclient.contrib.ssl.EasySSLProtocolSocketFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers for proxying GET and POST requests through a shared
 * {@link HttpClient}.
 */
public class HttpProxyUtil {
    protected HttpProxyUtil() { }
    private static final Log log = LogFactory.getLog(HttpProxyUtil.class);
    
    private static final String HEADER_CACHE_CONTROL = "Cache-Control";
    private static final String LINE_TERMINATOR = System.getProperty("line.separator");
    
    public static final int MAX_TOTAL_CONNECTIONS = 100;
    public static final int MAX_PER_HOST_CONNECTIONS = 10;
    
    private static HttpClient httpclient = new HttpClient(new MultiThreadedHttpConnectionManager());
    


    /**
     * Proxy Up a Get request to the given url, accepting any HTTP status.
     * Any errors result an empty string being returned.
     *
     * @param url - Provide url to proxy
     * @return The Raw string response from the server.
     */
    public static String get(final String url) {
        return get(url, false, 
                getDefaultReadTimeout(),
                getDefaultConnectTimeout());
    }
    
    /**
     * Proxy Up a Get request to the given url.
     * Any errors result an empty string being returned.
     *
     * @param url - Provide url to proxy
     * @param successfulRequestOnly should we mark as 'success' for HTTP statuses
     * 200 only?
     * @return The Raw string response from the server.
     */
    public static String get(final String url, final boolean successfulRequestOnly) {
        return get(url, successfulRequestOnly, 
                getDefaultReadTimeout(),
                getDefaultConnectTimeout());
    }

    public static String get (final String url, final Map <String, String> header) {
        GetMethod httpget = new GetMethod (url);
        return getInternal (url, httpget, null, true,
                 getDefaultReadTimeout(),
                 getDefaultConnectTimeout(),
                 getDefaultRetries(),
                 header,
                 null);
    }


    /**
     * Proxy Up a Get request to the given url.
     *
     * @param url - Provide url to proxy
     * @param successfulRequestOnly should we mark as 'success' for HTTP statuses
     * 200 only?
     * @param readTimeout - Read Timeout (only use if you know what this means)
     * @param connectTimeout - Connect Timeout (only use if you know what this means)
     * 
     * @return The Raw string response from the server, or empty on error.
     */
    public static String get(final String url, final boolean successfulRequestOnly,
            final int readTimeout, final int connectTimeout) {
        return get(url, successfulRequestOnly, 
                readTimeout,
                connectTimeout,
                getDefaultRetries());
    }

    /**
     * Proxy Up a Post request to the given url, using the default timeouts
     * and retries.
     * @param url - Provide url to proxy
     * @param data the data to post
     * @param successfulRequestOnly should we mark as 'success' for HTTP statuses
     * 200 only?
     * 
     * @return The Raw string response from the server, or empty on error.
     */
    public static String post(final String url, final Map<String, String> data, 
    		final boolean successfulRequestOnly) {
    	return post(url, data, successfulRequestOnly,
                getDefaultReadTimeout(),
                getDefaultConnectTimeout(),
                getDefaultRetries());
    }

    /**
     * Proxy Up a Get request to the given url.
     * Any errors result an empty string being returned.
     *
     * @param url - Provide url to proxy
     * @param successfulRequestOnly should we mark as 'success' for HTTP statuses
     * 200 only?
     * @param readTimeout - Read Timeout (only use if you know what this means)
     * @param connectTimeout - Connect Timeout (only use if you know what this means)
     * @param retries the maximum number of retries
     * 
     * @return The Raw string response from the server.
     */
    public static String get(final String url, final boolean successfulRequestOnly,
            final int readTimeout, final int connectTimeout, final int retries) {
    	GetMethod httpget = new GetMethod (url);
    	return getInternal(url, httpget, null, successfulRequestOnly, readTimeout,
    			connectTimeout, retries, null, null);
    }
    
    /**
     * Executes the given get or post method against the url.  Cache control is
     * set to 'no-cache' and 'no-store'.
     * 
     * @param url - Provide url to proxy
     * @param httpget - a post or get method
     * @param hc optional host configuration to execute the method with
     * @param acceptOnlyWhenSuccess should we mark as 'success' for HTTP statuses
     * 200 only?
     * @param readTimeout - Read Timeout (only use if you know what this means)
     * @param connectTimeout - Connect Timeout (only use if you know what this means)
     * @param maxRetries max retries before giving up
     * @param header extra headers to add
     * @param outputheader where we put the response content and status
     * 
     * @return The Raw string response from the server, or empty on error.
     */
    private static String getInternal(final String url, final HttpMethodBase httpget, 
    		final HostConfiguration hc, final boolean acceptOnlyWhenSuccess, final int readTimeout, 
    		final int connectTimeout, final int maxRetries, final Map<String, String> header, 
    		final Map<String,String> outputheader ) {
    	if (StringUtils.isBlank(url)) {
    		log.info("Url is null or empty.  Nothing to proxy.");
    		return "";
    	}

        if (log.isDebugEnabled()) {
        	log.debug("Trying to proxy [" + url + "], readTimeout [" + readTimeout + "] ms, " +
        			"connectTimeout [" + connectTimeout + "] ms.  Accept HTTP Status 200 only [" +
        			acceptOnlyWhenSuccess + "]");
        }
        
        httpget.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
                new DefaultHttpMethodRetryHandler(maxRetries, false));

        try {

        	if (header != null) {
        		for ( Map.Entry <String, String> field : header.entrySet()) {
        			httpget.addRequestHeader(field.getKey(), field.getValue());
        		}
        	}
            httpget.addRequestHeader(HEADER_CACHE_CONTROL, "no-cache");
            httpget.addRequestHeader(HEADER_CACHE_CONTROL, "no-store");
                
        	// Be sure to specify the character set.
        	httpget.getParams().setParameter( HttpMethodParams.HTTP_CONTENT_CHARSET , "UTF-8" );
        
        	if (readTimeout > 0) {
        		httpget.getParams().setSoTimeout(readTimeout);
        	}
        
        	if (connectTimeout > 0) {
        		httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(
        				connectTimeout);
        	}
        
        	// get the current values so we only change those that differ from what
        	// we'd like.
        	int currentMaxTotalConnections = httpclient.getHttpConnectionManager().
        		getParams().getMaxTotalConnections();
        	int configMaxTotalConnections = Config.getConfig("httpproxyutil").
        		getValueAsInt("httpclient.max_total_connections", MAX_TOTAL_CONNECTIONS);
        	
        	if (currentMaxTotalConnections != configMaxTotalConnections) {
        		httpclient.getHttpConnectionManager().getParams().
        			setMaxTotalConnections(configMaxTotalConnections);
        	}
        
        	// same as above - only change the current value if it differs
        	int currentPerHostConnections = httpclient.getHttpConnectionManager().
        		getParams().getMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION);
        	int configPerHostConnections = Config.getConfig("httpproxyutil")
        		.getValueAsInt("httpclient.max_per_host_connections", 
        				MAX_PER_HOST_CONNECTIONS);
        	
        	if (currentPerHostConnections != configPerHostConnections) {
        		httpclient.getHttpConnectionManager().getParams().
        			setMaxConnectionsPerHost(
        				HostConfiguration.ANY_HOST_CONFIGURATION, 
        				configPerHostConnections);
        	}
        	
            int status = (hc != null) 
	            ? httpclient.executeMethod(hc, httpget)
	            : httpclient.executeMethod(httpget);
	        InputStream in = httpget.getResponseBodyAsStream();
        
	        String charset = httpget.getResponseCharSet();
        			
	        final StringBuilder buffer = new StringBuilder();
	        BufferedReader reader = null;
	        try {
	        	reader = new BufferedReader(new InputStreamReader(in, charset));

	        	String line;
	        	while ((line = reader.readLine()) != null) {
	        		buffer.append(line).append(LINE_TERMINATOR);
	        	}
	        }
	        finally {
	        	IOUtils.closeQuietly(reader);
	        	IOUtils.closeQuietly(in);
	        }
        
        	if (outputheader != null) {
        		outputheader.put("content", buffer.toString());
        		outputheader.put("status", Integer.toString(status));
        	}

        	if (acceptOnlyWhenSuccess && status != HttpStatus.SC_OK) {
	        	if (log.isDebugEnabled()) {
	        		log.debug("Not accepting response: HTTP Status [" + status
	                    + "] returned.");
	        	}
	        	return "";
	        } 
        	else {
	        	return buffer.toString();
	        }
        } 
        catch (Exception e) {
        	log.warn("Error proxying to url '" + url + "'", e);
	        return "";
        }
        finally {
        	httpget.releaseConnection();
        }
    }

    /**
     * A GET method for ssl/https, optionally allowing untrusted certificates.
     * Same rules as get/retry/etc above.
     * 
     * @param url
     * @param successfulRequestOnly should we mark as 'success' for HTTP statuses
     * 200 only?
     * @param ignoreInvalidCertificate whether or not to ignore cert errors.
     * @return The Raw string response from the server, or empty on error.
     */
    public static String sslGet(final String url, 
    		final boolean successfulRequestOnly,
    		final boolean ignoreInvalidCertificate) {
    	final GetMethod httpget;
    	final HostConfiguration hc;
    	if (ignoreInvalidCertificate) {
    		try {
	        	URI uri = new URI(url, true);
	        	httpget = new GetMethod(uri.getEscapedPathQuery());
	        	Protocol easyhttps = new Protocol("https", 
	        			new EasySSLProtocolSocketFactory(), 443);
	        	hc = new HostConfiguration();
	            hc.setHost(uri.getHost(), uri.getPort(), easyhttps);
        	} 
        	catch (URIException e) {
        		throw new IllegalArgumentException(e);
        	}
    	}
    	else {
    		httpget = new GetMethod(url);
    		hc = null;
    	}
    	
    	return getInternal(url, httpget, hc, successfulRequestOnly,
    			getDefaultReadTimeout(),
                getDefaultConnectTimeout(),
                getDefaultRetries(),
                null, 
                null);
    }

    /**
     * Proxy Up a Post request to the given url with the data as form
     * parameters.  Any errors result an empty string being returned.
     *
     * @param url - Provide url to proxy
     * @param data the data to post
     * @param successfulRequestOnly should we mark as 'success' for HTTP statuses
     * 200 only?
     * @param readTimeout - Read Timeout (only use if you know what this means)
     * @param connectTimeout - Connect Timeout (only use if you know what this means)
     * @param retries max retries before giving up
     * 
     * @return The Raw string response from the server.
     */
    public static String post(final String url, final Map<String, String> data, 
    		final boolean successfulRequestOnly, final int readTimeout, 
    		final int connectTimeout, final int retries) {
    	PostMethod httppost = new PostMethod(url);
    	final NameValuePair[] nvPair= new NameValuePair[data.size()];
    	
    	int index = 0;
        for(String name : data.keySet()){
            NameValuePair nameValuePair = new NameValuePair(name,data.get(name));
            nvPair[index++] = nameValuePair;
        }
        
        httppost.setRequestBody(nvPair);
        return getInternal(url, httppost, null, successfulRequestOnly, readTimeout,
    			connectTimeout, retries, null, null);
    }

    public static String get (final String url, final boolean acceptOnlyWhenSuccess,
             final int readTimeoutMs, final int connectTimeoutMs,
             final int maxRetries,
             final Map<String,String> outputHeaders) {
        GetMethod httpget = new GetMethod (url);
    	return getInternal(url, httpget, null, acceptOnlyWhenSuccess, 
        		readTimeoutMs, connectTimeoutMs, maxRetries, null, outputHeaders);
    	
    }
    
    public static int getDefaultReadTimeout() {
        return Config.getConfig("httpproxyutil")
            .getValueAsInt("read_timeout", 5000);
    }

    public static int getDefaultConnectTimeout() {
        return Config.getConfig("httpproxyutil")
            .getValueAsInt("connect_timeout", 1000);
    }

    public static int getDefaultRetries() {
        return Config.getConfig("httpproxyutil")
            .getValueAsInt("default_retries", 0);
    }

    
    
    public static void main(String[] args) throws Exception {
        int port = 80;
        final String hostname = "localhost";
        
        final int numThreads = 50;
        for (int i = 0; i < numThreads; i++) {
            final int requestNumber = i;
            new Thread() {
                @Override
                public void run() {
                    try {
                        HttpProxyUtil.get("http://" + hostname + ":" + port + "/" + requestNumber, true, 
                            10000000, 10000000);
                    } catch (Exception e) {
                        
                    }
                }
            }.start();
        }
    }
}
