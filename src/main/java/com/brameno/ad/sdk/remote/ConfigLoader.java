package com.brameno.ad.sdk.remote;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

import com.brameno.ad.sdk.config.ConfigCallback;
import com.brameno.ad.sdk.parser.ConfigParser;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.ErrorCode;
import com.brameno.ad.sdk.util.Logger;
import com.brameno.ad.sdk.util.StringUtils;
import com.brameno.ad.sdk.util.TaskExecutor;

/**
 *  The class used to load Ad config url string from server.
 * 
 */
public final class ConfigLoader {

	public ConfigCallback callback;
	private volatile HttpClient httpClient;
	private HttpHelper clientFactory = null;
	private final int successStatus = 200;
	private ConfigParser configParser;
	/**
	 * When true, a fetched config is stored as appConfigJson and a failure falls back to the stored
	 * masterConfigJson. When false, the config is stored as masterConfigJson and failures go to the
	 * callback.
	 */
	public boolean loadsAppConfig = false;

	public ConfigLoader(ConfigCallback configCallback) {
		callback = configCallback;
		clientFactory = new HttpHelper();
		configParser = new ConfigParser(this);
	}


	public final void fetch(final String url) {
		fetch(callback, url);
	}

	public final void fetch(final ConfigCallback callback, final String url) {
		TaskExecutor.instance.execute(new Runnable() {
			@Override
			public void run() {
				HttpResponse response = null;
				try {
					response = load(AdRequester.RequestParams.forUrl(url));
					int statusCode = response.getStatusLine().getStatusCode();
					Logger.warn("statusCode " + statusCode);
					if (statusCode == successStatus) {
						if (!loadsAppConfig) {
							// A successful non-mediation fetch clears appConfigJson before the new
							// config is applied.
							AppSettings.appConfigJson = "";

						}
						String responseString = StringUtils
								.readStream(HttpHelper.openStream(response));
						applyConfig(responseString);
					} else {
						if (!loadsAppConfig) {
							callback.onConfigError(ErrorCode.NETWORK_ERROR);

						} else {
							applyConfig(AppSettings.masterConfigJson);

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Logger.warn("AdServer error ", e);
					StringUtils.log(ConfigLoader.class,
							"AdServer error " + url + " , " + loadsAppConfig);
					if (!loadsAppConfig) {
						callback.onConfigError(ErrorCode.NETWORK_ERROR);

					} else {
						applyConfig(AppSettings.masterConfigJson);

					}

				} finally {
					HttpHelper.release(response);

				}
			}
		});

	}

	private HttpResponse load(final AdRequester.RequestParams params)
			throws IOException {
		final HttpRequestBase req = params.isGet ? new HttpGet(params.url)
				: new HttpPost(params.url);

		req.addHeader(new BasicHeader("User-Agent",
				StringUtils.userAgent));
		// no-transform asks intermediaries not to alter the response body.
		req.addHeader(new BasicHeader("Cache-Control", "no-transform"));

		final HttpClient client = getHttpClient();
		final HttpResponse response = client.execute(req);

		StringUtils.log(ConfigLoader.class,
				"====== Config response=================== "
						+ response.toString());
		return response;
	}

	/**
	 * The field chosen depends on loadsAppConfig, and the parser reads the same text back from that
	 * field.
	 */
	public final void applyConfig(String configJson) {
		if (loadsAppConfig) {
			AppSettings.appConfigJson = configJson;
			configParser.parse(AppSettings.appConfigJson);
		} else {
			AppSettings.masterConfigJson = configJson;
			configParser.parse(AppSettings.masterConfigJson);
		}

	}

	public final HttpClient getHttpClient() {
		if (httpClient == null) {
			synchronized (this) {
				if (httpClient == null) {
					httpClient = clientFactory.createClient();
				}
			}
		}
		return httpClient;
	}

}
