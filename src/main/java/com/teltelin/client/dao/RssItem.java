package com.teltelin.client.dao;

import java.io.Serializable;

/**
 * A feed entry: a channel in the side menu, or the base of a video or reward entry. Reports
 * itself as a plain menu item.
 */
public class RssItem implements Item, Serializable {

	private static final long serialVersionUID = 4467216387208315316L;

	protected String title = "";
	protected String link = "";
	protected String thumbUrl = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	@Override
	public boolean isHeader() {
		return false;
	}

	@Override
	public boolean isMenuItem() {
		return true;
	}

	@Override
	public boolean isMenuItemAlt() {
		return false;
	}
}
