/*
 * Runnable that looks up the Google advertising id and the limit-ad-tracking flag through its
 * AdRequester's context. It writes googleAdId, idType and trackOptOut into that requester's
 * adParams.
 */
package com.brameno.ad.sdk.remote;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import com.brameno.ad.sdk.util.Logger;
import com.brameno.ad.sdk.util.StringUtils;

public final class AdvertisingIdTask implements Runnable {
    final AdRequester adRequester;

    public AdvertisingIdTask(final AdRequester adRequester) {
        this.adRequester = adRequester;
    }

    @Override
    public void run() {
        AdvertisingIdClient.Info adInfo = null;
        try {
        	// Blocking call, which is why the task runs on TaskExecutor rather than the caller's
        	// thread. Each failure is only logged and leaves adInfo null.
        	adInfo = AdvertisingIdClient.getAdvertisingIdInfo(adRequester.context);
        } catch (IllegalStateException e) {
        	Logger.warn("AdvertisingIdclient IllegalStateException");
        }catch (GooglePlayServicesRepairableException e) {
        	Logger.warn("AdvertisingIdclient GooglePlayServicesRepairableException");
		} catch (IOException e) {
			Logger.warn("AdvertisingIdclient IOException");
		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.warn("AdvertisingIdclient GooglePlayServicesNotAvailableException");
		}catch (Exception e) {
			Logger.warn("AdvertisingIdclient Exception");
		}
		// The requester's fields change only on success, so a failure keeps the earlier id and
		// flag.
		if (adInfo != null) {
			adRequester.advertisingId = adInfo.getId();
			adRequester.limitAdTracking = adInfo.isLimitAdTrackingEnabled();
		}
        // googleAdId is always written, with the previous id or "" when the lookup failed.
        adRequester.adParams.put("googleAdId", adRequester.advertisingId);

        if (!StringUtils.isEmpty(adRequester.advertisingId)) {
            // idType is set to "2" only when an id is present; otherwise it keeps its earlier
            // value.
            adRequester.adParams.put("idType", "2");
        }
        // Refreshes trackOptOut now that limitAdTracking may have changed.
        adRequester.addOptOutParam();

    }

}
