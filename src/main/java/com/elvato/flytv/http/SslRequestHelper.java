/*
 * Opens an HTTPS connection through a TLS context built on the platform's default key and trust
 * managers. It sets a device-id header, an empty If-None-Match, gzip Accept-Encoding and an
 * extended user agent, connects, then disconnects in finally. Every exception is printed and
 * swallowed, and the method returns null whatever happens.
 */
package com.elvato.flytv.http;

import com.elvato.flytv.application.AppController;
import com.elvato.flytv.application.AppLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SslRequestHelper {	
	private HttpURLConnection connection;

	@SuppressWarnings("unused")
	public String makeRequest(String url, String method, List<NameValuePair> parameters) {	
		// A null or empty URL skips everything, including the log line.
		if (url != null && !url.equals("")) {
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");

				KeyStore clientStore = KeyStore.getInstance(KeyStore.getDefaultType());
				clientStore.load(null, null);
				
				// Use the platform's default trust managers
				sslContext.init(null, null, null);
				
				SSLSocketFactory sf = sslContext.getSocketFactory();
					
				// A non-HTTPS URL makes this cast throw ClassCastException, which the generic
				// Exception branch prints.
				HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
				connection = conn;
				conn.setSSLSocketFactory(sf);
				conn.setDoInput(true);			
				conn.setDoOutput(true);
				conn.setRequestMethod(method);
				
				if (parameters == null) {
					parameters = new ArrayList<NameValuePair>();
				}
				
				// 20-second connect timeout, against 25 seconds in HttpRequestClient.
				conn.setConnectTimeout(20000);
				conn.setRequestProperty("X-DID", AppController.getInstance().getAppDeviceId());
				conn.setRequestProperty("If-None-Match", "");
				conn.setRequestProperty("Accept-Encoding", "gzip");
				// Appends a fixed client token to the system http.agent value; if that property is
				// unset the string starts with "null".
				String useragent = System.getProperty("http.agent") + " FPTPlay-Android-2.2";
				conn.setRequestProperty("User-Agent", useragent);
				conn.connect();				
			} catch (ProtocolException ex) {
				ex.printStackTrace();
			} catch (IllegalAccessError ex) {
				ex.printStackTrace();
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Disconnects the last opened connection without clearing the field.
				if (connection != null) {
					connection.disconnect();
				}
			}
			
			AppLogger.log("makeHttpRequest _URL", "" + url);
		}
		
		return null;
	}
}
