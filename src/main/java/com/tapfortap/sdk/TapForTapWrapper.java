/*
 * Fetches an interstitial from the ad server named in the app's meta-data and shows it full
 * screen. load builds the request URL, and AdRequestTask fetches it off the main thread and reads
 * the "html" field of the JSON reply. Its onPostExecute stores the HTML and reports success or
 * failure to the interstitial manager. show uses the stored ad once, so isReadyToShow is true only
 * between a successful fetch and the next show or load. The manager must be set before load,
 * because every result is reported to it.
 */
package com.tapfortap.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Wrapper for Tap for Tap's own ad server, whose URL is the app's "tapfortapAdServer" meta-data.
 */
public class TapForTapWrapper implements AdProviderListener {
	private final static String TAG = TapForTapWrapper.class.getName();

	private static final String AD_SERVER_META_DATA = "tapfortapAdServer";

	private HashMap<String, Object> params;
	private Interstitial.InterstitialAdManager interstitialAdManager;
	private Context context;
	private String adHtml;
	private boolean isReadyToShow = false;

	public Interstitial.InterstitialAdManager getInterstitialAdManager() {
		return interstitialAdManager;
	}

	public void setInterstitialAdManager(Interstitial.InterstitialAdManager manager) {
		interstitialAdManager = manager;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}

	/**
	 * Asks the ad server for an interstitial, with the ad's params as query.
	 */
	public void load(Context context) {
		this.context = context;
		// Cleared first so that an ad from an earlier fetch cannot be shown while a new request is
		// running.
		isReadyToShow = false;
		String server = null;
		try {
			Bundle metaData = TapForTap.getMetaData(context);
			if (metaData != null) {
				server = metaData.getString(AD_SERVER_META_DATA);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (server == null) {
			// Reported from inside load itself, so GenericAd moves on to its next SDK within the
			// same call.
			interstitialAdManager.wrapperDidFailToReceiveAdWithReason("Tap for Tap ad server is not set.", new Exception());
			return;
		}

		// The path is added without re-escaping. Each parameter value is turned into text with
		// String.valueOf and escaped by appendQueryParameter, so a null value is sent as "null".
		// The HashMap's iteration order sets the order of the query parameters.
		Uri.Builder uri = Uri.parse(server).buildUpon().appendEncodedPath(Interstitial.INTERSTITIAL_PATH);
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				uri.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
			}
		}
		new AdRequestTask().execute(uri.build().toString());
	}

	/**
	 * Shows the fetched ad in a full screen dialog over the ad's context.
	 */
	public void show() {
		if (!isReadyToShow) {
			return;
		}
		// Cleared before the dialog opens, so a second show of the same ad does nothing.
		isReadyToShow = false;
		WebView webView = new WebView(context);
		webView.loadDataWithBaseURL(null, adHtml, "text/html", "utf-8", null);
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(webView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				interstitialAdManager.wrapperAdWasDismissed();
			}
		});
		dialog.show();
		// Reported as soon as the dialog is shown; the dismissal is reported later by the listener
		// above.
		interstitialAdManager.wrapperAdDidShow();
	}

	public void showAndLoadNext() {
		show();
		// show uses up and clears the stored ad before load starts the next request. When no ad is
		// ready, show does nothing but a new request still starts.
		load(context);
	}

	public boolean isReadyToShow() {
		return isReadyToShow;
	}

	private class AdRequestTask extends AsyncTask<String, Void, String> {
		private Exception error;

		protected String doInBackground(String... urls) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
				try {
					int code = connection.getResponseCode();
					// Any answer other than 200 counts as no ad, and the status code is put in the
					// message.
					if (code != HttpURLConnection.HTTP_OK) {
						error = new Exception("No ad available, ad server answered " + code);
						return null;
					}
					InputStream in = connection.getInputStream();
					// The reply must be a JSON object with an "html" string. Bad JSON or a missing
					// field throws, and the catch below turns that into the failure.
					return new JSONObject(IOUtils.toString(in, "UTF-8")).getString("html");
				} finally {
					// In finally so the connection is released on the success path and on every
					// error path.
					connection.disconnect();
				}
			} catch (Exception e) {
				error = e;
				return null;
			}
		}

		protected void onPostExecute(String html) {
			// Runs on the main thread, so the fields and the manager callbacks are set there. A
			// null result always comes with error set by doInBackground.
			if (html == null) {
				TapForTapLog.d(TAG, "Ad request failed: " + error.getMessage());
				interstitialAdManager.wrapperDidFailToReceiveAdWithReason(error.getMessage(), error);
				return;
			}
			adHtml = html;
			isReadyToShow = true;
			interstitialAdManager.wrapperDidReceiveAd();
		}
	}
}
