/*
 * Fetches and parses a video RSS feed from a fixed URL and returns its items tagged with a fixed
 * category, marking favorites when a DBHelper is given. Each getItems call builds a new parser and
 * handler, so it downloads the feed again and returns a new list.
 */
package com.teltelin.api.rss;

import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.db.DBHelper;

import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RssVideoListReader {
	private String rssUrl;
	private String category;

	public RssVideoListReader(String url, String category) {
		this.rssUrl = url;
		this.category =category;
	}

	public List<VideoRssItem>  getItems(DBHelper db) throws Exception {
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		// do not resolve external entities from the remote feed
		saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = saxFactory.newSAXParser();
		RssChannelVideoListParser parser = new RssChannelVideoListParser(db, category);
		// SAXParser.parse with a string treats it as a URI and reads the feed from it; parse and
		// I/O failures propagate to the caller.
		saxParser.parse(rssUrl, parser);
		return parser.getItems();
	}
}
