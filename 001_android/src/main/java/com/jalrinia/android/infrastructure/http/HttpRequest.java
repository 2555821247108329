/*
 * Runs one blocking HTTP request and wraps its outcome in an HttpResult. Subclasses supply the
 * URL, adjust the connection and turn the response stream into T. execute calls getUrl, applies
 * the stored headers, then calls prepareConnection, sends the request, reads the status and hands
 * the body stream to parseResponse. Any exception is logged and yields a result with success
 * false.
 */
package com.jalrinia.android.infrastructure.http;

import com.jalrinia.android.infrastructure.AbstractTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpRequest<T> extends AbstractTask<HttpResult<T>> {
	private static Logger logger = LoggerFactory.getLogger(HttpRequest.class);	
	private boolean usePost;
	private Map<String, String> headers;
	
	/**
	 * Final, so every subclass follows the same sequence; after an exception httpCode stays 0 and
	 * body stays null.
	 */
	public final HttpResult<T> execute(){
		
		HttpResult<T> result = new HttpResult<>();
		
		try {
			
			String urlString = getUrl();
			URL url = new URL(urlString);
			if("https".equalsIgnoreCase(url.getProtocol())){
				// Sets the process-wide default for every HttpsURLConnection opened afterwards,
				// not just this one. If defaultSslContext returned null, getSocketFactory throws
				// and the catch below marks the result failed.
				HttpsURLConnection.setDefaultSSLSocketFactory(defaultSslContext().getSocketFactory());
			}
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection(); 
			urlConnection.setConnectTimeout(15 * 1000);
			urlConnection.setReadTimeout(15 * 1000);
			
			urlConnection = applyHeaders(urlConnection);
			
			// Runs after applyHeaders, so a subclass can still override or add headers here.
			HttpURLConnection connection = prepareConnection(urlConnection);
			if(usePost){
				connection.setRequestMethod("POST");
				// getOutputStream only succeeds if doOutput was set, which has to happen in
				// prepareConnection.
				connection.getOutputStream();
			}
			int httpCode = connection.getResponseCode();
			boolean success = httpCode >= 200 && httpCode < 300;//2xx success
			
			// For a non-2xx code the error stream can be null when the server sent no body, so
			// parseResponse must accept null.
			InputStream inputStream = success ? connection.getInputStream() : connection.getErrorStream();			
			T httpBody = parseResponse(inputStream);
						
			result.httpCode = httpCode;
			result.success = success;	
			result.body = httpBody;
			
			logger.debug("NextUserTracker: "
					+ urlString + " --- > [ httpCode:" + httpCode + " , httpBody :" + httpBody);
			
		} catch(Exception e){
			logger.warn("HTTP Request Exception: ", e);	
			result.success = false;
		}
		
		return result;
	}

	private static SSLContext defaultSslContext(){
		SSLContext sslContext = null;

		// Use the platform's default trust managers
		try {
		    sslContext = SSLContext.getInstance("TLS");
		    // Null key and trust managers make TLS use the platform defaults.
		    sslContext.init(null, null, new SecureRandom());
		} catch (Exception e) {
		    logger.warn(e.getMessage(), e);
		}
		
		return sslContext;
	}
	
	private HttpURLConnection applyHeaders(HttpURLConnection connection){
		
		if(headers != null && !headers.isEmpty()){
			Set<Entry<String, String>> entries = headers.entrySet();
			for(Entry<String, String> entry : entries){
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}			
		}
		
		return connection;
	}
	
	protected abstract HttpURLConnection prepareConnection(HttpURLConnection urlConnection);
	
	protected abstract T parseResponse(InputStream inputStream);

	protected abstract String getUrl();
}
