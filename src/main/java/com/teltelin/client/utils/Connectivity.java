/*
 * Static helpers that read the active network from the system ConnectivityManager and classify it
 * as connected, Wi-Fi, mobile or fast, plus a country guess built from telephony data.
 * isConnected, isConnectedWifi, isConnectedMobile and isConnectedFast each start from
 * getNetworkInfo and treat a null active network as not connected. isConnectedFast then passes the
 * network's type and subtype to isConnectionFast. No state is kept between calls.
 */
package com.teltelin.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Connectivity {
	
    //This method is to get internet connectivity INFO
	
    public static NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, and every caller here checks for that before
        // reading the info.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context){
        // Only this check guards against a null context; the other checks call getSystemService on
        // it directly.
        if (context!=null) {
            NetworkInfo info = getNetworkInfo(context);
            return (info != null && info.isConnected());
        } else {
            return false;
        }
    }
	
	//This method is to check wifi connectivity
    public static boolean isConnectedWifi(Context context){
        NetworkInfo info = getNetworkInfo(context);
        // Connected state and TYPE_WIFI must both hold, so a Wi-Fi network that is still
        // connecting gives false.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }
	
    //This method is to check cellular mobile connectivity
    public static boolean isConnectedMobile(Context context){
         NetworkInfo info = getNetworkInfo(context);
         return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    //This method is to check the connectivity speed
    public static boolean isConnectedFast(Context context){
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && isConnectionFast(context, info.getType(),info.getSubtype()));
    }

    public static boolean isConnectionFast(Context context,int type, int subType){
        boolean isFast = false;
    	// For Wi-Fi, fast starts as true and is replaced only when connection info is available.
    	if(type==ConnectivityManager.TYPE_WIFI){
            isFast = true;
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo!=null){
			int linkSpeed = wifiInfo.getLinkSpeed();
			Lg.e("Connection Speed","Wifi -> link speed = "+linkSpeed);
			// A link speed of 1 or more counts as fast: 54 gives true, while 0 or a negative
			// unknown value gives false.
			isFast = (linkSpeed >= 1);
            }
        }else if(type==ConnectivityManager.TYPE_MOBILE){
    		// Subtypes not listed here, and any network type other than Wi-Fi or mobile, leave
    		// isFast false; the log text records the throughput each subtype is assumed to have.
    		switch(subType){
    		case TelephonyManager.NETWORK_TYPE_1xRTT: isFast= false; Lg.e("Connection Speed","1xRTT -> 50 - 100 kbps");
    		break;
    		case TelephonyManager.NETWORK_TYPE_CDMA:  isFast= false; Lg.e("Connection Speed","CDMA -> 14 - 64 kbps");
    		break;
    		case TelephonyManager.NETWORK_TYPE_EDGE: isFast= false; Lg.e("Connection Speed","EDGE -> 50 - 100 kbps");
    		break;
    		case TelephonyManager.NETWORK_TYPE_EVDO_0: isFast= true;Lg.e("Connection Speed","EVDO 0 -> 400 - 1000 kbps");
    		break;
    		case TelephonyManager.NETWORK_TYPE_EVDO_A: isFast= true; Lg.e("Connection Speed","EVDO A -> 600 - 1400 kbps");
    		break;
    		case TelephonyManager.NETWORK_TYPE_GPRS: isFast= false;Lg.e("Connection Speed","GPRS -> 100 kbps");
    		break;
    		case TelephonyManager.NETWORK_TYPE_HSDPA: isFast= true;Lg.e("Connection Speed","HSDPA -> 2 - 14 mbps");
    		break;
    		case TelephonyManager.NETWORK_TYPE_HSPA: isFast= true;Lg.e("Connection Speed","HSPA -> 700 - 1700 kbps");
    		break;
    		case TelephonyManager.NETWORK_TYPE_HSUPA: isFast= true;Lg.e("Connection Speed","HSUPA -> 1 - 23 Mbps");
    		break;
    		case TelephonyManager.NETWORK_TYPE_UMTS: isFast= true; Lg.e("Connection Speed","UMTS -> 400 - 7000 kbps");
    		break;
            case TelephonyManager.NETWORK_TYPE_IDEN:  isFast=false;Lg.e("Connection Speed","IDEN -> 25 kbps"); 
            break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:  isFast=true;Lg.e("Connection Speed","EVDO B ->  5 mbps"); 
            break;
            case TelephonyManager.NETWORK_TYPE_LTE:  isFast=true;Lg.e("Connection Speed","LTE -> 10+ mbps"); 
            break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:  isFast=true;Lg.e("Connection Speed","EHRPD -> 1-2 mbps"); 
            break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:  isFast=true;Lg.e("Connection Speed","HSPAP -> 10 - 20 mbps"); 
            break;
            // Only logs, so an unknown subtype stays slow.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:   Lg.e("Connection Speed","Unknown"); 
            break;
    		}
    	}
    	return isFast;
    }
    
    /**
     * Defaults to "USA" and switches to "CAN" only on a Canadian match: CDMA phones are matched by
     * SIM country, all others by the configuration's mobile country code.
     */
    public static String getTelephoneCountry(Context context) {
    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	String result = "USA";
    	if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
    		// The comparison ignores case, so "ca" and "CA" both match.
    		if(tm.getSimCountryIso().equalsIgnoreCase("CA")) {
    			result = "CAN";
    		}
    	} else {
    		int mcc = context.getResources().getConfiguration().mcc;
    		// Only a code of exactly 302 switches the result; an unset code, which the
    		// configuration reports as 0, keeps the default.
    		if(mcc == 302) {
    			result = "CAN";
    		}
    	}
    	return result;
    }
}
