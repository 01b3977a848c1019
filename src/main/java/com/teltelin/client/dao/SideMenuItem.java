/*
 * A side menu entry that carries an RssItem's data plus an icon resource id and a favourites
 * count. Through Item, it always reports itself as a normal menu row.
 */
package com.teltelin.client.dao;

public class SideMenuItem extends RssItem implements Item
{
	private static final long serialVersionUID = 7360191755210050534L;
	/**
	 * Both ints stay 0 until their setter is called.
	 */
	private int resId = 0;
	private int favitemCount = 0 ;
	
	public int getFavitemCount() {
		return favitemCount;
	}

	public void setFavitemCount(int favitemCount) {
		this.favitemCount = favitemCount;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	/**
	 * A side menu item is never a header
	 */ 
	@Override
	public boolean isHeader()
	{
	    return false;
	}

	/**
	 * This is always true, while isHeader and isMenuItemAlt are always false. A SideMenuItem
	 * therefore always reports itself only as the plain menu-item kind.
	 */
	@Override
	public boolean isMenuItem() {
		
		return true;
	}

	@Override
	public boolean isMenuItemAlt() {
		
		return false;
	}
}
