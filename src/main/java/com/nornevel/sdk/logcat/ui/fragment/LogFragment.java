/*
 * Shows either the regular log or the event list, picked by the "type" argument, and keeps it
 * current. onCreate reads the type and registers a LogObserver with Logcat, and onDestroy removes
 * it. Each change callback refreshes the LogAdapter and, if Logcat has auto-scroll on for that
 * type, moves to the end of the list. The toggle writes the auto-scroll setting back to Logcat,
 * and the clear button empties the matching Logcat list and then refreshes the adapter.
 */
package com.nornevel.sdk.logcat.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.nornevel.sdk.base.BaseFragment;
import com.nornevel.sdk.logcat.Logcat;
import com.nornevel.sdk.logcat.adapter.LogAdapter;
import com.nornevel.sdk.logcat.observer.LogObserver;

/**
 * <p>
 *     普通 Log 和 Event 内容页面
 * </p>
 *
 */
public class LogFragment extends BaseFragment {
    /**
     * These values serve both as the "type" argument set by LogcatActivity and as LogAdapter's
     * type.
     */
    public static final int TYPE_LOG = 1;   // 普通 Log
    public static final int TYPE_EVENT = 2; // Event

    private LogAdapter mAdapter;

    private ListView mLvLogs;
    private ToggleButton mTBtnAuto;
    private Button mBtnClear;
    
    private int mType = TYPE_LOG;

    // Log 观察类，实现内容自动更新功能
    private LogObserver mLogObserver = new LogObserver() {
        @Override
        public void onLogChanged(CharSequence log) {
            // The observer is registered in onCreate but mAdapter and mLvLogs are set only in
            // onCreateView, so this check skips calls that arrive before the view exists.
            if(TYPE_LOG == mType && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                if(Logcat.getInstance().isLogAutoScroll()) {
                    // Selecting the position equal to the count, one past the last row, aims the
                    // list at its end.
                    mLvLogs.setSelection(mAdapter.getCount());
                }
            }
        }

        @Override
        public void onEventChanged(CharSequence log) {
            if(TYPE_EVENT == mType && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                if(Logcat.getInstance().isEventAutoScroll()) {
                    mLvLogs.setSelection(mAdapter.getCount());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            // A missing "type" argument falls back to TYPE_LOG.
            mType = args.getInt("type", TYPE_LOG);
        }

        // Stays registered for the fragment's whole lifetime, across view rebuilds, and is paired
        // with unregisterLogObserver in onDestroy.
        Logcat.getInstance().registerLogObserver(mLogObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutResId = getIdentifier("ghw_sdk_fragment_log", "layout");
        View v = inflater.inflate(layoutResId, container, false);
        initView(v);
        
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logcat.getInstance().unregisterLogObserver(mLogObserver);
    }

    private void initView(View v) {
        final int lvLogyResId = getIdentifier("lv_ghw_sdk_log", "id");
        mLvLogs = (ListView) v.findViewById(lvLogyResId);
        // The adapter is created once per fragment and reused when the view is rebuilt; its type
        // is fixed at creation.
        if(mAdapter == null) {
            mAdapter = new LogAdapter(getActivity(), mType);
        }
        mLvLogs.setAdapter(mAdapter);

        final int tbtnAutoResId = getIdentifier("tbtn_ghw_sdk_log_auto_scroll", "id");
        mTBtnAuto = (ToggleButton) v.findViewById(tbtnAutoResId);
        final int btnClearResId = getIdentifier("btn_ghw_sdk_log_clear", "id");
        mBtnClear = (Button) v.findViewById(btnClearResId);

        // The toggle state and the first scroll position come from the per-type auto-scroll
        // setting stored in Logcat rather than in this fragment.
        switch (mType) {
            case TYPE_LOG:
                mTBtnAuto.setChecked(Logcat.getInstance().isLogAutoScroll());
                if(Logcat.getInstance().isLogAutoScroll()) {
                    mLvLogs.setSelection(mAdapter.getCount());
                }
                mLvLogs.setDividerHeight(1);
                break;
            case TYPE_EVENT:
                mTBtnAuto.setChecked(Logcat.getInstance().isEventAutoScroll());
                if(Logcat.getInstance().isEventAutoScroll()) {
                    mLvLogs.setSelection(mAdapter.getCount());
                }
                mLvLogs.setDividerHeight(1);
                break;
        }

        // The listener is attached after setChecked above, so restoring the initial state neither
        // writes back to Logcat nor scrolls a second time.
        mTBtnAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (mType) {
                    case TYPE_LOG:
                        Logcat.getInstance().setLogAutoScroll(isChecked);
                        break;
                    case TYPE_EVENT:
                        Logcat.getInstance().setEventAutoScroll(isChecked);
                        break;
                }

                if(isChecked) {
                    // Turning auto-scroll on jumps to the end at once; turning it off leaves the
                    // position where it is.
                    mLvLogs.setSelection(mAdapter.getCount());
                }
            }
        });

        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mType) {
                    case TYPE_LOG:
                        Logcat.getInstance().clearLog();
                        break;
                    case TYPE_EVENT:
                        Logcat.getInstance().clearEvent();
                        break;
                }
                
                // Needed because LogAdapter reads Logcat live; without this the list would keep
                // its old count until the next observer callback.
                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
