/*
 * Bridges Unity game code to a third-party SDK. Each public method forwards a login,
 * account-binding, billing, Facebook sharing or gifting request to an SDK proxy. Anonymous
 * callbacks turn the results into pipe-delimited strings and send them to the ChannelManage object
 * with UnityPlayer.UnitySendMessage. Init must run first, because it stores the Activity that many
 * later calls pass on. State shared between calls lives in fields: the product list filled by the
 * query listener and read by BuyProduct, the bound-account map kept by binding calls and read by
 * UnBindingAccount, and the gift texts saved by SendSignInGift for its callback chain.
 */
package com.welneza.lancetown;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.nornevel.sdk.GhwSdkCore;
import com.nornevel.sdk.billing.GhwBillingInitListener;
import com.nornevel.sdk.billing.GhwBuyProductListener;
import com.nornevel.sdk.billing.GhwProductInfo;
import com.nornevel.sdk.billing.GhwPurchaseResult;
import com.nornevel.sdk.billing.GhwQueryProductListener;
import com.nornevel.sdk.billing.GhwSdkIabProxy;
import com.nornevel.sdk.extend.GhwSdkExtend;
import com.nornevel.sdk.logcat.Logcat;
import com.nornevel.sdk.login.GhwBindingCallback;
import com.nornevel.sdk.login.GhwBindingResult;
import com.nornevel.sdk.login.GhwLogin;
import com.nornevel.sdk.login.GhwLoginResult;
import com.nornevel.sdk.login.GhwSdkLoginProxy;
import com.nornevel.sdk.model.GhwAccount;
import com.nornevel.sdk.model.GhwAccountResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.request.GhwSdkRequestProxy;
import com.nornevel.sdk.request.model.GhwAppRequestData;
import com.nornevel.sdk.request.model.GhwAppRequestResult;
import com.nornevel.sdk.request.model.GhwFBUser;
import com.nornevel.sdk.request.model.GhwFbObjectResult;
import com.nornevel.sdk.request.model.GhwFriendsResult;
import com.nornevel.sdk.request.model.GhwRequestResult;
import com.nornevel.sdk.share.GhwSdkShareProxy;
import com.nornevel.sdk.share.GhwShareResult;
import com.nornevel.sdk.share.model.GhwFBSharePhoto;
import com.nornevel.sdk.share.model.GhwFbSharePhotoContent;
import com.nornevel.sdk.util.ghw.GhwPaymentType;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GhwSdk
{
	/**
	 * Local platform ids. BindingAccount and UnBindingAccount compare the caller's int against
	 * these ordinals, so the declaration order is part of the contract with the caller: Unknown 0,
	 * FACEBOOK 1, APPLE 2, GOOGLE 3, GUEST 4. Reordering or inserting constants changes which ints
	 * are accepted.
	 */
	private enum Platform
	{
		Unknown,
		FACEBOOK,
		APPLE,
		GOOGLE,
		GUEST,
	}

	/**
	 * Toggled by the billing init callback. A success while false starts the product query and
	 * sets it true; the next non-null callback of any kind sets it back to false without querying.
	 */
	private boolean mLoading = false;
	/**
	 * Gift title and text saved by SendSignInGift and read in QueryFriends' callback after two
	 * asynchronous queries; if either is empty there, QueryFriends substitutes a default text.
	 */
	private String mShareGiftTitle = "";
	private String mShareExInfo = "";

	private GhwPaymentType mPaymentType = GhwPaymentType.GOOGLE;
	/**
	 * Platform of the most recently started login; each login method sets it before calling the
	 * SDK, so the shared callback can name the platform when reporting a failure.
	 */
	private Platform loginPlatformType = Platform.Unknown;
	/**
	 * Maps each bound account type to its platform user id. UnBindingAccount needs the entry for
	 * its type, which only a successful BindingAccount or QueryBindingAccount adds.
	 */
	private Map<GhwLogin.AccountType,String> mBindPlatform = new HashMap<GhwLogin.AccountType,String>();
	private Activity mCurActivity = null;
	/**
	 * Replaced by mQueryProductListener on every result, including null; BuyProduct searches it,
	 * so a product query must finish before a purchase can find anything.
	 */
	private List<GhwProductInfo> mProductList = null;

	/**
	 * Holds the last value passed to ShowEntryFlowIcon; public so other code can read it.
	 */
	public boolean isShowFLowIcon = true;

	/**
	 * Shared by guest, Facebook and Google login. A success with a result sends
	 * code|message|userId|token|platformUserId|accountType|platformToken to OnLoginSuccess. A null
	 * result is reported like an error, as code|message|platform to OnLoginFailed, e.g.
	 * <code>|<message>|GOOGLE after a Google login.
	 */
	private GhwCallback<GhwLoginResult> mLoginCallback =new GhwCallback<GhwLoginResult>()
	{
		@Override
		public void onSuccess(int code, String message, GhwLoginResult result)
		{
			if(result==null) {
				String sendData = String.format("%d|%s|%s", code,message,loginPlatformType.name());
				UnityPlayer.UnitySendMessage("ChannelManage","OnLoginFailed", sendData);
				Log.e("QsGame","Login success but the reuslt is null !!!");
			}
			else {
				String loginInfo = String.format("%d|%s|%s|%s|%s|%s|%s",code,message,
						result.getUserId(),result.getToken(),result.getPlatformUserId(),result.getAccountType().name(),result.getPlatformToken());
				UnityPlayer.UnitySendMessage("ChannelManage","OnLoginSuccess", loginInfo);
			}
		}

		@Override
		public void onCancel()
		{
			UnityPlayer.UnitySendMessage("ChannelManage","OnLoginCancel", "");
		}

		@Override
		public void onError(int code, String message, GhwLoginResult result, Throwable throwable)
		{
			String sendData = String.format("%d|%s|%s", code,message,loginPlatformType.name());
			UnityPlayer.UnitySendMessage("ChannelManage","OnLoginFailed", sendData);
			Log.e("QsGame","Login onError... " + (throwable == null ? message : throwable.getMessage()));
		}
	};

	/**
	 * Must run before any method that passes mCurActivity to the SDK (logins, purchases, sharing,
	 * gifts, logcat); otherwise those calls receive null.
	 */
	public void Init(Activity activity)
	{
		mCurActivity = activity;
		GhwSdkCore.initialize(activity);
	}

	/**
	 * The first successful callback queries the product list with mPaymentType, and the result
	 * reaches mQueryProductListener, which fills mProductList and notifies Unity. Failures are
	 * only logged (a nonzero code only when it is 3), and Unity gets no message for them.
	 */
	public void InitBilling(Context context)
	{
		GhwSdkCore.initializeBilling(context,new GhwBillingInitListener()
		{
			@Override
			public void onServiceDisconnected() {}

			@Override
			public void onBillingInitFinished(GhwResult result)
			{
				if(result==null)
					Log.e("QSGame","Billing service initialize failed: result is null !!! ");
				else if(result.getCode()!= 0 || mLoading)
				{
					mLoading = false;
					int code=result.getCode();
					// 3: billing service unavailable
					if(3==code)
						Log.e("QSGame","Billing service unavailable !");

				}
				else
				{
					mLoading = true;
					GhwSdkIabProxy.queryProductList(mPaymentType,mQueryProductListener);
				}
			}
		});

	}

	public void SetGameUserID(String gameUserId)
	{
		GhwSdkCore.setGameUserId(gameUserId);
	}

	public void SetServerID(String serverID)
	{
		GhwSdkCore.setServerId(serverID);
	}

	public void SetPlayerLevel(int level)
	{
		GhwSdkCore.setLevel(level);
	}

	public void SetDebugMode(Boolean isDebug)
	{
		GhwSdkCore.setDebugMode(isDebug);
	}

	public void ShowLogcat(boolean show)
	{
		if(show)
			Logcat.enableLogcat(mCurActivity);
		else
			Logcat.disableLogcat();

	}

	public void SetLoginMode(GhwLogin.FlowType loginType)
	{
		GhwSdkLoginProxy.setLoginFlowType(loginType);
	}

	public void GuestLogin()
	{
		// Set before login starts, because mLoginCallback reads it when reporting a failure.
		loginPlatformType=Platform.GUEST;
		GhwSdkLoginProxy.login4Anonymous(mLoginCallback);
	}
	public void GuestLogout()
	{
		GhwSdkLoginProxy.logout4Anonymous();
	}
	public void CannelGuestLogin()
	{
		GhwSdkLoginProxy.cancelLogin4Anonymous();
	}

	public void FacebookLogin()
	{
		loginPlatformType=Platform.FACEBOOK;
		GhwSdkLoginProxy.login4Facebook(mCurActivity,mLoginCallback);
	}

	public void GoogleLogin()
	{
		loginPlatformType=Platform.GOOGLE;
		GhwSdkLoginProxy.login4Google(mCurActivity,mLoginCallback);
	}

	/**
	 * Only 1 (FACEBOOK) and 3 (GOOGLE) are accepted, matching the Platform ordinals. For example,
	 * 2 (APPLE) or 4 (GUEST) logs an error and returns without notifying Unity, so the GUEST
	 * initial value never reaches the SDK.
	 */
	public void BindingAccount( int platformType)
	{
		GhwLogin.AccountType type = GhwLogin.AccountType.GUEST;

		if(Platform.FACEBOOK.ordinal() == platformType)
		{
			type = GhwLogin.AccountType.FACEBOOK;
		}
		else if(Platform.GOOGLE.ordinal() == platformType)
		{
			type = GhwLogin.AccountType.GOOGLE;
		}
		else
		{
			Log.e("QSGame","Unknow BindingAccount PlatformType");
			return;
		}

		// On success, records the platform user id in mBindPlatform so a later UnBindingAccount
		// can find it. It then sends |type|accessToken|message to OnBindingSuccess; the leading
		// pipe leaves the first field empty.
		GhwSdkLoginProxy.bindingAccount(mCurActivity, type, null, new GhwBindingCallback()
		{
			@Override
			public void onSuccess(int code, String message, GhwBindingResult result)
			{
				if (result == null)
					UnityPlayer.UnitySendMessage("ChannelManage","OnBindingFailed", "result is null !");
				else
				{
					mBindPlatform.put(result.getAccountType(), result.getPlatformUserId());
					String sendData = String.format("|%s|%s|%s", result.getAccountType().name(),result.getAccessToken(),result.getMessage());
					Log.w("QSGame", " bindingAccount onSuccess: "  + result.getAccountType().name());
					UnityPlayer.UnitySendMessage("ChannelManage","OnBindingSuccess", sendData);
				}
			}

			@Override
			public void onCancel()
			{
				Log.w("QSGame", " bindingAccount onCancel");
				UnityPlayer.UnitySendMessage("ChannelManage","OnBindingCancel","Binding Cancel");
			}

			@Override
			public void onError(int code, String message, GhwBindingResult result, Throwable throwable)
			{
				String error = throwable == null ? message : throwable.toString();
				Log.e("QSGame", " bindingAccount onError: " + error);
				UnityPlayer.UnitySendMessage("ChannelManage","OnBindingFailed", error);
			}

			@Override
			public void onLoginAccount(GhwLogin.AccountType loginType)
			{}

			@Override
			public void onBindingAccount(String accessToken, GhwLogin.AccountType loginType)
			{}
		});
	}

	/**
	 * Accepts the same ints as BindingAccount. It also needs a platform user id for that type in
	 * mBindPlatform; without one it logs and returns, and Unity hears nothing.
	 */
	public void UnBindingAccount(int platformType)
	{
		GhwLogin.AccountType type = GhwLogin.AccountType.GUEST;

		if(Platform.FACEBOOK.ordinal() == platformType)
		{
			type = GhwLogin.AccountType.FACEBOOK;
		}
		else if(Platform.GOOGLE.ordinal() == platformType)
		{
			type = GhwLogin.AccountType.GOOGLE;
		}
		else
		{
			Log.e("QSGame","Unknow BindingAccount PlatformType");
			return;
		}

		// Copied into a final variable because type is reassigned above, so the anonymous callback
		// cannot capture it directly.
		final GhwLogin.AccountType type1=type;
		String platformUserID = mBindPlatform.get(type);
		if(platformUserID == null)
		{
			Log.e("QSGame","UnBindingAccount get platformUserID failed !");
			return;
		}

		GhwSdkLoginProxy.unBindAccount(type, platformUserID, new GhwCallback<GhwResult>()
		{
			@Override
			public void onSuccess(int code, String message, GhwResult result)
			{
				if(result==null)
					UnityPlayer.UnitySendMessage("ChannelManage","OnUnbindingFailed", "result is null !");
				else
				{
					// The entry is removed only on success, so a failed unbind keeps the id for a
					// retry. Sends type|message, e.g. FACEBOOK|<message>.
					mBindPlatform.remove(type1);
					String sendData = String.format("%s|%s", type1.name(),result.getMessage());
					Log.w("QSGame", " unBindAccount onSuccess: " + sendData);
					UnityPlayer.UnitySendMessage("ChannelManage","OnUnbindingSuccess", sendData);
				}
			}

			// Cancel is only logged; Unity receives no unbinding message.
			@Override
			public void onCancel() {
				Log.w("QSGame", " unBindAccount onCancel");
			}

			@Override
			public void onError(int code, String message, GhwResult result, Throwable throwable) {
				String error = throwable==null ? message : throwable.toString();
				Log.e("QSGame", " unBindAccount onError: " + error);
				UnityPlayer.UnitySendMessage("ChannelManage","OnUnbindingFailed", error);
			}
		});
	}

	public void QueryBindingAccount()
	{
		GhwSdkLoginProxy.queryBoundAccount(new GhwCallback<GhwAccountResult>()
		{
			@Override
			public void onSuccess( int code, String message,GhwAccountResult ghwAccountResult)
			{
				// Cleared before the list is checked, so a null list leaves the map empty and
				// sends nothing to Unity, while an empty list sends an empty string.
				mBindPlatform.clear();

				List<GhwAccount> bindsList = ghwAccountResult.getBoundAccounts();
				if(bindsList!=null)
				{
					String sendData= "";
					for (GhwAccount account : bindsList)
					{
						mBindPlatform.put(account.getPlatformType(), account.getPlatformUserId());
						// Each account appends type,userId|, so two accounts give
						// FACEBOOK,<id1>|GOOGLE,<id2>|.
						sendData += String.format("%s,%s|", account.getPlatformType().name(),account.getPlatformUserId());
						Log.w("QSGame", " queryBoundAccount data: " + account.toString());
					}

					UnityPlayer.UnitySendMessage("ChannelManage","OnQueryBindedAccountSuccess", sendData);
				}
			}

			@Override
			public void onCancel()
			{
				Log.w("QSGame", " queryBoundAccount onCancel");
			}

			@Override
			public void onError(int code, String message, GhwAccountResult ghwAccountResult, Throwable throwable)
			{
				String error = throwable==null ? message : throwable.toString();
				Log.e("QSGame", " queryBoundAccount onError: " + error);
				UnityPlayer.UnitySendMessage("ChannelManage","OnQueryBindedAccountFailed", error);
			}
		});
	}

	/**
	 * Runs the query on the UI thread; the result arrives in mQueryProductListener, just like the
	 * query started by InitBilling. Exceptions are printed, not reported to Unity.
	 */
	public void GetProductList()
	{
		try
		{
			mCurActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						GhwSdkIabProxy.queryProductList(mPaymentType, mQueryProductListener);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Looks up productID in mProductList by exact string match, and the first match wins. With no
	 * list or no match it sends "2" to OnPayResult at once. Otherwise the purchase starts on the
	 * UI thread, and onResult forwards the SDK code as the OnPayResult string.
	 */
	public void BuyProduct(String productID, String serverID,final String extInfo)
	{
		GhwProductInfo productInfo=null;
		if(mProductList!=null)
		{
			for(GhwProductInfo info : mProductList)
			{
				if(info.getProductId().equals(productID))
				{
					productInfo=info;
					break;
				}
			}
		}
		else
		{
			Log.e("QSGame"," BuyProduct mProductList is null !");
			UnityPlayer.UnitySendMessage("ChannelManage","OnPayResult", "2");
			return;
		}

		if(productInfo==null)
		{
			Log.w("QSGame","Get productInfo failed!");
			UnityPlayer.UnitySendMessage("ChannelManage","OnPayResult", "2");
			return;
		}
		final GhwProductInfo buyProductInfo=productInfo;

		try
		{
			mCurActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The payment type is fixed to GOOGLE here, and extInfo is passed to the
						// SDK as given.
						GhwSdkIabProxy.buyProduct(extInfo, buyProductInfo, GhwPaymentType.GOOGLE, new GhwBuyProductListener()
						{
							@Override
							public void onStart() {}

							@Override
							public void onProgress(int code, int progress, String msg)
							{
								String showInfo = String.format("code=%d  progress=%d  msg=%s", code, progress, msg);
								Log.w("QSGame","GhwBuyProductListener onProgress: " + showInfo);
							}

							@Override
							public void onResult(int code, int progress, String msg, GhwPurchaseResult result)
							{
								String showInfo = String.format("GhwBuyProductListener onResult: code=%d  progress=%d  msg=%s", code, progress, msg);
								Log.w("QSGame",showInfo);
								UnityPlayer.UnitySendMessage("ChannelManage","OnPayResult", String.valueOf(code));

							}
						});
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Handles every product query result. Only code 1 with a non-empty list gives type 0;
	 * everything else gives type 1. Sends type|tips: code 1 with three products gives 0|<msg>,
	 * code 1 with no products gives "1|The product list is empty!", and any other code gives
	 * 1|<msg>.
	 */
	private GhwQueryProductListener mQueryProductListener=new GhwQueryProductListener()
	{
		@Override
		public void onStart()
		{}

		@Override
		public void onProgress(int code, int progress, String msg)
		{}

		@Override
		public void onResult(int code, int progress, String msg, List<GhwProductInfo> result)
		{
			String sInfo = result == null ? "" : result.toString();
			String showInfo = String.format("code=%d  progress=%d  msg=%s productInfo=%s", code, progress, msg, sInfo);

			// Stored before the code is checked, so a failed query replaces any earlier list,
			// possibly with null, and later BuyProduct calls then send "2".
			mProductList = result;
			String showTips=msg;
			int type=1;
			if(1==code)
			{
				if(result ==null || result.size()<=0)
					showTips="The product list is empty!";
				else
					type=0;
			}

			String sendData= String.format("%d|%s",type,showTips);
			Log.w("QSGame","java GhwQueryProductListener sendData : " + sendData);
			UnityPlayer.UnitySendMessage("ChannelManage","OnGetProductList", sendData);
		}
	};

	public void ShowEntryFlowIcon(boolean isShow)
	{
		if(isShow)
			GhwSdkExtend.showEntryFlowIcon(mCurActivity);
		else
			GhwSdkExtend.hideEntryFlowIcon();

		// Updated after the SDK call, whether the icon was shown or hidden.
		isShowFLowIcon=isShow;
	}

    /**
     * Static, so the numbering is shared by all instances and restarts with the process. It
     * advances even when the save then fails.
     */
    static int picNum=1;
	/**
	 * Writes bmp as PNG under docPath and returns its path: with docPath "/x", the first call
	 * gives "/x/Screen_1.png" and the next "/x/Screen_2.png". Returns an empty string for a null
	 * bitmap or when any step throws. An existing file with that name is overwritten.
	 */
	public String TestSaveBitmap(Bitmap bmp,String docPath)
	{

		if(bmp!=null)
		{
			String filePath="";
			try
			{
				File path=new File(docPath);
				filePath=String.format("%s/Screen_%d.png",docPath,picNum++);

				File file = new File(filePath);
				  Log.e("QSGame","Save Bitmap filepath= " + filePath);
				if(!path.exists())
				{
					path.mkdirs();
				}
				if(!file.exists())
				{
					file.createNewFile();
				}

				FileOutputStream fos=new FileOutputStream(file);
				if(null!=fos)
				{
					// PNG is lossless, so the quality value of 90 does not change the output.
					bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				}

				return filePath;
			} catch (Exception e)
			{
				Log.e("QSGame",e.toString());
			}
		}

		return "";
	}

	/**
	 * Decodes the image bytes, halves both dimensions (e.g. 1920x1080 becomes 960x540) and shares
	 * the result to Facebook as a single photo. Empty input and decode failures are only logged,
	 * and the share callback sends nothing to Unity either.
	 */
	public void ShareFacebook(byte[] bytes, long byteLength, String savePath)
	{
		if(bytes.length==0)
		{
			Log.e("QSGame", "ShareFacebook bytes is empty !!!");
			return;
		}

		Bitmap bmp = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
		if(bmp==null)
		{
			Log.e("QSGame", "ShareFacebook bytes change to Bitmap failed !!!");
			return;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(0.5f,0.5f);

		// The final true turns on filtering, which smooths the downscaled image.
		Bitmap resizeBmp=Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
		if(resizeBmp == null)
		{
			Log.e("QSGame", "Bitmap.createBitmap Failed...");
			return;
		}

		GhwFBSharePhoto photo = new GhwFBSharePhoto.Builder().setBitmap(resizeBmp).build();
		GhwFbSharePhotoContent sharePhotoContent = new GhwFbSharePhotoContent.Builder().addPhoto(photo).build();
		GhwSdkShareProxy.share(mCurActivity,sharePhotoContent,new GhwCallback<GhwShareResult>()
		{
			@Override
			public void onSuccess(int code, String message, GhwShareResult result)
			{
				if(result!=null)
					result.toString();
			}

			@Override
			public void onCancel()
			{}

			@Override
			public void onError(int code, String message, GhwShareResult ghwShareResult, Throwable throwable)
			{
				String error=throwable==null ? message : throwable.toString();
				Log.e("QSGame"," share onError: " + error);
			}
		});
	}

	/**
	 * Success sends "1" to OnInviteFriendSuccess. Errors are only logged and cancel does nothing,
	 * so Unity hears only about success.
	 */
	public void InviteFacebookFriends()
	{
		String appLinkUrl="https://fb.me/YOUR_APP_LINK_ID";
		String previewImageUrl="http://203.0.113.10/res/152.png";
		GhwSdkRequestProxy.appInvite(mCurActivity,appLinkUrl,previewImageUrl,
				new GhwCallback<GhwResult>()
				{
					@Override
					public void onSuccess(int code, String message, GhwResult ghwResult)
					{
						Log.w("QSGame"," appInvite onSuccess: " + (ghwResult==null ? message : ghwResult.toString()));
						UnityPlayer.UnitySendMessage("ChannelManage","OnInviteFriendSuccess", "1");
					}

					@Override
					public void onCancel()
					{}

					@Override
					public void onError(int code, String message, GhwResult ghwResult, Throwable throwable)
					{
						Log.e("QSGame"," appInvite onError: " + (throwable==null ? message : throwable.toString()));
					}
				});

	}

	/**
	 * Reads received gift requests and sends one entry per gift that has object data:
	 * id;senderName;createdTime;gift_id,count|, e.g. <id>;<name>;<time>;<giftId>,2|. Gifts without
	 * object data are skipped with a warning, and nothing is sent when no entry was built.
	 */
	public void GetFriendsGifts(String giftType)
	{
		GhwSdkRequestProxy.queryReceivedGifts(mCurActivity,new GhwCallback<GhwAppRequestResult>()
		{
			@Override
			public void onSuccess(int code, String message, GhwAppRequestResult ghwAppRequestResult)
			{
				if(ghwAppRequestResult==null)
				{
					Log.e("QSGame"," GetFriendsGifts failed! Result is null !!!");
					return;
				}
				List<GhwAppRequestData> giftsList =ghwAppRequestResult.getRequests();
				String sendMessage="";
				for(GhwAppRequestData gift : giftsList)
				{
					if(gift.getObject()!=null && gift.getObject().getData() != null)
					{
						Map<String, Object> objectMap = gift.getObject().getData();
						sendMessage += String.format("%s;%s;%s;%s,%s|",gift.getId(),gift.getFrom().getName(),gift.getCreatedTime(),objectMap.get("gift_id"),objectMap.get("count"));
					}
					else
						Log.w("QSGame"," giftsList data is null !!!");
				}
				if(sendMessage.length()>0)
					UnityPlayer.UnitySendMessage("ChannelManage","OnGetFriendsGifts", sendMessage);
			}

			@Override
			public void onCancel()
			{
				Log.w("QSGame"," queryReceivedGifts onCancel");
			}

			@Override
			public void onError(int code, String message, GhwAppRequestResult ghwAppRequestResult, Throwable throwable)
			{
				Log.e("QSGame"," queryReceivedGifts onError: " + (throwable==null ? message : throwable.toString()));
			}
		});
	}

	/**
	 * Starts a three-step asynchronous chain: QueryGiftsList finds the Facebook object named
	 * giftName, QueryFriends lists the friends, and sendGift sends that object to all of them.
	 * Title and text are kept in fields because only the last step uses them, so a second call
	 * before the chain ends overwrites them.
	 */
	public void SendSignInGift(String giftName,String title,String exInfo)
	{
		mShareGiftTitle=title;
		mShareExInfo=exInfo;
		QueryGiftsList(giftName);
	}

	private void QueryGiftsList(String giftName)
	{
		GhwSdkRequestProxy.queryFBObjects(mCurActivity, giftName,new GhwCallback<GhwFbObjectResult>()
		{
			@Override
			public void onSuccess(int code, String message, GhwFbObjectResult ghwFbObjectResult)
			{
				if(ghwFbObjectResult!=null)
					ghwFbObjectResult.toString();

				// Only the first returned object's id is used; with no objects the chain ends
				// without any Unity message.
				if(ghwFbObjectResult!=null && ghwFbObjectResult.getObjects().size()>0)
				{
					String giftID= ghwFbObjectResult.getObjects().get(0).getId();
					QueryFriends(giftID);
				}
			}

			@Override
			public void onCancel()
			{}

			@Override
			public void onError(int code, String message, GhwFbObjectResult ghwFbObjectResult, Throwable throwable)
			{
				Log.e("QSGame"," queryFBObjects onError: " + (throwable==null ? message : throwable.toString()));
			}
		});
	}

	private void QueryFriends(final String giftID)
	{
		GhwSdkRequestProxy.queryFriends(mCurActivity, new GhwCallback<GhwFriendsResult>()
		{
			@Override
			public void onSuccess(int code, String message, GhwFriendsResult ghwFriendsResult)
			{
				if(ghwFriendsResult!=null)
					ghwFriendsResult.toString();

				// With no friends the chain stops silently; otherwise every returned friend id is
				// sent the gift in a single sendGift call.
				if(ghwFriendsResult!=null && ghwFriendsResult.getFriends().size()>0)
				{
					List<String> friendsID=new ArrayList<String>();

					for(GhwFBUser userInfo : ghwFriendsResult.getFriends())
					{
						friendsID.add(userInfo.getId());
					}

					// The title and extra info stored by SendSignInGift are sent; these fixed texts
					// stand in only for empty ones.
					if(TextUtils.isEmpty(mShareGiftTitle))
						mShareGiftTitle="Check-in Gift";
					if(TextUtils.isEmpty(mShareExInfo))
						mShareExInfo="It's the gift of check-in lance town.";

					// The defaults are written into the fields, so they stay there until the next
					// SendSignInGift call replaces them.
					Log.w("QSGame",String.format("mShareGiftTitle=%s  mShareExInfo=%s  giftID=%s",mShareGiftTitle,mShareExInfo,giftID));
					GhwSdkRequestProxy.sendGift(mCurActivity,mShareGiftTitle,mShareExInfo, giftID, friendsID, new GhwCallback<GhwRequestResult>()
					{
						@Override
						public void onSuccess(int code, String message, GhwRequestResult ghwRequestResult)
						{
							// Success and failure both forward only the SDK's message text, not
							// the request result.
							UnityPlayer.UnitySendMessage("ChannelManage","OnSendSignInGiftSuccess", message);
						}

						@Override
						public void onCancel()
						{}

						@Override
						public void onError(int code, String message, GhwRequestResult ghwRequestResult, Throwable throwable)
						{
							Log.e("QSGame"," sendGift onError: " + (throwable==null ? message : throwable.toString()));
							UnityPlayer.UnitySendMessage("ChannelManage","OnSendSignInGiftFailed", message);
						}
					});
				}
			}

			@Override
			public void onCancel()
			{}

			@Override
			public void onError(int code, String message, GhwFriendsResult ghwFriendsResult, Throwable throwable)
			{
				Log.e("QSGame"," queryFriends onError: " + (throwable==null ? message : throwable.toString()));
			}
		});
	}

	/**
	 * Issues one independent delete per id, in array order, without waiting for earlier ones to
	 * finish. Results are only logged, so Unity is not told which deletions succeeded.
	 */
	public void DelectGiftRecord(String[] recordId)
	{
		for(String id : recordId)
		{
			GhwSdkRequestProxy.deleteRequest(mCurActivity, id, new GhwCallback<GhwResult>()
			{
				@Override
				public void onSuccess(int code, String message, GhwResult ghwResult)
				{
					if(ghwResult!=null)
						ghwResult.toString();
				}

				@Override
				public void onCancel()
				{}

				@Override
				public void onError(int code, String message, GhwResult ghwResult, Throwable throwable)
				{
					Log.e("QSGame"," deleteRequest onError: " + (throwable==null ? message : throwable.toString()));
				}
			});
		}

	}
}
