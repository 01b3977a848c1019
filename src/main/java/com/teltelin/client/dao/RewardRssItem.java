/*
 * A reward entry that adds reward fields to RssItem. All of these fields are plain strings. Every
 * getter returns its field unchanged, and only the image URL setter alters its input before
 * storing it.
 */
package com.teltelin.client.dao;

public class RewardRssItem extends RssItem{


	/**
	 * A fixed version id keeps serialized forms readable across changes to this class, as long as
	 * the id stays the same.
	 */
	private static final long serialVersionUID = -7171034202823941741L;
	/**
	 * Each field starts as an empty string, so the getters never return null unless a setter was
	 * given null.
	 */
	private String reward_id = "";
	private String reward_url = ""; 
	private String reward_image_url = ""; 
	private String reward_sb_price = "";
	private String reward_sb_orig_price = "";
	private String reward_title = ""; 
	private String reward_price = ""; 
	private String alt_txt = ""; 
	
	
	public String getReward_id() {
		return reward_id;
	}
	public void setReward_id(String reward_id) {
		this.reward_id = reward_id;
	}
	public String getReward_url() {
		return reward_url;
	}
	public void setReward_url(String reward_url) {
		this.reward_url = reward_url;
	}
	public String getReward_image_url() {
		return reward_image_url;
	}
	public void setReward_image_url(String reward_image_url) {
		if(!reward_image_url.contains("http"))
			this.reward_image_url = "http:" +reward_image_url;
		else
			this.reward_image_url = reward_image_url;
			
	}
	public String getReward_sb_price() {
		return reward_sb_price;
	}
	public void setReward_sb_price(String reward_sb_price) {
		this.reward_sb_price = reward_sb_price;
	}
	public String getReward_sb_orig_price() {
		return reward_sb_orig_price;
	}
	public void setReward_sb_orig_price(String reward_sb_orig_price) {
		this.reward_sb_orig_price = reward_sb_orig_price;
	}
	public String getReward_title() {
		return reward_title;
	}
	public void setReward_title(String reward_title) {
		this.reward_title = reward_title;
	}
	public String getReward_price() {
		return reward_price;
	}
	public void setReward_price(String reward_price) {
		this.reward_price = reward_price;
	}
	/**
	 * The alternate text is stored in the field alt_txt.
	 */
	public String getReward_alttext() {
		return alt_txt;
	}
	public void setReward_alttext(String reward_alttext) {
		this.alt_txt = reward_alttext;
	}


	
	
	

}
