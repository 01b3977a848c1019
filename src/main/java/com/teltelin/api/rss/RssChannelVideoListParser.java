/*
 * Turns a video RSS feed into a list of VideoRssItem objects tagged with one category, as a SAX
 * handler. startElement opens an item, raises a flag for the text field being read, and reads
 * thumbnail and player URLs straight from element attributes. characters appends text to whichever
 * field is flagged. endElement clears the flag and trims the collected text; when an item closes,
 * it stamps the category on the item and appends it to the list. Text outside an item is dropped
 * because every write checks currentItem, and the list is read through getItems once parsing ends.
 */
package com.teltelin.api.rss;

import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssChannelVideoListParser extends DefaultHandler {
	/**
	 * Each parsing flag is set by its start tag and cleared by its end tag; characters checks them
	 * in a fixed order, so only the first true flag receives text.
	 */
	private boolean parsingTitle;
	/**
	 * Title text gathers here rather than on the item, and the builder exists only between a title
	 * start tag and its end tag.
	 */
	private StringBuilder mTitleBuilder = null;
	private boolean parsingLink;
	private boolean parsingPublishDate;
	private boolean parsingDescription;
	private boolean parsingCredit;
	private VideoRssItem currentItem;
	/**
	 * Filled in document order, one entry per closed item element.
	 */
	private List<VideoRssItem> rssItems = new ArrayList<VideoRssItem>();
	private DBHelper mDBHelper;
	private String category;// keep track of the category under which this item were parsed

	private static final String ITEM = "item";
	private static final String TITLE = "title";
	private static final String DESCRIPTION = "description";
	private static final String LINK = "link";
	private static final String PUBLISH_DATE = "pubDate";
	/**
	 * Tags are matched on qualified names including the prefix, so a feed that binds the media
	 * namespace to a different prefix matches none of these.
	 */
	private static final String THUMBNAIL = "media:thumbnail";
	private static final String THUMBNAILHQ = "media:thumbnailhq";
	private static final String URL = "url";
	private static final String PLAYER_URL = "media:player";
	private static final String CREDIT = "media:credit";

	public RssChannelVideoListParser(DBHelper db, String category) {
		super();
		mDBHelper = db;
		this.category = category;
	}

	public List<VideoRssItem> getItems() {
		return rssItems;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
		if (ITEM.equals(qName)) {
			currentItem = new VideoRssItem();
		} else if (TITLE.equals(qName)) {
			parsingTitle = true;
			mTitleBuilder = new StringBuilder();
		} else if (LINK.equals(qName)) {
			parsingLink = true;
		} else if (PUBLISH_DATE.equals(qName)) {
			parsingPublishDate = true;
		} else if (DESCRIPTION.equals(qName)) {
			parsingDescription = true;
		} else if (THUMBNAILHQ.equals(qName)) {
			// The high-quality thumbnail always replaces any thumbnail already stored.
			String thumb_url_hq = attributes.getValue(URL);
			if (currentItem != null) {
				currentItem.setThumbUrl(thumb_url_hq);
			}
		} else if (THUMBNAIL.equals(qName)) {
			String thumb_url = attributes.getValue(URL);
			// A plain thumbnail is kept only while the stored URL is empty, so with both tags
			// present the high-quality one wins in either order: a plain one seen first is
			// overwritten, and a plain one seen second is skipped.
			if (currentItem != null && currentItem.getThumbUrl().equals("")) {
				currentItem.setThumbUrl(thumb_url);
			}
		} else if (PLAYER_URL.equals(qName)) {
			String player_url = attributes.getValue(URL);
			if (currentItem != null) {
				currentItem.setPlayer_url(player_url);
				//check if this item exists in db
				if(mDBHelper !=null){
					// Marks the item as a favorite when the helper reports its player URL; with no
					// helper the flag keeps its default.
					boolean isFav = mDBHelper.getFavoriteUrl(player_url);
					currentItem.setFavorite(isFav);
				}
			}
		} else if (CREDIT.equals(qName)) {
			parsingCredit = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (ITEM.equals(qName)) {
			currentItem.setCategory(category);
			rssItems.add(currentItem);
			currentItem = null;
		} else if (TITLE.equals(qName)) {
			parsingTitle = false;
			if (mTitleBuilder != null && currentItem != null) {
				// A title outside an item, such as the channel's own title, is discarded here
				// because currentItem is null.
				currentItem.setTitle(mTitleBuilder.toString());
			}
			mTitleBuilder = null;
		} else if (LINK.equals(qName)) {
			parsingLink = false;
			if (currentItem != null) {
				// Link, date, description and credit are accumulated untrimmed in characters, so
				// surrounding whitespace and newlines are removed only once the element closes.
				currentItem.setLink(currentItem.getLink().trim());
			}
		} else if (PUBLISH_DATE.equals(qName)) {
			parsingPublishDate = false;
			if (currentItem != null) {
				currentItem.setPublish_date(currentItem.getPublish_date().trim());
			}
		} else if (DESCRIPTION.equals(qName)) {
			parsingDescription = false;
			if (currentItem != null) {
				currentItem.setDescription(currentItem.getDescription().trim());
			}
		} else if (CREDIT.equals(qName)) {
			parsingCredit = false;
			if (currentItem != null) {
				currentItem.setCredit(currentItem.getCredit().trim());
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one element's text over several calls, so each branch appends to what is
		// already stored instead of replacing it.
		if (parsingTitle) {
			if (currentItem != null) {
				if (mTitleBuilder != null) {
					for (int i = start; i < (start + length); i++) {
						mTitleBuilder.append(ch[i]);
					}
				}
			}
		} else if (parsingLink) {
			if (currentItem != null) {
				currentItem.setLink(currentItem.getLink() + new String(ch, start, length));
			}
		} else if (parsingPublishDate) {
			if (currentItem != null) {
				currentItem.setPublish_date(currentItem.getPublish_date() + new String(ch, start, length));
			}
		} else if (parsingDescription) {
			if (currentItem != null) {
				currentItem.setDescription(currentItem.getDescription() + new String(ch, start, length));
			}
		} else if (parsingCredit) {
			if (currentItem != null) {
				currentItem.setCredit(currentItem.getCredit() + new String(ch, start, length));
			}
		}
	}
}
