/*
 * A mutable holder for one member's account data: login fields, profile fields, points and video
 * counters, bonus state and two permission flags. Every accessor is a plain get or set of one
 * field with no checks, so any value, including null, is accepted as given. The fields are
 * declared in two groups, one at the top and one in the middle of the class. toString gives a
 * one-line text form of part of the data.
 */
package com.teltelin.client.dao;

public class User {
	/**
	 * String fields start empty and int fields start at 0, so a freshly built User returns empty
	 * or zero values rather than null.
	 */
	private String username="";
	private String password="";
	private String first_name="";
	private String last_name="";
	private String gender="";
	private int current_count=0;
	private String zip="";
	private String dob="";
	private int swagbucks=0;
	private int to_win=0;
	private String member_id="";
	private String email_address="";
	private String country="";
	/**
	 * The fields behind these accessors are declared further down. Java still initializes them
	 * before any method can run.
	 */
	public int getSb_today() {
		return sb_today;
	}

	public void setSb_today(int sb_today) {
		this.sb_today = sb_today;
	}

	/**
	 * Boolean getters here use the get prefix, not is, which matters for any code that finds
	 * accessors by name.
	 */
	public boolean getWas_in_bonus() {
		return was_in_bonus;
	}

	public void setWas_in_bonus(boolean was_in_bonus) {
		this.was_in_bonus = was_in_bonus;
	}

	public int getAward_amount() {
		return award_amount;
	}

	public void setAward_amount(int award_amount) {
		this.award_amount = award_amount;
	}

	public boolean getBonus() {
		return bonus;
	}

	public void setBonus(boolean bonus) {
		this.bonus = bonus;
	}

	/**
	 * The camel-case accessor names map to snake_case fields: for example, getDeltaDailyVideoLimit
	 * returns delta_daily_video_limit.
	 */
	public int getDeltaDailyVideoLimit() {
		return delta_daily_video_limit;
	}

	public void setDeltaDailyVideoLimit(int delta_daily_video_limit) {
		this.delta_daily_video_limit = delta_daily_video_limit;
	}

	public int getDailyVideoLimit() {
		return daily_video_limit;
	}

	public void setDailyVideoLimit(int daily_video_limit) {
		this.daily_video_limit = daily_video_limit;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getFav_video_count() {
		return fav_video_count;
	}

	public void setFav_video_count(int fav_video_count) {
		this.fav_video_count = fav_video_count;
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

	public int getCurrent_count() {
		return current_count;
	}

	public void setCurrent_count(int current_count) {
		this.current_count = current_count;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Second group of fields. status, bonus, award_amount, was_in_bonus and sb_today have no
	 * initializer, so they take the language defaults of 0 or false.
	 */
	private String profile_image="";
	private String message="";
	private int fav_video_count=0;
	private int daily_video_limit=0;
	private int delta_daily_video_limit=0;
	private int status;
	private String pmid="";
	private String arr="";
	private int mmid=0;
	private boolean bonus;
	private int award_amount;
	private boolean was_in_bonus;
	private int sb_today;
	private String hashpass="";
	/**
	 * Both flags start false and change only through setCanRAF and setCanRedeem.
	 */
	private boolean canRAF=false;
	private boolean canRedeem=false;

	public void setCanRAF(boolean value){
		canRAF = value;
	}


	public boolean getCanRAF(){
		return canRAF;
	}

	public void setCanRedeem(boolean value){
		canRedeem = value;
	}

	public boolean getCanRedeem(){
		return canRedeem;
	}


	/**
	 * The value is stored in the field hashpass. The accessor names do not match the field name.
	 */
	public void setMHashPass(String hashPass) {
		this.hashpass = hashPass;
	}

	public String getMHashPass() {
		return hashpass;
	}


	public void setMmid(int mmid) {
		this.mmid = mmid;
	}
	
	public int getMmid() {
		return mmid;
	}
	
	
	public void setPmid(String pmid) {
		this.pmid = pmid;
	}
	
	public String getPmid() {
		return pmid;
	}
	
	public void setArr(String arr) {
		this.arr = arr;
	}
	
	public String getArr() {
		return arr;
	}
	
	
	
	public String getProfile_image() {
		return profile_image;
	}

	public void setProfile_image(String profile_image) {
		this.profile_image = profile_image;
	}

	
	public String getUsername() {
		return username;
	}
	
	public String getEmail_address() {
		return email_address;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getFirst_name() {
		return first_name;
	}
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	
	public String getLast_name() {
		return last_name;
	}
	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}
	
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	
	public String getDob() {
		return dob;
	}
	public void setDob(String dob) {
		this.dob = dob;
	}
	
	public int getSwagbucks() {
		return swagbucks;
	}
	public void setSwagbucks(int swagbucks) {
		this.swagbucks = swagbucks;
	}
	
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	@Override
	public String toString() {
		// Fields are joined as name=value pairs separated by single spaces. email_address,
		// current_count, to_win, message, fav_video_count, mmid, hashpass, sb_today and the four
		// boolean flags are not included.
		return  "Username="+username+" password="+password+" first name="+first_name+" last name="+last_name+" gender="+gender+" zip="+ zip +" dob="+dob+" swagbucks="+swagbucks+" member id="+member_id+" status="+status+" profile image="+profile_image+" country="+country+" daily video limit="+daily_video_limit+" delta daily video limit="+delta_daily_video_limit+" award_amount="+award_amount+" arr="+arr+" pmid="+pmid;
	}
	

}
