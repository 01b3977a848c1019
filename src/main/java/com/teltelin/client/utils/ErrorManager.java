/*
 * Turns Volley failures and numeric error codes into dialog messages. getInstance keeps one shared
 * ErrorManager, but on every call it replaces the static Gson and Context. It stores the response
 * only when that argument is non-null, so a later call without one keeps the earlier response.
 * getInstance must run before any other method, because they read the static context and Gson it
 * sets. showVolleyAlert picks a code from the exact Volley error class, and the other alerts look
 * codes up through EmpErrors, falling back to the general code.
 */
package com.teltelin.client.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.teltelin.client.models.response.MResponse;
import com.teltelin.enums.EmpErrors;
import com.teltelin.mypointstv.R;

public class ErrorManager {
	private static Gson gson;
	private static MResponse baseMResponse ;
	private static Context mContext ;
	private static ErrorManager emInstance;
	/**
	 * Fallback code used when EmpErrors has no entry for the requested code.
	 */
	private static final int GENERAL_ERROR = 99999;
	
	public static ErrorManager getInstance(Context ctx , MResponse response){
		gson = new Gson();
		mContext = ctx ;
		
		if(emInstance == null){
			emInstance = new ErrorManager();
		}
		if(response != null){
			baseMResponse = response ;
		}
		
		return emInstance;
	}
	
	public void showVolleyAlert(VolleyError ve){
		int errorCode = 1;
		String errorMsg="";
		
		// When the error carries an HTTP response, none of these branches run, so the code stays 1
		// and the text comes from EmpErrors entry 1. Classes are compared exactly, so a subclass
		// of one of these errors matches no branch.
		if(ve.networkResponse == null){
			if(ve.getClass().equals(TimeoutError.class)){
				errorMsg = mContext.getString(R.string.s_dialog_server_unreachable_message);
				errorCode=99001;
			}
			if(ve.getClass().equals(AuthFailureError.class)){
				errorMsg = mContext.getString(R.string.s_dialog_session_expired_message);
				errorCode=99002;
			}
			
			if(ve.getClass().equals(NetworkError.class)){
				errorMsg = mContext.getString(R.string.s_dialog_no_network);
				errorCode=99003;
			}
			
			if(ve.getClass().equals(NoConnectionError.class)){
				errorMsg = mContext.getString(R.string.s_dialog_no_network);
				errorCode=99004;
			}
			
			if(ve.getClass().equals(ParseError.class)){
				errorMsg = mContext.getString(R.string.s_dialog_jsonerror_message);
				errorCode=99005;
			}
			
			if(ve.getClass().equals(ServerError.class)){
				errorMsg = mContext.getString(R.string.s_dialog_server_unreachable_message);
				errorCode=99006;
			}
		}
		
		EmpErrors ee = EmpErrors.getEmpEnum(errorCode);
		
		// The message is empty only when no branch matched, and then the entry's own description
		// is shown.
		if(errorMsg.length()==0){
			errorMsg = ee.getDescription();
		}
		
		DialogUtils.showDialogAndQuit(mContext, errorMsg);
	}
	
	public EmpErrors returnEmpErrors(int errorCode){
		EmpErrors ee = EmpErrors.getEmpEnum(errorCode);
		return ee;
	}
	
	public void showCustomErrorAlert(int errorCode , final boolean stopAppLogicHere , String customMessage){
		EmpErrors ee = returnEmpErrors(errorCode);
		if(ee == null){
			ee = returnEmpErrors(GENERAL_ERROR);
		}
		ee.getDescription();
		if(customMessage != null){
			if(customMessage.length() > 0){
			}
		}
	}
	
	public void showErrorAlert(int errorCode , final boolean stopAppLogicHere ){
		EmpErrors ee = returnEmpErrors(errorCode);
		if(ee == null){
			ee = returnEmpErrors(GENERAL_ERROR);
		}
		
		DialogUtils.showSimpleDialog(mContext,ee.getDescription());

	}
	
	public void handleEmpErrors(String actionType){
		MResponse rs = baseMResponse ;
		gson.toJson(rs);
		
		// With no stored response, code 1 is shown instead of a code from the response.
		if(baseMResponse == null){
			showErrorAlert(1, true);
			return;
		}
		
		showErrorAlert(rs.errorCode, true);
	}

}
