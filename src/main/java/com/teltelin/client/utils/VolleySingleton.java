package com.teltelin.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.net.URI;
import java.util.List;

/**
 * The app's one request queue and image loader. Requests go through an Apache HTTP client whose
 * cookie store keeps the session cookie for the web views.
 */
public class VolleySingleton {

	private static VolleySingleton instance;
	private static final DefaultHttpClient httpClient = createClient();
	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	private VolleySingleton(Context context) {
		requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HttpClientStack(httpClient) {
			@Override
			protected void onPrepareRequest(HttpUriRequest request) {
				((HttpRequestBase) request).setURI(URI.create(rewrite(request.getURI().toString())));
			}
		});
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/** An Apache client that Volley's network threads can share. */
	private static DefaultHttpClient createClient() {
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = new BasicHttpParams();
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
	}

	/**
	 * The shared instance, created with the first context given; later calls may pass null.
	 */
	public static synchronized VolleySingleton getInstance(Context context) {
		if (instance == null) {
			instance = new VolleySingleton(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * The address with its scheme and host replaced by the app's stand-in server when the
	 * "mypointstv.server" system property names one (e.g. http://127.0.0.1:8090); unchanged when
	 * it is unset, as on a phone.
	 */
	public static String rewrite(String url) {
		String server = System.getProperty("mypointstv.server");
		return server == null || url == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	public static List<Cookie> getStoredCookies() {
		return httpClient.getCookieStore().getCookies();
	}
}
