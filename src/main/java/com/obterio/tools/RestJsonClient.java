/*
 * Sends a GET to a URL and parses the whole body as one JSON object. Any failure (connection, I/O
 * or JSON syntax) is logged and returns an empty JSONObject instead of throwing, so callers must
 * check for the fields they need. lireReponse is also used by the POST client.
 */
package com.obterio.tools;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Appel GET d'un web service qui repond en JSON
 */
public class RestJsonClient {

	private static final String TAG = RestJsonClient.class.getCanonicalName();

	/**
	 * @return la reponse JSON, un objet vide si l'appel echoue
	 */
	public static JSONObject connect(String url) {
		JSONObject json = new JSONObject();
		HttpURLConnection connexion = null;
		try {
			connexion = (HttpURLConnection) new URL(url).openConnection();
			// If the connection or the parse throws, json keeps the empty object created above.
			json = new JSONObject(lireReponse(connexion.getInputStream()));
		} catch (Exception e) {
			Log.e(TAG, "appel " + url + " : " + e.getMessage());
		} finally {
			if (connexion != null) connexion.disconnect();
		}
		return json;
	}

	static String lireReponse(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int lu;
		while ((lu = in.read(buffer)) != -1) {
			out.write(buffer, 0, lu);
		}
		in.close();
		// The bytes are gathered first and decoded once as UTF-8, so a multibyte character split
		// across two 4096-byte reads stays intact.
		return out.toString("UTF-8");
	}
}
