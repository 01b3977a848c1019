package com.teltelin.client.dao;

import java.util.ArrayList;

/**
 * A parsed status answer: status code, message and its data (the enabled components' bits,
 * least significant first).
 */
public class Response {

	private int status;
	private String message;
	private ArrayList<Integer> dataObj;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<Integer> getDataObj() {
		return dataObj;
	}

	public void setDataObj(ArrayList<Integer> dataObj) {
		this.dataObj = dataObj;
	}
}
