/*
 * Holds the string constants sent to Google Analytics: screen names, ad network category labels,
 * per-network request and fill event names, the two generic ad action names and one app launch
 * action. All are public static final strings with no logic.
 */
package com.teltelin.mypointstv.google.analytics;

/**
 * The Class GAConstants stores all the constants related to Google Analytics
 */
public class GAConstants {

    /*
     * Screen Names
     */

    public final static String VIEW_TO_WIN_PAGE = "More Videos to Win Page";
    public final static String VIEW_WINNER_PAGE = "Winner Page";
    public final static String VIEW_REWARDS = "Rewards Page";
    public final static String VIEW_USER_PROFILE = "User Profile Screen";
    public final static String VIEW_FAVORITED = "Favorited Page";
    public final static String VIEW_RSS_CHANNELS = "RSS Channel Name :";

    /*
     *Ad Events Category names 
     */

    public final static String CAT_TREMOR = "Tremor";
    /**
     * Category labels, one for each of the three ad networks, used to group ad events.
     */
    public final static String CAT_RHYTHM = "Rhythm";
    public final static String CAT_ADMARVEL = "AdMarvel";

    /*
     * Ad Request Names
     */

    public final static String REQUEST_TREMOR_ADS = "Tremor Ad Requested";
    /**
     * Request names, one for each network, in the same order as the categories.
     */
    public final static String REQUEST_RHYTHM_ADS = "Rhythm Ad Requested";
    public final static String REQUEST_ADMARVEL_ADS = "AdMarvel Ad Requested";

    /*
     * View Names
     */

    public final static String VIEW_TREMOR_ADS = "Tremor Ad Filled";
    /**
     * Fill names mirror the request names, so requests and fills for a network can be paired.
     */
    public final static String VIEW_RHYTHM_ADS = "Rhythm Ad Filled";
    public final static String VIEW_ADMARVEL_ADS = "AdMarvel Ad Filled";

    /*
     * Ad Event Names
     */

    public final static String ACT_REQUEST = "Request";
    /**
     * Generic action names used alongside a category for request and fill events.
     */
    public final static String ACT_FILL = "Fill";

    /**
     * Swagbucks action constant.
     */
    public final static String SWAGBUCKS_APP_LAUNCHED = "Swagbucks App Launched";
}
