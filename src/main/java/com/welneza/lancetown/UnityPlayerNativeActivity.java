/*
 * Hosts the Unity player inside a NativeActivity and connects it to the GHW SDK wrapper and the
 * tracker. Lifecycle callbacks go to the UnityPlayer first and then to the SDK or tracker. The
 * input handlers inject key, touch and motion events into Unity. The public bridge methods forward
 * to the GhwSdk or GhwTracker instance, both bound in onCreate. onActivityResult fans each result
 * out to the SDK proxies, and GetDevAvailableSize reports free internal storage back to Unity as a
 * message.
 */
package com.welneza.lancetown;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.nornevel.sdk.billing.GhwSdkIabProxy;
import com.nornevel.sdk.login.GhwLogin;
import com.nornevel.sdk.login.GhwSdkLoginProxy;
import com.nornevel.sdk.request.GhwSdkRequestProxy;
import com.nornevel.sdk.share.GhwSdkShareProxy;
import com.nornevel.sdk.util.ghw.GhwPaymentType;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UnityPlayerNativeActivity extends NativeActivity {
	
	/**
	 * Both helpers are created with the activity but are only bound to it in onCreate through
	 * Init.
	 */
	private GhwSdk mGhwSdk = new GhwSdk();
	private GhwTracker mGhwTracker = new GhwTracker();
	protected UnityPlayer mUnityPlayer;

	/**
	 * Both flags start false. mIsDebug feeds SetDebugMode in onCreate, and mShowLog gates
	 * ShowLogcat in onStart and onStop.
	 */
	private boolean mIsDebug = false;
	private boolean mShowLog = false;

	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Passing null withdraws NativeActivity's hold on the window surface so the UnityPlayer
		// view can draw into it. RGBX_8888 asks for a 32-bit format without alpha.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		// If the "hide_status_bar" setting is absent, the default of true applies and the window
		// goes fullscreen.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// The SDK and tracker are bound only after the player view is in place, and SetDebugMode
		// follows Init.
		mGhwSdk.Init(this);
		mGhwTracker.Init(this);
		mGhwSdk.SetDebugMode(mIsDebug);
	}

	// Quit Unity
	@Override
	protected void onDestroy() {
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override
	protected void onPause() {
		super.onPause();
		// Unity pauses after the framework does, then the tracker stops its heartbeat; onResume
		// undoes these steps in the same order.
		mUnityPlayer.pause();
		mGhwTracker.TrackPause();
	}

	// Resume Unity
	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		mGhwTracker.TrackResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);

	}

	// Window Focus Changed Unity
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events, such as a repeated key or a character string, go straight to
		// Unity. All other events go through normal dispatch, which can end in onKeyDown or
		// onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, not only the first, so InitBilling is called again each time
		// the activity comes back from being stopped.
		mGhwSdk.InitBilling(this);
		if ( mShowLog )
			mGhwSdk.ShowLogcat(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Turns off the logcat output that onStart turned on, and only when mShowLog is set.
		if ( mShowLog )
			mGhwSdk.ShowLogcat(false);
	}
	
	/**
	 * Every SDK proxy sees each result. Billing is checked after login, and super runs only when
	 * billing did not handle the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Login
		GhwSdkLoginProxy.onActivityResult(requestCode, responseCode, data);
		// Pay
		boolean handled = GhwSdkIabProxy.handleActivityResult(
				GhwPaymentType.GOOGLE, requestCode, responseCode, data);
		if (!handled) {
			super.onActivityResult(requestCode, responseCode, data);
		}
		// Shared
		GhwSdkShareProxy.onActivityResult(requestCode, responseCode, data);
		// Request
		GhwSdkRequestProxy.onActivityResult(requestCode, responseCode, data);
	}
	
	/**
	 * Reads the free space on the internal data partition and sends it to the Unity object
	 * "ChannelManage" as the string argument of OnDevAvailableSize.
	 */
	public void GetDevAvailableSize(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		// The block count is divided by 1024 before it is multiplied, so the result is in
		// kilobytes, rounded down. For example, 2,050,000 free blocks give 2001, and 2001 times a
		// 4096-byte block size gives 8,196,096.
		long availableBlocks = stat.getAvailableBlocks()/1024;
		long availableSize = availableBlocks * blockSize;
		Log.i("QsGame", "getAvailableInternalMemorySize size = " + availableSize);
		UnityPlayer.UnitySendMessage("ChannelManage", "OnDevAvailableSize",String.valueOf(availableSize));
	}
	
	//=================================================//
	//                      Login                      //
	//=================================================//
	public void SetGameUserID(String gameUserID)
	{
		// Each bridge method below passes its arguments unchanged to the matching GhwSdk method.
		mGhwSdk.SetGameUserID(gameUserID);
	}
	public void SetServerID(String serverID)
	{
		mGhwSdk.SetServerID(serverID);
	}
	public void SetPlayerLevel(int level) {
		mGhwSdk.SetPlayerLevel(level);
	}
	public void GuestLogin() 
	{
		// The flow type is set before GuestLogin starts, so the guest login runs with
		// FLOW_TYPE_REBIND.
		mGhwSdk.SetLoginMode(GhwLogin.FlowType.FLOW_TYPE_REBIND);
		mGhwSdk.GuestLogin();
	}
	public void CannelGuestLogin() 
	{
		mGhwSdk.CannelGuestLogin();
	}
	public void GuestLogout() 
	{
		mGhwSdk.GuestLogout();
	}
	public void FacebookLogin() 
	{
		mGhwSdk.FacebookLogin();
	}
	public void GoogleLogin()
	{
		mGhwSdk.GoogleLogin();
	}
	public void BindingAccount(int platformType)
	{
		mGhwSdk.BindingAccount(platformType);
	}
	public void UnBindingAccount(int platformType)
	{
		mGhwSdk.UnBindingAccount(platformType);
	}
	public void QueryBindingAccount()
	{
		mGhwSdk.QueryBindingAccount();
	}
	//=================================================//
	//                      Pay                        //
	//=================================================//
	public void GetProductList()
	{
		mGhwSdk.GetProductList();
	}
	public void BuyProduct(String productID,String serverID,String orderInfo)
	{
		mGhwSdk.BuyProduct(productID, serverID, orderInfo);
	}
	//=================================================//
	//                      UI                         //
	//=================================================//
	public void ShowEntryFlowIcon(boolean isShow)
	{
		mGhwSdk.ShowEntryFlowIcon(isShow);
	}
	//=================================================//
	//                      Share                      //
	//=================================================//
	public void InviteFacebookFriends()
	{
		mGhwSdk.InviteFacebookFriends();
	}
	public void ShareFacebook(byte[] imageData , long imageDataLen )
	{
		// The image path is a "ScreenImage" file under external storage. When storage is not
		// mounted, getSDCardPath gives an empty root and the path becomes "/ScreenImage".
		String imagePath = getSDCardPath()+"/"+"ScreenImage";
		mGhwSdk.ShareFacebook(imageData, imageDataLen, imagePath);
	}
	
	//=================================================//
	//                      Request                    //
	//=================================================//
	public void GetFriendsGifts(String inviteID)
	{
		mGhwSdk.GetFriendsGifts(inviteID);
	}
	public void SendSignInGift(String requestMsg,String inviteID,String exContent)
	{
		mGhwSdk.SendSignInGift(requestMsg, inviteID, exContent);
	}
	public void DelectGiftRecord(String[] giftInfo)
	{
		mGhwSdk.DelectGiftRecord(giftInfo);
	}
	//=================================================//
	//                      Tracker                    //
	//=================================================//
	public void TrackLogin(int level)
	{	
		// The tracker bridge methods forward to GhwTracker, which sends its events using the
		// activity bound in onCreate.
		mGhwTracker.TrackLogin(level );
	}
	public void TrackUserInfoUpdate(int infoType,String infoStr)
	{
		mGhwTracker.TrackUserInfoUpdate(infoType,infoStr);
	}
	public void TrackStartPayment()
	{
		mGhwTracker.TrackStartPayment();
	}
	public void TrackFinishedPayment(String itemName,int itemAmout,float price,int curVipLevel)
	{
		// The tracker sends curVipLevel under the "level" key.
		mGhwTracker.TrackFinishedPayment(itemName, itemAmout, price, curVipLevel);
	}
	public void TrackReconnect()
	{
		mGhwTracker.TrackReconnect();
	}
	public void TrackUserImport()
	{
		mGhwTracker.TrackUserImport();
	}
	public void TrackCreateUser(String nickName,long rgtTime,int initDiamond,int status)
	{
		mGhwTracker.TrackCreateUser(nickName, rgtTime, initDiamond, status);
	}
	public void TrackDiamondUpdate(String approach,String goldType,int cgAmount,int curAmout)
	{
		mGhwTracker.TrackDiamondUpdate(approach, goldType, cgAmount, curAmout);
	}
	public void TrackTaskUpdate(String taskID,String taskName,String taskType,int taskStatus)
	{
		mGhwTracker.TrackTaskUpdate(taskID, taskName, taskType, taskStatus);
	}
	public void TrackFirstClearLevel(int curLevel,int score,int fightin)
	{
		mGhwTracker.TrackFirstClearLevel(curLevel, score, fightin);
	}
	public void TrackTutorialCompleted(String name)
	{
		mGhwTracker.TrackTutorialCompleted(name);
		
	}
	//=================================================//
	//                      Tools                      //
	//=================================================//
	private String getSDCardPath(){  
	    // Only MEDIA_MOUNTED counts; a read-only mount or any other state leaves sdDir null.
	    boolean exist = Environment.getExternalStorageState().equals(  
	            Environment.MEDIA_MOUNTED);  
		File sdDir = null;  
	    if (exist) {  
	        sdDir = Environment.getExternalStorageDirectory();//获取跟目录  
	    }  
	    // Without mounted storage there is no external root, and an empty one is given.
	    return sdDir == null ? "" : sdDir.toString();
	    
	}  
}
