/*
 * Keeps a sorted in-memory set of installed package names, filled once by initialize from the
 * PackageManager and then kept current by a receiver for package add, install and remove
 * broadcasts. Each change updates the set and is then passed to registered observers, with true
 * for an install and false for a removal. initialize must run first: before it, isPackageInstalled
 * finds nothing and getPackageInfo has no PackageManager to call.
 */
package com.nornevel.sdk.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nornevel.sdk.extend.observer.AppsObservable;
import com.nornevel.sdk.extend.observer.AppsObserver;
import com.nornevel.sdk.util.StringUtil;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 应用程序管理类
 * 
 */
public class AppManager {

	private static AppManager mInstance = null;
	private boolean mInitialized = false;
	private Context mAppContext;
	private final AppReceiver mAppReceiver = new AppReceiver();
	private PackageManager mPackageManager;
	
	private SortedSet<String> mInstalledPackages = new TreeSet<String>();
	private AppsObservable mObservable = new AppsObservable();
	
	private AppManager() {
	}
	
	/**
	 * 获取AppManager单例
	 */
	public static AppManager getInstance() {
		// Locking on the class lets concurrent first calls create only one instance.
		synchronized (AppManager.class) {
			if (mInstance == null) {
				mInstance = new AppManager();
			}
			return mInstance;
		}
	}

	/**
	 * 初始化
	 */
	@SuppressWarnings("deprecation")
	public void initialize(Context context) {
		// Later calls do nothing, so the receiver is registered and the package list is read only
		// once.
		if (!mInitialized) {
			// The application context is kept so the receiver is not tied to the lifetime of an
			// activity.
			mAppContext = context.getApplicationContext();
			IntentFilter intentFilter = new IntentFilter();
			// ACTION_PACKAGE_INSTALL is only added below API 14.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
			}
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package broadcasts carry a package: data URI, so without this scheme the filter
			// would match none of them.
			intentFilter.addDataScheme("package");
			mAppContext.registerReceiver(mAppReceiver, intentFilter);

			mPackageManager = mAppContext.getPackageManager();
			// Flag 0 asks only for basic package info, which is enough to read each package name.
			List<PackageInfo> packages = mPackageManager.getInstalledPackages(0);
			for (PackageInfo info : packages) {
				if (info != null) {
					mInstalledPackages.add(info.packageName);
				}
			}

			mInitialized = true;
		}

	}
	
	/**
	 * 包名是否已经安装
	 */
	public boolean isPackageInstalled(String pkgname) {
		// A null or empty name returns false without looking in the set.
		if(StringUtil.isEmpty(pkgname)) {
			return false;
		}
		return mInstalledPackages.contains(pkgname);
	}
	
	/**
	 * Throws NameNotFoundException when the package is not installed.
	 */
	public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return mPackageManager.getPackageInfo(packageName, flags);
	}

	public void registerObserver(AppsObserver observer) {
		mObservable.registerObserver(observer);
	}
	
	public void unregisterObserver(AppsObserver observer) {
		mObservable.unregisterObserver(observer);
	}
	
	public void unregisterAllObserver() {
		mObservable.unregisterAll();
	}
	
	/**
	 * 应用程序安装和卸载广播接收器
	 * 
	 */
	private class AppReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				String pkgString = intent.getDataString();
				if(StringUtil.isEmpty(pkgString)) {
					return;
				}
				
				// For data "package:com.example.app" with a scheme, the text after the first colon
				// gives "com.example.app"; with no scheme the whole string is used.
				String scheme = intent.getScheme();
				String packagename = null;
				if(!StringUtil.isEmpty(scheme)) {
					// strip only the leading "scheme:" prefix
					packagename = pkgString.substring(pkgString.indexOf(':') + 1);
				} else {
					packagename = pkgString;
				}
				
				// The set ignores a name it already holds, but observers are still notified.
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
						Intent.ACTION_PACKAGE_INSTALL.equals(intent.getAction())) {//安装
					mInstalledPackages.add(packagename);
					mObservable.notifyPackageChaged(true, packagename);
				} else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					mInstalledPackages.remove(packagename);
					mObservable.notifyPackageChaged(false, packagename);
				}
			}
		}
		
	}
}
