package com.renrolio.my_way;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL in the background and hands the answer's body to a NetworkCallback.
 */
public class RequestTask extends AsyncTask<Void, Void, String> {

	Context theContext;
	String url;
	NetworkCallback callback;
	Exception requestError;

	public RequestTask(Context context, String url, NetworkCallback callback) {
		theContext = context;
		this.url = url;
		this.callback = callback;
	}

	/**
	 * Returns the body, or null when the answer is not OK or the request failed.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			StringBuilder result = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			return result.toString();
		} catch (Exception e) {
			requestError = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (requestError != null)
			callback.onRequestError(theContext, requestError);
		else if (result == null)
			callback.onResponseError(theContext);
		else
			callback.onDataReceived(theContext, result);
	}
}
