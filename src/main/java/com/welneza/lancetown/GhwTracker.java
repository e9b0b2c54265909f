/*
 * Turns game events into named events for the GhwTrackingSDK. Calls that carry data build a fresh
 * key-to-value map and hand it, with the stored activity, to trackingEvent, while calls with no
 * extra data pass a null map. Init must run first, because every later call reads the activity it
 * stores. Pause and resume stop and start the SDK heartbeat instead of sending an event. Apart
 * from that activity, no state is kept between calls.
 */
package com.welneza.lancetown;

import android.app.Activity;
import android.util.Log;

import com.nornevel.sdk.tracking.GhwGender;
import com.nornevel.sdk.tracking.GhwTrackingSDK;

import java.util.HashMap;
import java.util.Map;

public class GhwTracker {
	//current main activity
	private Activity mCurActivity = null;

	public void Init(Activity mainActivity) 
	{
		// A null activity is logged but still stored, so later calls pass null on to the SDK.
		if (mainActivity == null)
		{
			Log.e("QsGame", "Init tracker activity is null !!!");
		}
		this.mCurActivity = mainActivity;
	}
	public void TrackPause(){
		GhwTrackingSDK.stopHeartBeat(mCurActivity);
	}
	public void TrackResume(){
		GhwTrackingSDK.startHeartBeat(mCurActivity);
	}
	//==============BasicTracking==============//
	public void TrackRegistration(String accountType,int sex,int age,boolean result){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("accountType",accountType);
		// The raw int goes through GhwGender.valueOf rather than being sent as a number.
		params.put("gender", GhwGender.valueOf(sex));
		params.put("age", age);
		params.put("success", result);
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_complete_registration", 0,params);
	}
	
	public void TrackLogin(int level){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("level", level);
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_login", 0, params);
	}

	public void TrackUserInfoUpdate(int infoType,String info){
		Map<String,Object> params = new HashMap<String,Object>();
		// Each call sends exactly one field, chosen by infoType. For 0, 2 and 3 the string must
		// parse as an int, so info "abc" with infoType 2 throws NumberFormatException before
		// anything is sent.
		switch (infoType) {
		case 0:
			params.put("roleType",Integer.parseInt(info));
			break;
		case 1:
			params.put("nickname",info);
			break;
		case 2:
			params.put("vip",Integer.parseInt(info));
			break;
		case 3:
			params.put("status",Integer.parseInt(info));
			break;
		default:
			Log.e("QsGame", "TrackUserInfoUpdate infoType unknown !");
			// An unknown type such as 4 is logged and returns early, so no event goes out.
			return;
		}
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_user_info_update",0,params);
	}
	//==============BasicTracking==============//
	
	//==============Pay Tracking==============//
	public void TrackStartPayment(){
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_initiated_purchase", 0,null);
	}
	
	public void TrackFinishedPayment(String itemName,int itemAmout,float price,int level){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("itemName", itemName);
		params.put("itemAmout", itemAmout);
		params.put("price", price);
		params.put("level", level);
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_purchase", 0, params);
	}
	public void TrackReconnect(){
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_re_engage", 0, null);
	}
	//==============Pay Tracking==============//
	
	//==============Game Ghw Tracking==============//
	public void TrackUserImport(){
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_user_import", 0, null);
	}
	
	public void TrackCreateUser(String nickName,long rgtTime,int initDiamond,int status){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("nickname", nickName);
		params.put("registerTime", rgtTime);
		// The starting diamond count is sent under the key "gold".
		params.put("gold", initDiamond);
		params.put("status", status);
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_user_create", 0, params);
	}
	
	public void TrackDiamondUpdate(String approach,String goldType,int cgAmount,int curAmout){
		Map<String,Object>params = new HashMap<String,Object>();
		params.put("approach", approach);
		params.put("goldType", goldType);
		params.put("amount", cgAmount);
		params.put("currentAmount", curAmout);
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_gold_update", 0, params);
	}
	
	public void TrackTaskUpdate(String taskid,String taskName,String taskType,int taskSta){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("taskId", taskid);
		params.put("taskName", taskName);
		params.put("taskType", taskType);
		params.put("taskStatus", taskSta);
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_task_update", 0, params);
	}
	
	public void TrackFirstClearLevel(int curLevel,int score,int fightin){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("level",curLevel);
		params.put("score",score);
		params.put("fighting",fightin);
		GhwTrackingSDK.trackingEvent(mCurActivity, "ghw_level_achieved", 0, params);
	}
	
	public void TrackTutorialCompleted(String name){
		// The caller's name becomes the event name itself, with no parameters, so each distinct
		// name shows up as its own event.
		GhwTrackingSDK.trackingEvent(mCurActivity, name, 0, null);
	}
	//==============Game Ghw Tracking==============//
	
	
}
