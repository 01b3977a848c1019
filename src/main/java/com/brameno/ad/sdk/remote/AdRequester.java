/*
 * Builds the parameter map for ad requests, fetches ad responses for mediation entries, and sends
 * tracking GETs. requestAd picks a mediation entry, resets the parser and the header flag, and
 * queues an AdRequestTask, which calls execute and then parseResponse. load does the same fetch
 * synchronously on the caller's thread. Each instance lazily creates one HttpClient that all of
 * these paths share. prepareAdParameters starts an AdvertisingIdTask that later writes into the
 * same adParams map.
 */
package com.brameno.ad.sdk.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

import com.brameno.ad.sdk.BrameNoVideoAd;
import com.brameno.ad.sdk.config.MediationEntry;
import com.brameno.ad.sdk.parser.AdResponseParser;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.ErrorCode;
import com.brameno.ad.sdk.util.Logger;
import com.brameno.ad.sdk.util.StringUtils;
import com.brameno.ad.sdk.util.TaskExecutor;

/**
 * Ad requester class loads the ad response from the specified url string .
 * It can also be used to get ad response from ad server using <code>load</code>
 * method. 

 */
public final class AdRequester {
    /**
     * Declared volatile so the double-checked locking in getHttpClient publishes a fully built
     * client.
     */
    private volatile HttpClient httpClient;
    private HttpHelper clientFactory;
    private AdResponseParser responseParser;
    public HashMap<String, String> adParams;
    public RemoteListener callback;
    public LocationTracker locationTracker;
    private final String cacheControl = "no-transform";
    public Context context;
    /**
     * Stays "" until AdvertisingIdTask obtains an id.
     */
    String advertisingId = "";
    /**
     * Written into the trackOptOut parameter by addOptOutParam; it is false until
     * AdvertisingIdTask succeeds.
     */
    public Boolean limitAdTracking = false;
    private final String contentEncoding = "gzip";
    /**
     * Set by requestAd; while it is null, executeRequest adds no headers at all.
     */
    public MediationEntry mediationConfig = null;
    /**
     * When false, executeRequest clears the entry's own header map. Later requests for that entry
     * then send only the default User-Agent.
     */
    public boolean keepHeaders = true;

    public AdRequester(Context context) {
        this.context = context;
        clientFactory = new HttpHelper();
    }
    /**
     * Leaves context null, but prepareAdParameters and AdvertisingIdTask read context.
     */
    public AdRequester() {
        clientFactory = new HttpHelper();
    }

    /**
     * Collects the SDK's own request parameters; the advertising id is added in the background.
     */
    public final void prepareAdParameters() {
        adParams = new HashMap<String, String>();
        adParams.put("sdkVersion", BrameNoVideoAd.getSDKVersion());
        adParams.put("userAgent", StringUtils.userAgent);
        adParams.put("screenWidth", StringUtils.screenWidth);
        adParams.put("screenHeight", StringUtils.screenHeight);
        // A null ANDROID_ID is stored as "" so the map holds no null values.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        adParams.put("androidId", androidId == null ? "" : androidId);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // Gets the lower-cased name of the active network, or "" when there is no connectivity
        // service or no active network.
        adParams.put("networkType", network == null || network.getTypeName() == null ? "" : network.getTypeName().toLowerCase());
        adParams.put("lat", locationTracker == null ? "" : locationTracker.getLatitude());
        adParams.put("lon", locationTracker == null ? "" : locationTracker.getLongitude());
        adParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The advertising id task only replaces these, so readers never see the map grow.
        adParams.put("googleAdId", "");
        adParams.put("idType", "");
        // Writes the current limitAdTracking, which is false on a first call; AdvertisingIdTask
        // overwrites the value after its lookup.
        addOptOutParam();
        TaskExecutor.instance.execute(new AdvertisingIdTask(this));
    }

    /**
     * Requests an ad from the index-th ad source of the config, with a fresh VAST parser.
     */
    public final void requestAd(int index, RemoteListener listener) {
        callback = listener;
        // get(index) throws IndexOutOfBoundsException for an index outside the mediation list.
        mediationConfig = AppSettings.getMediationList().get(index);
        keepHeaders = true;
        // Clearing the parser makes parseResponse build a new AdResponseParser for this request.
        responseParser = null;
        TaskExecutor.instance.execute(new AdRequestTask(this, mediationConfig.url, listener));
    }

    public final void notifyError(ErrorCode errorCode) {
        // callback is set only by requestAd, so this needs a prior requestAd call.
        callback.onError(errorCode);
    }
    
    /**
     * Tracks a given URL .
     *
     * @param url , tracking headers map and listener object.
     */

    public final void trackEvent(final String url, final HashMap<String, String> headerMap, RemoteListener listener) {
     
        // A null url is ignored. A non-empty header map replaces the defaults entirely; otherwise
        // only User-Agent is sent. The listener is not called, failures are only printed, and the
        // status is just logged.
        if(url != null) {
            TaskExecutor.instance.execute(new Runnable() {
                @Override
                public void run() {

                    final HttpRequestBase req = new HttpGet(url);
                    if (headerMap != null && !headerMap.isEmpty()) {
                        StringUtils.log(AdRequester.class, url + "\n" + headerMap.toString());
                        for (final String key : headerMap.keySet()) {
                            final String value = headerMap.get(key);
                            req.addHeader(new BasicHeader(key, value));
                        }
                    } else {
                         HashMap<String, String> headers = defaultHeaders();
                         StringUtils.log(AdRequester.class, url + "\n" + headers.toString());
                         for (final String key : headers.keySet()) {
                                final String value = headers.get(key);
                                req.addHeader(new BasicHeader(key, value));
                            }
                    }
                    StringUtils.log(AdRequester.class, "Executing Tracking UR " + url);
                    final HttpClient client = getHttpClient();
                    try {
                        HttpResponse response = client.execute(req);

                        StringUtils.log(AdRequester.class, "======tracking response=================== " + response.getStatusLine().getStatusCode());
                        HttpHelper.release(response);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Request parameters convenient wrapper for a request.
     */
    public final static class RequestParams {

        /**
         * The constructor always sets isGet to true, so execute and ConfigLoader.load issue GET
         * requests.
         */
        public String url;
        /**
         * Every constructor path leaves isGet true, so execute always issues a GET.
         */
        boolean isGet = true;
        private boolean useCache = true;

        public RequestParams(String url, boolean isCache) {
            this.url = url;
            isGet = true;
            useCache = isCache;
        }

        public static RequestParams forUrl(String url) {
            return new RequestParams(url, true);
        }
    }

    /**
     * To parse the response from ad server.
     */
    final void parseResponse(final HttpResponse response) throws IOException {
        // Reuses the parser while it is non-null, so consecutive parses in one request share one
        // AdResponseParser.
        final InputStream stream = HttpHelper.openStream(response);
        if (responseParser == null) {
            responseParser = new AdResponseParser(this);

        }

        responseParser.parse(stream);

    }

    protected final HttpResponse execute(final RequestParams params) throws IOException {
        final HttpRequestBase request = params.isGet ? new HttpGet(params.url) : new HttpPost(params.url);
        return executeRequest(request);
    }

    public final void addOptOutParam() {
        adParams.put("trackOptOut", String.valueOf(limitAdTracking));
    }

    /**
     * Builds a new map on each call, so callers may change it.
     */
    static HashMap<String, String> defaultHeaders() {
        HashMap<String, String> defaultList = new HashMap<String, String>();
        defaultList.put("User-Agent", StringUtils.userAgent);
        return defaultList;
    }

    private HttpResponse executeRequest(final HttpRequestBase req) throws IOException {
        if (mediationConfig != null) {
            HashMap<String, String> headerMap = mediationConfig.headers;
            // Clears the map held by the mediation entry itself, not a copy made here.
            if (!keepHeaders && headerMap != null) {
                headerMap.clear();
            }
            StringUtils.log(AdRequester.class, "======admediation headers=================== " + headerMap);
            if (headerMap != null && !headerMap.isEmpty()) {
                StringUtils.log(AdRequester.class, req.getURI().toString() + "\n" + headerMap.toString());
                for (final String key : headerMap.keySet()) {
                    final String value = headerMap.get(key);
                    req.addHeader(new BasicHeader(key, value));
                }
            } else {
                  HashMap<String, String> headers = defaultHeaders();
                  StringUtils.log(AdRequester.class, req.getURI().toString() + "\n" + headers.toString());
                  for (final String key : headers.keySet()) {
                         final String value = headers.get(key);
                         req.addHeader(new BasicHeader(key, value));
                     }
            }
        }

        final HttpClient client = getHttpClient();
        final HttpResponse response = client.execute(req);
        StringUtils.log(AdRequester.class, "====== response=================== " + response.toString());
        return response;
    }

    /**
     * The unlocked check skips synchronization once the client exists; the second check stops two
     * threads from each creating a client.
     */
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

    /**
     * Runs on the caller's thread. Setting keepHeaders to false first means the mediation entry's
     * headers are cleared before the request is built. Any Throwable becomes AD_SERVER_ERROR, and
     * the response is released only on success.
     */
    public final void load(String url, RemoteListener listener) {
        keepHeaders = false;
        if (url != null) {
            try {
                final HttpResponse response = execute(RequestParams.forUrl(url));
                parseResponse(response);
                HttpHelper.release(response);
            } catch (Throwable t) {
                Logger.error(t, "Error loading %s", url);
                listener.onError(ErrorCode.AD_SERVER_ERROR);
            }
        }
    }

}
