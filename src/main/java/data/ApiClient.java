/*
 * Posts form-encoded requests to JSON endpoints under baseUrl and returns the raw HttpResponse.
 * Each endpoint method builds an HttpPost for its path and hands it to execute together with its
 * parameter map. execute converts the map into form pairs, appends the session identifier from
 * LoginResponse when one exists, sets connect and read timeouts, and runs the request on a new
 * client. Network and protocol failures are logged and result in null, so callers must check for
 * it.
 */
package data;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import iptv.model.LoginResponse;
import app.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApiClient {

	private static String TAG = "Connection";

	/**
	 * Picks the shorter timeouts for a single call; execute sets it back to false after every
	 * request.
	 */
	private static boolean shortTimeouts = false;
	
	/**
	 * Paths start with "/", so this must hold scheme and host without a trailing slash.
	 */
	public static String baseUrl = "";

	private static HttpResponse execute(Map<String, String> params, HttpPost postMethod) {
		System.currentTimeMillis();
		HttpResponse httpResponse = null;
		if (postMethod != null) {
			try {
				LoginResponse session = LoginResponse.getInstance();
				List<NameValuePair> nameValuePairs = null;
				if (params != null) {
					nameValuePairs = toNameValuePairs(params);
				}
				// logged before the session parameter is added, so it stays out of the log
				String loggedParams = String.valueOf(nameValuePairs);
				// The session pair is added even for calls with no parameters, in which case it is
				// the only form field.
				if (session != null && session.getSid() != null) {
					if (nameValuePairs == null) {
						nameValuePairs = new ArrayList<NameValuePair>();
					}
					nameValuePairs.add(new BasicNameValuePair(session.getSidName(), session.getSid()));
				}
				if (nameValuePairs != null) {
					postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}
				Logger.debug(TAG, "[START]" + postMethod.getURI() + " " + loggedParams);

				HttpParams httpParams = new BasicHttpParams();
				if (!shortTimeouts) {
					// Default is 18 s to connect and 20 s to wait for data; the short mode uses 5
					// s and 7 s.
					HttpConnectionParams.setConnectionTimeout(httpParams, 18000);
					HttpConnectionParams.setSoTimeout(httpParams, 20000);
				} else {
					HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
					HttpConnectionParams.setSoTimeout(httpParams, 7000);
				}
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				httpResponse = httpClient.execute(postMethod);
			} catch (ClientProtocolException protocolEx) {
				Logger.debug(TAG, "protocolEx: " + protocolEx);
			} catch (IOException ex) {
				Logger.debug(TAG, "IOException: " + ex);
			}
		}
		// Reset also happens when postMethod is null or the request failed.
		shortTimeouts = false;
		return httpResponse;
	}

	public static HttpResponse epg(Map<String, String> data) {
		return execute(data, new HttpPost(baseUrl + "/api/json/epg"));
	}
	
	public static HttpResponse vodGenres(Map<String, String> data) {
		return execute(data, new HttpPost(baseUrl + "/api/json/vod_genres"));
	}
	
	public static HttpResponse getUrl(Map<String, String> data) {
		return execute(data, new HttpPost(baseUrl + "/api/json/get_url"));
	}
	
	public static HttpResponse channelList(Map<String, String> data) {
		return execute(data, new HttpPost(baseUrl + "/api/json/channel_list"));
	}
	
	public static HttpResponse vodGetUrl(Map<String, String> data) {
		return execute(data, new HttpPost(baseUrl + "/api/json/vod_geturl"));
	}

	public static HttpResponse settings(Context context, Map<String, String> data) {
		return execute(data, new HttpPost(baseUrl + "/api/json/settings"));
	}
	
	public static HttpResponse login(Map<String, String> data) {
		return execute(data, new HttpPost(baseUrl + "/api/json/login"));
	}
	
	public static HttpResponse vodInfo(Map<String, String> data) {
		return execute(data, new HttpPost(baseUrl + "/api/json/vod_info"));
	}
	
	/**
	 * The pair order follows the map's iteration order.
	 */
	private static List<NameValuePair> toNameValuePairs(Map<String, String> data) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> item : data.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair(item.getKey(), item.getValue()));
		}
		return nameValuePairs;
	}

	public static HttpResponse settingsSet(Context context,	Map<String, String> data) {
		return execute(data, new HttpPost(baseUrl + "/api/json/settings_set"));
	}
	
	public static HttpResponse vodList(Context context, Map<String, String> data) {
		return execute(data, new HttpPost(baseUrl + "/api/json/vod_list"));
	}
}
