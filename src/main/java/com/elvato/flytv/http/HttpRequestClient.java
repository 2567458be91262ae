/*
 * Sends one HTTP request per sendRequest call and wraps the outcome in an ApiResponse holding a
 * code, a message and the body. Each call appends a key and account pairs to the parameters. It
 * encodes them into the query string for GET or the form body for POST, adds device and app
 * headers, and reads the whole response as UTF-8 text. Failures never throw: they map to codes 101
 * to 107, and a null or empty URL gives 404 with no network access. The connection is kept in a
 * field so closeConnection can disconnect it.
 */
package com.elvato.flytv.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elvato.flytv.application.AppController;
import com.elvato.flytv.application.AppLogger;
import com.elvato.flytv.model.User;
import com.elvato.flytv.util.StringCodec;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HttpRequestClient {
	private Context context;
	private HttpURLConnection connection;
	
	public HttpRequestClient(Context context) {
		this.context = context;
	}
	
	/**
	 * Disconnects and clears the connection the last sendRequest opened; the null check makes
	 * repeat calls do nothing.
	 */
	public void closeConnection() {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			connection = null;
		}
	}
	
	public ApiResponse sendRequest(String url, String method, List<NameValuePair> parameters) {	
		// This default response is replaced on every path below.
		ApiResponse response = new ApiResponse();
		
		if (url != null && !url.equals("")) {
			try {
				if (method == null || method.equals("")) {
					method = "GET";
				}
					
				// A null list gets a fresh one. A caller's list is changed in place, so passing
				// the same list again adds these pairs a second time.
				if (parameters == null) {
					parameters = new ArrayList<NameValuePair>();
				}
				
				// The private_key value comes from StringCodec.reverseAndDecode applied to a fixed
				// string, on every call.
				parameters.add(new NameValuePair("private_key", StringCodec.reverseAndDecode("==QJ4OnHqD1vqESQ4aoT")));
				User user = AppController.getInstance().getProfile();
				
				// Without a stored profile only an empty user_email is sent. With one, the id,
				// email, Base64 password and VIP flag are all added.
				if (user == null) {
					parameters.add(new NameValuePair("user_email", ""));
				} else {
					parameters.add(new NameValuePair("user_id", "" + user.getUserId()));
					parameters.add(new NameValuePair("user_email", "" + user.getEmail()));
					parameters.add(new NameValuePair("user_password", "" + StringCodec.base64Encode(user.getPassword())));
					parameters.add(new NameValuePair("user_is_vip_user", "" + user.isVipUser()));
				}
				
				if (method.equalsIgnoreCase("GET") && parameters != null) {
					if (url.contains("?")) {
						url += "&";
					} else {
						url += "?";
					}
					
					url += buildQuery(parameters);
				}
				
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod(method.toUpperCase());
				connection.setDoInput(true);
				
				// Stays 1 if the package info cannot be read.
				int versionCode = 1;

				try {
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					versionCode = pInfo.versionCode;
				} catch (PackageManager.NameNotFoundException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				String deviceName = AppController.getInstance().getDeviceModel();
				
				// Only the connect timeout is set, so reading the body waits as long as the
				// connection's default read timeout allows.
				connection.setConnectTimeout(25000);
				connection.setRequestProperty("Device-Id", AppController.getInstance().getAppDeviceId());
				connection.setRequestProperty("Accept-Content", "application/json");
				connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
				connection.setRequestProperty("Package-Name", context.getPackageName());				
				connection.setRequestProperty("Version-Code", "" + versionCode);
				connection.setRequestProperty("Device-Name", deviceName + "");
				
				// For POST the same encoded query is written as the body, which needs setDoOutput
				// before getOutputStream.
				if (method.equalsIgnoreCase("POST") && parameters != null) {
					connection.setDoOutput(true);
					
					OutputStream os = connection.getOutputStream();
					if (os != null) {
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));
						writer.write(buildQuery(parameters));
						writer.close();
						os.close();
					}
				}
				
				connection.connect();
				
				// getInputStream throws an IOException for error HTTP statuses, which ends in the
				// 102 branch.
				String data = readStream(new BufferedInputStream(connection.getInputStream()));			
				if (data != null) {
					data = data.trim();
				}

				// Code 100 marks success, and the body has its surrounding whitespace trimmed.
				response = new ApiResponse(100, "Success", data);
			} catch (ProtocolException ex) {
				ex.printStackTrace();
				response = new ApiResponse(101, "Không thể kết nối đến server (101)", null);
			} catch (IllegalAccessError ex) {
				ex.printStackTrace();
				response = new ApiResponse(107, "Không thể kết nối đến server (107)", null);
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
				response = new ApiResponse(106, "Không thể kết nối đến server (106)", null);
			} catch (NullPointerException ex) {
				ex.printStackTrace();
				response = new ApiResponse(105, "Không thể kết nối đến server (105)", null);
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				response = new ApiResponse(104, "Không thể kết nối đến server (104)", null);
			} catch (IOException ex) {
				ex.printStackTrace();
				response = new ApiResponse(102, "Không thể kết nối đến server (102)", null);
			} catch (Exception ex) {
				ex.printStackTrace();
				response = new ApiResponse(103, "Không thể kết nối đến server (103)", null);
			} finally {
				// The connection is disconnected on every path, but the field is not cleared, so
				// closeConnection still sees it.
				if (connection != null) {
					connection.disconnect();
				}
			}
			
			// For GET the logged URL already carries the appended query.
			AppLogger.log("makeHttpRequest _URL", "" + url);
		} else {
			response= new ApiResponse(404, "Vui lòng kiểm tra lại server (404)", null);
		}
		
		return response;
	}
	
	/**
	 * URL-encodes each name and value as UTF-8 and joins the pairs with "&": ("q","a b"),("n","1")
	 * gives "q=a+b&n=1". A null list gives an empty string.
	 */
	private String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
		if (params != null) {
			StringBuilder result = new StringBuilder();
			boolean first = true;
			
			for (NameValuePair pair : params) {
				if (first) {
					first = false;
				} else {
					result.append("&");
				}
				
				result.append(URLEncoder.encode(pair.getName(), "utf-8"));
				result.append("=");
				result.append(URLEncoder.encode(pair.getValue(), "utf-8"));
			}
			
			return result.toString();
		}
		
		return "";
	}
	
	private String readStream(InputStream stream) throws IOException {	
		if (stream == null) {
			return null;
		}
	
		StringBuilder sb = new StringBuilder();	
		
		try {
			// The 8-character buffer only changes chunking; readLine still returns whole lines.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"), 8);
			
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with "\n" and their terminators dropped, so "a\r\nb\n" comes
				// back as "a\nb".
				if (sb.length() > 0) {
					sb.append("\n");
				}
				
				sb.append(line);
			}			
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// The stream is closed whether reading succeeded or not, and a failing close is only
			// printed.
			try { 
				stream.close(); 
			} catch (IOException ex) { 
				ex.printStackTrace(); 
			}
		}		
		
		return sb.toString();
	}
}
