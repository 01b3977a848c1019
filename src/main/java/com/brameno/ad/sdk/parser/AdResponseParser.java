/*
 * Turns one VAST response, and each wrapper response after it, into a single AdResponse holding
 * one VideoSession. parse reads the XML and takes the first Ad. For a Wrapper it collects
 * impression, error, click and tracking URLs and asks the AdRequester to load the VASTAdTagURI;
 * for an InLine it collects those URLs and the duration, then calls finish. Collected URLs live in
 * per-event maps on this instance, keyed by the wrapper depth where they were found, so later
 * parse calls on the same instance add to them. finish wires the maps into the session, stores
 * every raw XML as JSON and hands the response to listener.callback; failures go to
 * listener.notifyError instead.
 */
package com.brameno.ad.sdk.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.brameno.ad.sdk.media.AdResponse;
import com.brameno.ad.sdk.media.VideoSession;
import com.brameno.ad.sdk.remote.AdRequester;
import com.brameno.ad.sdk.remote.AdRequester.RequestParams;
import com.brameno.ad.sdk.remote.RemoteListener;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.ErrorCode;
import com.brameno.ad.sdk.util.Logger;
import com.brameno.ad.sdk.util.StringUtils;

/**
 * Parses VAST ad responses, following wrapper redirects, and collects the
 * impression, error, tracking and click URLs of every level.
 */
public final class AdResponseParser implements RemoteListener {

	/**
	 * ID attribute of the first Impression element at the latest level; collectImpressions
	 * overwrites it on each call.
	 */
	private String impressionId;
	
	/**
	 * Receives wrapper load requests and error codes, and through its callback field the finished
	 * response.
	 */
	private AdRequester listener;
	private final String logTag = "RhythmAdResponseParser";
	/**
	 * One response per parser; finish adds the session to it and adds the session's duration to
	 * its total.
	 */
	private AdResponse response = new AdResponse();
	private XmlUtils xmlUtils = null;
	/**
	 * Kept from the first response that sets it, because parse only assigns it while it is still
	 * null.
	 */
	private String adId;
	private String adTitle;
	private String adSystem;
	/**
	 * Milliseconds read from the InLine Linear Duration; stays 0 when that element is absent or
	 * cannot be parsed.
	 */
	private int duration;
	private VideoSession adSession;
	private boolean isWrapper;
	private String vastAdTagUri;

	private final  String adTag = "Ad";
	private final  String wrapperTag = "Wrapper";
	private  final String vastAdTagUriTag = "VASTAdTagURI";

	private final  String creativesTag = "Creatives";
	private final  String creativeTag = "Creative";
	private final  String linearTag = "Linear";

	private final  String trackingEventsTag = "TrackingEvents";
	private final  String trackingTag = "Tracking";

	private final  String inLineTag = "InLine";
	private final  String videoClicksTag = "VideoClicks";

	private final  String durationTag = "Duration";
	
	private final  String clickThroughTag = "ClickThrough";
	private final  String customClickTag = "CustomClick";

	private final  String idAttr = "id";
	private final  String eventAttr = "event";
	
	/**
	 * Set when a response has no Ad element or an ID that is blank or "-1"; finish copies it to
	 * the response.
	 */
	private boolean noAd = false;
	private HashMap<String, String> attributes = null;
	HashMap<String, HashMap<String, String>> trackingParams = new HashMap<String, HashMap<String, String>>();
	private final  String rhythmTag = "Rhythm";
	private final  String rhythmNewMediaTag = "Rhythm NewMedia";
	/**
	 * Wrapper level of the response being parsed: 0 for the first, raised by one after each
	 * wrapper's URLs are collected; addUrl uses it as the map key.
	 */
	private int depth=0;
	/**
	 * Read from AppSettings when the parser is created, so later changes to that setting do not
	 * affect this instance.
	 */
	private int maxWrapperDepth=AppSettings.wrapperLevels;
	/**
	 * Wrappers seen so far; compared against maxWrapperDepth before another one is followed.
	 */
	private int wrapperCount=0;
	private boolean isRhythmImpression=false;
	
	/**
	 * Each URL map below is keyed by depth as a decimal string, each key holding the URLs found at
	 * that level in document order.
	 */
	private HashMap<String, List<RequestParams>> impressionUrls = new HashMap<String, List<RequestParams>>();
	private HashMap<String, List<RequestParams>> errorUrls = new HashMap<String, List<RequestParams>>();
	HashMap<String, List<RequestParams>> rhythmCompletionUrls = new HashMap<String, List<RequestParams>>();

	/**
	 * Event name to per-depth URL map; finish fills it and hands it to the session as its
	 * trackingUrls.
	 */
	HashMap<String, HashMap<String, List<RequestParams>>> trackingEventMap = new HashMap<String, HashMap<String, List<RequestParams>>>();
	
	HashMap<String, List<RequestParams>> creativeViewUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> startUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> pauseUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> resumeUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> firstQuartileUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> midpointUrls = new HashMap<String, List<RequestParams>>();

	HashMap<String, List<RequestParams>> thirdQuartileUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> completeUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> closeUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> skipUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> clickThroughUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> clickTrackingUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, List<RequestParams>> customClickUrls = new HashMap<String, List<RequestParams>>();
	
	HashMap<String, HashMap<String,List<RequestParams>>> clickUrlMap = new HashMap<String, HashMap<String,List<RequestParams>>>();
	
	/**
	 * Raw text of every response parsed, in arrival order, wrapper responses included.
	 */
	private JSONArray xmlResponses = new JSONArray();
	private JSONObject responseJson = new JSONObject();

	public AdResponseParser() {
		xmlUtils = new XmlUtils();
		this.attributes = new HashMap<String, String>();
	}

	public AdResponseParser(AdRequester listener) {
		xmlUtils = new XmlUtils();
		this.attributes = new HashMap<String, String>();
		this.listener = listener;
	}

	/**
	 * Parses one response body; a wrapper ends in a request for the next level, an inline or empty
	 * response ends in finish, and a parse failure ends in notifyError.
	 */
	public final void parse(InputStream response) {
		
		String xmlResponse = StringUtils.readStream(response);
		// Recorded before parsing, so even a response that fails to parse is part of the stored
		// JSON.
		xmlResponses.put(xmlResponse);
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep the parser from resolving external entities
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// If the factory rejects either feature, entity references are left unexpanded in the
			// tree instead.
			factory.setExpandEntityReferences(false);
		}
 		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			Document creativesxml = builder.parse(new InputSource( new StringReader(xmlResponse)));
			// Merges adjacent text nodes, so the XmlUtils helpers, which choose between CDATA and
			// plain text by child-node count, see one text node where the source had several.
			creativesxml.getDocumentElement().normalize();
			NodeList nodelist = creativesxml.getElementsByTagName(adTag);
			Element adElement;
			
			
			
			// Only the first Ad element is read; no Ad at all marks the response as empty.
			if(null != nodelist && nodelist.getLength() > 0) {
				// only the first ad is handled, so there is at most one wrapper per level
				adElement =  (Element) nodelist.item(0);	
				// The first level's ID is kept for the whole wrapper chain.
				if(null == adId)
				adId = adElement.getAttribute(idAttr);
			} else {
				noAd = true;
				adElement = null;
			}
			attributes.put(idAttr,adId);	
			// Example: id="" and id=" -1 " both count as no ad; a missing id attribute reads as an
			// empty string from DOM, so it counts too.
			if((adId == null || adId.trim().length() == 0) ||
					(adId.trim().equals("-1"))){
				noAd = true;
				
			}
			
			// An empty response at any level still finishes, with whatever earlier wrappers
			// collected and with noAd set on the response.
			if(noAd) {
				finish();
			} else {
				try {
					// check for <Wrapper> tag first
					NodeList nodes = adElement.getElementsByTagName(wrapperTag);
					
					
					// Only the first Wrapper under the Ad is used.
					if ( nodes.getLength() != 0 ) {
						
						isWrapper = true;
						wrapperCount++;
						Element wrapper = (Element)nodes.item(0);
						
						collectImpressions(wrapper);
						
						// Error urls
						collectErrors(wrapper);
						
						// clicks
						collectClickUrls(wrapper, videoClicksTag); 
						
						// tracking Events by default
						collectTrackingEvents(wrapper, trackingTag, eventAttr);
						
						vastAdTagUri = XmlUtils.getFirstTagText(wrapper, vastAdTagUriTag);
						// Raised after collecting, so this wrapper's URLs sit under the old depth:
						// a wrapper, a second wrapper and an inline response store theirs under
						// "0", "1" and "2".
						depth+=1;

						
			    		// callback
						if(isWrapper && wrapperCount<=maxWrapperDepth ) {							
							// Follows the wrapper only while wrapperCount is within
							// maxWrapperDepth, passing this parser as the listener; with a limit
							// of 2, wrappers one and two are followed and a third goes to finish.
							listener.load(vastAdTagUri, this);
						} else {
							// Past the limit the chain ends here with only the wrapper URLs
							// collected so far and no inline duration.
							finish();
						}
					}else{
						
						isWrapper = false;
						// A missing InLine element makes inLine null, and the NullPointerException
						// this causes below is caught and reported as NO_AD.
						Element inLine = (Element) adElement.getElementsByTagName(inLineTag).item(0);
						
						collectImpressions(inLine);
						
						collectErrors(inLine);
						
						// Duration, tracking and click URLs are read only when the first Creatives
						// holds a Creative with a Linear element; otherwise the session gets
						// duration 0 and only this level's impression and error URLs. Once found,
						// tracking and clicks are searched in the whole InLine, not just that
						// Linear.
						NodeList creatives = inLine.getElementsByTagName(creativesTag);
						if (null != creatives && creatives.getLength() > 0) {
							NodeList childNodes = ((Element) creatives.item(0)).getElementsByTagName(creativeTag);
							if (null != childNodes && childNodes.getLength() > 0) {
								NodeList linearNodes = ((Element)childNodes.item(0)).getElementsByTagName(linearTag);
								if (null != linearNodes && linearNodes.getLength() > 0) {
									// has to be case sensitive for these calls..
									String duration = XmlUtils.getFirstTagText((Element) linearNodes.item(0), durationTag);
									
									// Reset first so an absent Duration leaves 0; for example
									// "00:00:30" gives 30000.
									this.duration = 0;
									if (!StringUtils.isEmpty(duration)) {
										this.duration = XmlUtils.parseDurationMillis(duration);
									}
									
									collectTrackingEvents(inLine, trackingTag, eventAttr);										
									collectClickUrls(inLine, videoClicksTag);		
								}
							}					
						} 
						
						
						if(!isWrapper) {
							finish();
						}
					}
				} catch (Exception e) {
				    // Any runtime failure while reading the Wrapper or InLine ends the chain as
				    // NO_AD without calling finish.
				    listener.notifyError(ErrorCode.NO_AD);
				}
			}
		} catch (ParserConfigurationException e) {
			Logger.error("RhythmAdResponseParser ParserConfigurationException  " + e);
			// Malformed XML, parser setup failures and read errors are reported as AD_SERVER_ERROR
			// rather than NO_AD.
			listener.notifyError(ErrorCode.AD_SERVER_ERROR);
		} catch (SAXException e) {
			listener.notifyError(ErrorCode.AD_SERVER_ERROR);
			Logger.error("RhythmAdResponseParser SAXException  " + e);
		} catch (IOException e) {
			listener.notifyError(ErrorCode.AD_SERVER_ERROR);
			Logger.error("RhythmAdResponseParserIOException " + e);
		}
	}
	
	/**
	 * Wraps all raw responses as {"xmlResponseArray":[...]} in response.xmlJson; one wrapper
	 * followed by one inline gives a two-element array.
	 */
	private void storeResponse(){
		
		try {
			responseJson.put("xmlResponseArray", xmlResponses);
			
			response.xmlJson = responseJson.toString();
			
		} catch (JSONException e) {
			// On a JSON failure NO_AD is reported here, and finish still goes on to call
			// onAdResponse.
			listener.notifyError(ErrorCode.NO_AD);
		}
	}
	
	/**
	 * Reads the first VideoClicks element under node and adds its first ClickThrough,
	 * ClickTracking and CustomClick text, each only when non-blank and each flagged as a cache
	 * request, under the current depth.
	 */
	private void collectClickUrls(Element node, String tagName) {
		NodeList nodeList = node.getElementsByTagName(tagName);
		if (null != nodeList && nodeList.getLength() > 0) {
			Element videoClicks = (Element) nodeList.item(0);
			String clickThrough = XmlUtils.getFirstTagText(videoClicks, clickThroughTag);			
			if (clickThrough != null && !clickThrough.trim().isEmpty()) {
				addUrl(clickThroughUrls, clickThrough, true);
			}
		    
			String clickTrackingUrl = XmlUtils.getFirstTagText(videoClicks, "ClickTracking");
			if ( clickTrackingUrl != null ) {
			    if ( !clickTrackingUrl.trim().isEmpty()) {
			    	addUrl(clickTrackingUrls, clickTrackingUrl, true);
			    }
			}
			
			String customClickUrl = XmlUtils.getFirstTagText(videoClicks, customClickTag);
		    if ( customClickUrl != null ) {
		    	if ( !customClickUrl.trim().isEmpty()) {
		    		addUrl(customClickUrls, customClickUrl, true);
		    	} 
		    }
		}
	}
	
	/**
	 * Builds the session from the collected state and delivers the response; the maps are handed
	 * over by reference, so the session and this parser share the same map objects.
	 */
	private void finish() {
		
		this.adSession = new VideoSession(this.adId,this.adSystem,this.adTitle,duration);
		
		
		if ( this.adSession != null ) {
						
			
			// Each event name maps to its per-depth map; VideoSession.getUrlsFor flattens one
			// event's map across all depths.
			this.trackingEventMap.put("start",startUrls);
			this.trackingEventMap.put("pause",pauseUrls);
			this.trackingEventMap.put("resume",resumeUrls);
			this.trackingEventMap.put("firstQuartile",firstQuartileUrls);
			this.trackingEventMap.put("midpoint",midpointUrls);
			this.trackingEventMap.put("thirdQuartile",thirdQuartileUrls);
			this.trackingEventMap.put("complete",completeUrls);
			this.trackingEventMap.put("creativeView",creativeViewUrls);
			this.trackingEventMap.put("close", closeUrls);
			this.trackingEventMap.put("skip", skipUrls);
			this.trackingEventMap.put("Impression", impressionUrls);
			this.trackingEventMap.put(VideoSession.rhythmCompletionKey, rhythmCompletionUrls);
			// The same clickTrackingUrls map is registered here and again in clickUrlMap.
			this.trackingEventMap.put("ClickTracking", clickTrackingUrls);
			this.trackingEventMap.put("Error", errorUrls);
			
			adSession.trackingUrls = trackingEventMap;
			
			clickUrlMap.put(VideoSession.clickThroughKey, clickThroughUrls);
			clickUrlMap.put("ClickTracking", clickTrackingUrls);
			clickUrlMap.put(VideoSession.customClicksKey, customClickUrls);
			
			adSession.clickUrls = clickUrlMap;
			
			adSession.trackingParams = this.trackingParams;
			
			// Each finish appends one more session and adds its duration to totalDuration.
			this.response.sessions.add(adSession);
			
			
			// increase the Total duration of the inventory...
			this.response.totalDuration = this.response.totalDuration + adSession.duration;
		}
		
		if(noAd) {
			this.response.noAd = true;
		}
		storeResponse();
		// Delivery goes through listener.callback, not through this class's own onAdResponse.
		listener.callback.onAdResponse(response);
	}
	
	/**
	 * Adds every Impression URL under node; the cache flag for all of them comes only from the id
	 * of the first Impression, which must equal rhythmTag or rhythmNewMediaTag ignoring case.
	 */
	private void collectImpressions(Element node) {
		ArrayList<String> tagValues;
		tagValues = XmlUtils.getTagValues(node, "Impression");
		// Reset per level so a match at an earlier level does not carry over.
		isRhythmImpression = false;
		NodeList nodeList = node.getElementsByTagName("Impression");
		if ( null != nodeList && nodeList.getLength() > 0 ) {
			Element imp = (Element) nodeList.item(0);
			if ( imp != null ) {
				impressionId = imp.getAttribute("id");
				// DOM returns an empty string for an absent attribute, hence the length check.
				if ( impressionId != null && impressionId.length() > 0 ) {
					if ( impressionId.equalsIgnoreCase(rhythmTag) || impressionId.equalsIgnoreCase(rhythmNewMediaTag) ) {
						isRhythmImpression= true;
					}
				}
			}
		}
		
		if ( tagValues.size() > 0 ) {
			for (String string : tagValues) {
				addTrackingUrl("Impression", string,isRhythmImpression);
			}
		}
	}
	
	/**
	 * Adds the URL of every Error element under node, none flagged as a cache request.
	 */
	private void collectErrors(Element node) {
		ArrayList<String> tagValues = XmlUtils.getTagValues(node,  "Error");
		if ( tagValues.size() > 0 ) {
			for (String string : tagValues) {
				addTrackingUrl("Error", string, false);
			}
		}
	}
	
	/**
	 * Reads only the first TrackingEvents element under node and adds each Tracking child's URL
	 * under its event attribute; events that addTrackingUrl does not recognise are dropped.
	 */
	private void collectTrackingEvents(Element node, String tagName, String eventName) {
	    NodeList trackingEvents = node.getElementsByTagName(trackingEventsTag);
	    if (null != trackingEvents && trackingEvents.getLength() > 0) {
	    	NodeList childNodes = ((Element) trackingEvents.item(0)).getElementsByTagName(tagName);
	    	if(null != childNodes && childNodes.getLength() > 0) {
	    		Element child;
	    		for (int i = 0; i < childNodes.getLength(); i++) {
					String tagValue;
					child = (Element) childNodes.item(i);
					 // More than one child node means text mixed with CDATA, so only the CDATA is
					 // taken; a single child is read as is, and a Tracking element with no
					 // children throws.
					 if (child.getChildNodes().getLength() > 1) {
					 		tagValue = XmlUtils.getCdataText(child);
					 } else {
					 		tagValue = child.getFirstChild().getNodeValue();
					 }
					 addTrackingUrl(child.getAttribute(eventName), tagValue, false);
				}
	    	}
	    }
	}
	
	/** Adds the URL to the list kept for the current wrapper depth */
	private void addUrl(HashMap<String, List<RequestParams>> entity , final String value, boolean isCacheRequest) {
		
		// Creates the list for the current depth on first use; at depth 1 the key is "1", and both
		// the check and the put build the same decimal string.
		String key;
		if ( !entity.containsKey(Integer.valueOf(depth).toString())) {
			entity.put(String.valueOf(depth), new ArrayList<RequestParams>()); 
		}
		
		key = String.valueOf(depth);
		entity.get(key).add(new RequestParams(value.trim(), isCacheRequest));		
	}
	
	/**
	 * Drops null or empty values; Impression is matched ignoring case, every other event exactly,
	 * and unknown events are ignored.
	 */
	private void addTrackingUrl(final String event, final String value, boolean isCacheRequest) {
		
		if (null != value && value.length() > 0) {


			if ( event.equalsIgnoreCase("Impression")) {
				addUrl(impressionUrls,  value, isCacheRequest);
			} else {
				if (event.equals("Error")) {
					addUrl(errorUrls,  value, isCacheRequest);
				} else if (event.equals("start")) {
					addUrl(startUrls, value, isCacheRequest);
				} else if (event.equals("pause")) {
					addUrl(pauseUrls, value, isCacheRequest);
				} else if (event.equals("resume")) {
					addUrl(resumeUrls, value, isCacheRequest);
				} else if (event.equals("firstQuartile")) {
					addUrl(firstQuartileUrls, value, isCacheRequest);		
				} else if (event.equals("midpoint")) {
					addUrl(midpointUrls, value,isCacheRequest);					
				} else if (event.equals("thirdQuartile")) {
					addUrl(thirdQuartileUrls, value,isCacheRequest);						
				} else if (event.equals("complete")) {
					addUrl(completeUrls, value, isCacheRequest);
				} else if (event.equals("creativeView")) {
					addUrl(creativeViewUrls, value, isCacheRequest);
				} else if (event.equals("close")) {
					addUrl(closeUrls, value, isCacheRequest);
				} else if (event.equals("skip")) {
					addUrl(skipUrls, value, isCacheRequest);
				}
			}
		} 
		
	}
	
	/**
	 * Both RemoteListener callbacks are empty; results leave this class only through
	 * listener.callback and listener.notifyError.
	 */
	@Override
	public final void onAdResponse(AdResponse response) {
	}

	@Override
	public final void onError(ErrorCode errorCode) {
	}

}
