package com.elvato.flytv.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Plain HTTP requests to any host, without the app's key and user fields: GET parameters go in the
 * query, POST parameters in the body. A null user agent keeps the default. disconnect() may be
 * called from another thread to abort the running request.
 */
public class HttpRequester {
	private HttpURLConnection connection;

	public ApiResponse request(String url, String method, List<NameValuePair> params) {
		return requestWithUserAgent(url, method, params, null);
	}

	public ApiResponse requestWithUserAgent(String url, String method, List<NameValuePair> params, String userAgent) {
		if (method == null || method.equals("")) {
			method = "GET";
		}
		method = method.toUpperCase(Locale.ENGLISH);
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "utf-8"))
							.append("=").append(URLEncoder.encode(pair.getValue(), "utf-8"));
				}
			}
			boolean post = method.equals("POST");
			if (!post && query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setRequestMethod(method);
			conn.setConnectTimeout(25000);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (post) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(query.toString().getBytes("utf-8"));
				os.close();
			}
			StringBuilder body = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(body.length() > 0 ? "\n" : "").append(line);
			}
			reader.close();
			return new ApiResponse(100, "Success", body.toString().trim());
		} catch (IOException ex) {
			ex.printStackTrace();
			return new ApiResponse(102, "Không thể kết nối đến server (102)", null);
		} catch (Exception ex) {
			ex.printStackTrace();
			return new ApiResponse(103, "Không thể kết nối đến server (103)", null);
		} finally {
			disconnect();
		}
	}

	public void disconnect() {
		HttpURLConnection conn = connection;
		connection = null;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
