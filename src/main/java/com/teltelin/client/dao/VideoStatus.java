/*
 * A serializable result record for one video. Its fields include counts, points, winner and meter
 * values, a status code and message, the video id and offset, and bonus and daily-limit fields.
 * Every accessor is a plain get or set of one field with no checks. The fields are declared in two
 * groups around the first accessors.
 */
package com.teltelin.client.dao;

import java.io.Serializable;

public class VideoStatus implements Serializable{

	/**
	 * Keeping this id fixed lets serialized VideoStatus objects be read back after the class is
	 * edited, provided the fields stay compatible.
	 */
	private static final long serialVersionUID = -1012889696900326886L;
	private int current_count = 0;
	private int current_swagbucks = 0;
	private boolean is_winner = false;
	private int show_meter = 0;
	private int status = 0;
	private int to_win = 0;
	private String message = "";
	/**
	 * bonus and was_in_bonus have no initializer, so they start false.
	 */
	private boolean bonus;

	public boolean getWas_in_bonus() {
		return was_in_bonus;
	}

	public void setWas_in_bonus(boolean was_in_bonus) {
		this.was_in_bonus = was_in_bonus;
	}

	public int getDaily_video_limit() {
		return daily_video_limit;
	}

	public void setDaily_video_limit(int daily_video_limit) {
		this.daily_video_limit = daily_video_limit;
	}

	public int getAward_amount() {
		return award_amount;
	}

	public void setAward_amount(int award_amount) {
		this.award_amount = award_amount;
	}

	public int getSb_today() {
		return sb_today;
	}

	public void setSb_today(int sb_today) {
		this.sb_today = sb_today;
	}

	public boolean getBonus() {
		return bonus;
	}

	public void setBonus(boolean bonus) {
		this.bonus = bonus;
	}
	/**
	 * This field is declared among the methods. It is still part of the serialized state, like
	 * every other non-transient field.
	 */
	private boolean was_in_bonus;

	private int videoid=0;
	/**
	 * offset is a long, matching VideoRssItem's offset, while videoid is an int.
	 */
	private long offset = 0;
	private int daily_video_limit = 0;
	private int award_amount=0;
	private int sb_today=0;

	public int getVideoid() {
		return videoid;
	}

	public void setVideoid(int videoid) {
		this.videoid = videoid;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public int getCurrent_count() {
		return current_count;
	}

	public void setCurrent_count(int current_count) {
		this.current_count = current_count;
	}

	public int getCurrent_swagbucks() {
		return current_swagbucks;
	}

	public void setCurrent_swagbucks(int current_swagbucks) {
		this.current_swagbucks = current_swagbucks;
	}

	/**
	 * The accessor has the same name as its field, is_winner, and does not follow the get or is
	 * prefix pattern.
	 */
	public boolean is_winner() {
		return is_winner;
	}

	public void setIs_winner(boolean is_winner) {
		this.is_winner = is_winner;
	}

	public int getShow_meter() {
		return show_meter;
	}

	public void setShow_meter(int show_meter) {
		this.show_meter = show_meter;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTo_win() {
		return to_win;
	}

	public void setTo_win(int to_win) {
		this.to_win = to_win;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
