package com.brameno.ad.sdk.remote;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.util.EntityUtils;

import com.brameno.ad.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Creates the SDK's HTTP client and reads and releases its responses.
 */
final class HttpHelper {

    private static final int TIMEOUT_MS = 15000;

    HttpClient createClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        // Tracking requests run on several threads at once through one client.
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
    }

    /**
     * The response body, un-gzipped when the server sent it gzipped.
     */
    static InputStream openStream(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        InputStream stream = entity.getContent();
        Header encoding = entity.getContentEncoding();
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            stream = new GZIPInputStream(stream);
        }
        return stream;
    }

    /**
     * Consumes what is left of the response so its connection can be reused; null is allowed.
     */
    static void release(HttpResponse response) {
        if (response != null && response.getEntity() != null) {
            try {
                EntityUtils.consume(response.getEntity());
            } catch (IOException e) {
                Logger.warn("Response could not be released", e);
            }
        }
    }
}
