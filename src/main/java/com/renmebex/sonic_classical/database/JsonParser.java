/*
 * Sends a form-encoded POST and returns the response body parsed as a JSONObject, or null if the
 * request, the read or the parse fails. Three try blocks run in order: the first sends the request
 * and keeps the response stream, the second reads the whole body into json, and the third parses
 * it. The last call's stream, text, result and parameters stay on the instance.
 */
package com.renmebex.sonic_classical.database;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Per instance, so requests running at the same time on other threads keep their own.
	 */
	InputStream is = null;
	JSONObject jObj = null;
	String json = "";
	List<NameValuePair> params;

	// constructor
	public JsonParser() {

	}

	public JSONObject makeHttpRequest(String url, List<NameValuePair> params) {

		try {
			Log.d("JSONParser", "data request genarate2" + 1);
			this.params = params;

			// Both limits are in milliseconds, so a connection or a read that waits longer than 10
			// seconds throws an IOException and the method returns null.
			int connectionTimeout = 10000;
			int socketTimeout = 10000;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
			httpClient.setParams(httpParameters);

			// Only spaces are escaped, so "a b" becomes "a%20b"; every other character passes
			// through unchanged.
			HttpPost httpPostRequest = new HttpPost(url.replaceAll(" ", "%20"));

			httpPostRequest.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse = httpClient.execute(httpPostRequest);

			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

			Log.d("JSONParser", "data request receiver for " + url + " \n21");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		try {
			// The body is decoded as ISO-8859-1, and each line gets "\n" appended, which the JSON
			// parser skips as whitespace.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 50);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");

			}
			is.close();
			json = sb.toString();
			Log.d("JSONParser", "data convert using bufferreader");
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
			try {
				is.close();
			} catch (IOException e2) {
			}
			// On a read failure the stream is closed and any error from closing it is ignored.
			return null;
		}

		// try parse the string to a JSON object
		try {
			// The body must be a JSON object; an array or plain text throws JSONException, and the
			// method returns null.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			return null;
		}

		// return JSON String
		return jObj;

	}

}
