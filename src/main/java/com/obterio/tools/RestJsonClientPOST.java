/*
 * Posts form-encoded parameters to a URL and parses the reply as JSON through
 * RestJsonClient.lireReponse. Unlike the GET client, it returns null on any failure, whether
 * encoding, connection, I/O or parsing. Callers must therefore test for null before reading any
 * field.
 */
package com.obterio.tools;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Appel POST (formulaire) d'un web service qui repond en JSON
 */
public class RestJsonClientPOST {

	private static final String TAG = RestJsonClientPOST.class.getCanonicalName();

	/**
	 * @return la reponse JSON, null si l'appel echoue
	 */
	public static JSONObject connect(String url, List<NameValuePair> parametres) {
		JSONObject json = null;
		HttpURLConnection connexion = null;
		try {
			StringBuilder corps = new StringBuilder();
			for (NameValuePair parametre : parametres) {
				// Pairs are joined with '&', and each name and value is percent-encoded in UTF-8.
				// For example, the name "a b" and the value "x&y" become a+b=x%26y.
				if (corps.length() > 0) corps.append('&');
				corps.append(URLEncoder.encode(parametre.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(parametre.getValue(), "UTF-8"));
			}
			connexion = (HttpURLConnection) new URL(url).openConnection();
			connexion.setRequestMethod("POST");
			// setDoOutput must come before getOutputStream. The body is fully written and closed
			// before the response stream is opened.
			connexion.setDoOutput(true);
			connexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connexion.getOutputStream();
			out.write(corps.toString().getBytes("UTF-8"));
			out.close();
			json = new JSONObject(RestJsonClient.lireReponse(connexion.getInputStream()));
		} catch (Exception e) {
			Log.e(TAG, "appel " + url + " : " + e.getMessage());
		} finally {
			// disconnect runs after success and failure alike. connexion stays null if the failure
			// happens while the body is being built or the URL opened.
			if (connexion != null) connexion.disconnect();
		}
		return json;
	}
}
