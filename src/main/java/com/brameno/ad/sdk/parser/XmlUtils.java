/*
 * Static helpers that read element text from a VAST DOM and convert a duration string to
 * milliseconds. Text comes from CDATA sections when an element has more than one child node, and
 * from its single child otherwise. When an element has no child, getTagValues logs and skips it,
 * and getFirstTagText logs and returns null.
 */
package com.brameno.ad.sdk.parser;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.brameno.ad.sdk.util.Logger;

/**
 * <code>XmlUtils</code> helps parse a VAST XML response by breaking 
 * it down into <code>TAG</code>, <code>VALUE</code> pairs.
 * 
 */
public final class XmlUtils {
	
	/** Concatenates the trimmed text of all CDATA sections directly under the element */
	protected static String getCdataText(Element root) {
		NodeList rootChilds = root.getChildNodes();
		String cdataText = "";
		for (int j = 0; j < rootChilds.getLength(); j++) {
			if (rootChilds.item(j).getNodeType() == Document.CDATA_SECTION_NODE) {
				// Each CDATA section is trimmed before joining, so sections " a " and "b" give
				// "ab"; plain text nodes are ignored.
				cdataText += (rootChilds.item(j).getNodeValue().trim());
			}
		}
		return cdataText;
	}
	
	/**
	 * Returns the trimmed text of every descendant named tagName, in document order; elements that
	 * fail are logged and skipped, and no match gives an empty list.
	 */
	protected static ArrayList<String> getTagValues(Element root, String tagName) {
		ArrayList<String> tagValues = new ArrayList<String>();
		NodeList nodelist = root.getElementsByTagName(tagName);
		Element node;
		if (null != nodelist && nodelist.getLength() > 0 ) {
			for (int i = 0; i < nodelist.getLength(); i++) {
				node =  (Element) nodelist.item(i);
				try {
					String tagValue;
					if (node.getChildNodes().getLength() > 1) {
						tagValue = getCdataText(node);
					} else {
						tagValue = node.getFirstChild().getNodeValue();
					}
					if (tagValue != null) {
						tagValues.add(tagValue.trim());
					}
				} catch (Exception e) {
					Logger.error("2Exception while parsing", e.toString());
				} 
			}
		}
		return tagValues;
	}
	
	/**
	 * Returns the trimmed text of the first descendant named tagName, or null when there is none
	 * or its text cannot be read.
	 */
	protected static String getFirstTagText(Element root, String tagName) {
		String tagValue = null;
		NodeList nodelist = root.getElementsByTagName(tagName);
		if(null != nodelist && nodelist.getLength() > 0) {
			Element tagNode = (Element) nodelist.item(0);
			try {
				if (tagNode.getChildNodes().getLength() > 1) {
					tagValue = getCdataText(tagNode);
				} else {
					tagValue = tagNode.getFirstChild().getNodeValue();
				}
				
				if (tagValue != null) {
					tagValue = tagValue.trim();
				}
			} catch (Exception e) {
				Logger.error("Exception while parsing" + tagName, e.toString());
			}
		} 
		return tagValue;
	}
	
	/** Converts an "hh:mm:ss" duration to milliseconds; returns 0 when it cannot be parsed */
	protected static int parseDurationMillis(String duration) {
		
		int durationMillis = 0;
		
		try {
			
			// At most three tokens, read as hours, minutes and seconds in that order; "00:01:30"
			// gives 0 + 60 + 30 = 90 seconds, so 90000 ms, while a lone "2" counts as two hours.
			String [] tokens = duration.split(":",3);
			
			int length = tokens.length;
			
			if ( length > 0 ) {
				int index = 0;
				durationMillis = 0;
				while ( index < length ) {
					// A token that is not a plain integer, such as "15.500", throws, and the catch
					// turns the whole result into 0.
					int seconds = Integer.parseInt(tokens[index]);
					if ( index == 0 ) {						
						seconds = seconds * 60 * 60;
					} else if ( index == 1) {
						seconds = seconds * 60;
					} else if ( index == 2 ) {
						seconds = seconds * 1;
					}
					durationMillis += seconds;
					index++;
				}
				
			}
			
			durationMillis *= 1000;
		} catch (Throwable ex) {
			durationMillis = 0;
		}
		return durationMillis;
	}

}
