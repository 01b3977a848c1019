/*
 * A video feed entry that can travel in an Android Parcel and also through Java serialization.
 * writeToParcel writes a fixed sequence of ten values, and the Parcel constructor reads them back
 * in the same order; CREATOR passes incoming parcels to that constructor. The fields isPermaLink,
 * category and isFavorite are not written to the parcel.
 */
package com.teltelin.client.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VideoRssItem extends RssItem implements Parcelable , Serializable{

	private static final long serialVersionUID = 1309924601203143395L;
	
	/**
	 * String fields start empty and numbers at zero, so an item built with the no-arg constructor
	 * has no null strings.
	 */
	private String publish_date = "";
	private String guid = "";
	private boolean isPermaLink = false;
	private String description = "";
	private String player_url="";
	private String credit = "";
	private int videoid = 0;
	private String category ="";
	private long offset = 0;
	/**
	 * Like isPermaLink and category, this is not parcelled, so an item rebuilt from a Parcel
	 * always has false here.
	 */
	private boolean isFavorite = false;

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public int getVideoid() {
		return videoid;
	}

	public void setVideoid(int videoid) {
		this.videoid = videoid;
	}


	public VideoRssItem()
	{
		
	}
	

    public VideoRssItem(Parcel obj)
    {
    	// Read order must match writeToParcel
    	publish_date = obj.readString();
    	// Each read takes the next value in the parcel, so inserting or reordering one line shifts
    	// every value after it.
    	guid = obj.readString();
    	description = obj.readString();
    	player_url =obj.readString();
    	credit = obj.readString();
    	// This int sits between strings in the same position as writeInt in writeToParcel. Reading
    	// it with any other type would misalign the rest.
    	videoid = obj.readInt();
    	// thumbUrl, title and link are not declared in this class, so they are inherited from
    	// RssItem and filled directly here.
    	thumbUrl = obj.readString();
    	title = obj.readString();
    	link = obj.readString();
    	// offset is the last value in the sequence and is read as a long to match writeLong.
    	offset =  obj.readLong();
    }
	
	/**
	 * Android finds this factory through the public static field named CREATOR when it unparcels a
	 * VideoRssItem.
	 */
	public static final Parcelable.Creator<VideoRssItem> CREATOR = new Creator<VideoRssItem>() {

		@Override
		public VideoRssItem createFromParcel(Parcel source) {
			return new VideoRssItem(source);
		}

		@Override
		public VideoRssItem[] newArray(int size) {
			// newArray only allocates the array, so every slot starts as null.
			return new VideoRssItem[size];
		}
	};
	
	public static Parcelable.Creator<VideoRssItem> getCreator() {
		return CREATOR;
	}
	
	public String getPublish_date() {
		return publish_date;
	}
	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}
	
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	public boolean isPermaLink() {
		return isPermaLink;
	}
	public void setPermaLink(boolean isPermaLink) {
		this.isPermaLink = isPermaLink;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getPlayer_url() {
		return player_url;
	}
	public void setPlayer_url(String player_url) {
		this.player_url = player_url;
	}
	
	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	
	@Override
	public int describeContents() {
		// Zero means the parcelled form holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(publish_date);
		dest.writeString(guid);
		dest.writeString(description);
		dest.writeString(player_url);
		dest.writeString(credit);
		dest.writeInt(videoid);
		dest.writeString(thumbUrl);
		dest.writeString(title);
		dest.writeString(link);
		// The write order here is the contract that the Parcel constructor must follow value for
		// value.
		dest.writeLong(offset);
	}
}
