/*
 * Full-screen page hosting three tabs: regular log, events and crash files. onCreate builds the
 * tabs in a FragmentTabHost, stretches the window to match its parent, registers a receiver for
 * the close action and broadcasts that the page has opened. exit finishes the activity and
 * broadcasts that it has closed. While the page is in front, the floating window from GhwSdkExtend
 * is hidden; it is shown again on pause. On destroy, the receiver is unregistered and all log
 * observers are removed from Logcat.
 */
package com.nornevel.sdk.logcat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.WindowManager;

import com.nornevel.sdk.base.BaseActivity;
import com.nornevel.sdk.extend.GhwSdkExtend;
import com.nornevel.sdk.logcat.Logcat;
import com.nornevel.sdk.logcat.ui.fragment.CrashFragment;
import com.nornevel.sdk.logcat.ui.fragment.LogFragment;
import com.nornevel.sdk.logcat.ui.widget.LogcatTabView;

/**
 * <p>
 *     Log 记录页面
 * </p>
 *
 * 会显示常规 Log、Event 信息及异常信息，同时可以删除异常文件，页面显示时隐藏悬浮窗
 */
public class LogcatActivity extends BaseActivity {

    private LocalReceiver mReceiver = new LocalReceiver();  // 本地广播接收器
    private FragmentTabHost mFtTabHost; // v4 支持包中的 Fragment Tabs

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, ids and strings in this class are found by name and resource type through
        // getIdentifier.
        final int layoutResId = getIdentifier("ghw_sdk_activity_logcat", "layout");
        setContentView(layoutResId);
        // The tabs must exist before setCurrentTab(0) below; index 0 is the first tab added in
        // addTabs, the regular log tab.
        initView();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Both window dimensions are forced to match parent after setContentView, so the page
        // fills the display whatever size the window would otherwise take.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        
        mFtTabHost.setCurrentTab(0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nornevel.sdk.ACTION_CLOSE_LOGCAT");
        // Registered here and unregistered in onDestroy; the pair must stay balanced, since
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(mReceiver, intentFilter);

        // 发送广播，Log 界面被显示
        Intent intentOpened = new Intent("com.nornevel.sdk.ACTION_LOGCAT_OPENED");
        sendBroadcast(intentOpened);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding here and showing again in onPause keeps the floating window off-screen only while
        // this page is in the foreground.
        GhwSdkExtend.getInstance().setFlowVisible(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GhwSdkExtend.getInstance().setFlowVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // This removes every observer registered with Logcat, not only the ones this page's
        // fragments added; LogFragment also removes its own in its onDestroy.
        Logcat.getInstance().unregisterAllLogObserver();
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit, so the closed broadcast is sent just as it is for the close
        // action.
        exit();
    }

    /**
     * 执行关闭操作，并发送关闭广播
     */
    @Override
    public void exit() {
        // finish() only schedules the close, so the closed broadcast below goes out before
        // onDestroy runs.
        finish();
        // 发送广播，Log 界面已关闭
        Intent intent = new Intent("com.nornevel.sdk.ACTION_LOGCAT_CLOSED");
        sendBroadcast(intent);
    }
    
    /**
     * 初始化界面控件
     */
    private void initView() {
        // mContainerId and mFragmentManager are inherited from BaseActivity; setup must run before
        // any addTab call.
        mContainerId = getIdentifier("fl_ghw_sdk_logcat_container", "id");

        // 获取 FragmentTabHost 引用
        int resId = getIdentifier("ghw_sdk_fth_log_main_tabs", "id");
        mFtTabHost = (FragmentTabHost)findViewById(resId);
        mFtTabHost.setup(this, mFragmentManager, mContainerId);

        addTabs();
    }

    /**
     * 添加 Tabs 标签
     */
    private void addTabs() {
        // Each title also serves as its tab's tag in newTabSpec below.
        final String titleLog = getString(getIdentifier("ghw_sdk_log", "string"));
        final String titleEvent = getString(getIdentifier("ghw_sdk_event", "string"));
        final String titleCrash = getString(getIdentifier("ghw_sdk_crash", "string"));
        
        LogcatTabView viewLog = new LogcatTabView(this);
        viewLog.setTitle(titleLog);

        LogcatTabView viewEvent = new LogcatTabView(this);
        viewEvent.setTitle(titleEvent);

        LogcatTabView viewCrash = new LogcatTabView(this);
        viewCrash.setTitle(titleCrash);

        Bundle argsLog = new Bundle();
        // LogFragment reads this "type" argument in onCreate to choose between logs and events;
        // the crash tab gets no arguments.
        argsLog.putInt("type", LogFragment.TYPE_LOG);
        mFtTabHost.addTab(mFtTabHost.newTabSpec(titleLog).setIndicator(viewLog), LogFragment.class, argsLog);

        Bundle argsEvent = new Bundle();
        argsEvent.putInt("type", LogFragment.TYPE_EVENT);
        mFtTabHost.addTab(mFtTabHost.newTabSpec(titleEvent).setIndicator(viewEvent), LogFragment.class, argsEvent);
        
        mFtTabHost.addTab(mFtTabHost.newTabSpec(titleCrash).setIndicator(viewCrash), CrashFragment.class, null);
    }

    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();

                if("com.nornevel.sdk.ACTION_CLOSE_LOGCAT".equals(action)) {
                    // Lets code elsewhere close this page by broadcasting the close action; exit
                    // then sends the closed broadcast as usual.
                    exit();
                }
            }
        }
    }
}
