package com.teltelin.client.dao;

/**
 * The side menu's user row: title, icon and the member's points count.
 */
public class SideMenuItemAlt extends SideMenuItem {

	private static final long serialVersionUID = -5036270873580180318L;
	private int sbcount = 0;

	public int getSbcount() {
		return sbcount;
	}

	public void setSbcount(int sbcount) {
		this.sbcount = sbcount;
	}

	@Override
	public boolean isMenuItem() {
		return false;
	}

	@Override
	public boolean isMenuItemAlt() {
		return true;
	}
}
