// Stand-in for the old Facebook Android SDK class (no registry serves it): only the members the
// app calls. Sign-in shows no web view: authorize asks the Graph address for a token, keeps it and
// answers onComplete. The system property "facebook.graph" points the Graph address elsewhere,
// e.g. at the local stand-in stubs/com/dravonex/stubs/FacebookGraphServer.java.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {

	protected static String GRAPH_BASE_URL = "https://graph.facebook.com/";

	private String accessToken = null;

	public Facebook() {
		GRAPH_BASE_URL = System.getProperty("facebook.graph", GRAPH_BASE_URL);
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Gets a token for the application and the permissions from the Graph address, keeps it and
	 * hands it to the listener; a failed request ends in onError.
	 */
	public void authorize(Context context, String applicationId, String[] permissions,
			DialogListener listener) {
		try {
			String token = read(new URL(GRAPH_BASE_URL + "oauth/access_token?client_id="
					+ URLEncoder.encode(applicationId, "UTF-8") + "&scope="
					+ URLEncoder.encode(String.join(",", permissions), "UTF-8")));
			setAccessToken(token.trim());
		} catch (IOException e) {
			listener.onError(new DialogError(e.getMessage()));
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", getAccessToken());
		listener.onComplete(values);
	}

	/** GETs the Graph path with the kept token and returns the reply's body. */
	public String request(String graphPath) throws MalformedURLException, IOException {
		return read(new URL(GRAPH_BASE_URL + graphPath + "?format=json&access_token="
				+ URLEncoder.encode(String.valueOf(getAccessToken()), "UTF-8")));
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void logout(Context context) {
		setAccessToken(null);
	}

	private static String read(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; is != null && (n = is.read(buf)) != -1;)
			out.write(buf, 0, n);
		conn.disconnect();
		if (conn.getResponseCode() >= 400)
			throw new IOException(out.toString("UTF-8"));
		return out.toString("UTF-8");
	}
}
