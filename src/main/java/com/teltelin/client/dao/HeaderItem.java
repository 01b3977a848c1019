package com.teltelin.client.dao;

/**
 * Section title row of the side menu.
 */
public class HeaderItem extends RssItem {

	private static final long serialVersionUID = -2284046744658316524L;

	public HeaderItem(String title) {
		this.title = title;
	}

	@Override
	public boolean isHeader() {
		return true;
	}

	@Override
	public boolean isMenuItem() {
		return false;
	}
}
