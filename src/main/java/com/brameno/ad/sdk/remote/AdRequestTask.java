/*
 * Runnable that fetches one ad response URL through its AdRequester on an executor thread. A 200
 * response is passed to AdRequester.parseResponse. Any other status, or an IOException, reports
 * AD_SERVER_ERROR to the listener.
 */
package com.brameno.ad.sdk.remote;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import com.brameno.ad.sdk.util.ErrorCode;
import com.brameno.ad.sdk.util.Logger;
import com.brameno.ad.sdk.util.StringUtils;

public final class AdRequestTask implements Runnable {

    final String url;
    final AdRequester adRequester;
    final RemoteListener listener;

    public AdRequestTask(final AdRequester adRequester, final String url, final RemoteListener listener) {
        this.adRequester = adRequester;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
       
        StringUtils.log(AdRequestTask.class,"buildRequestUrl================ "+url);
        
        HttpResponse response = null;
        try {
        	
            // Exceptions other than IOException, including ones thrown by parseResponse, are not
            // caught here.
            response = adRequester.execute(AdRequester.RequestParams.forUrl(url));
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                adRequester.parseResponse(response);
             
            } else {
                Logger.warn("AdServer error: unexpected server status of %d", response.getStatusLine().getStatusCode());
                listener.onError(ErrorCode.AD_SERVER_ERROR);
            }
        } catch (IOException e) {
            Logger.error(e, "AdServer error");
            listener.onError(ErrorCode.AD_SERVER_ERROR);
        } finally {
            // Releases the response on every path, including when execute threw and response is
            // still null.
            HttpHelper.release(response);
        }

    }

    
}
