/*
 * Lists crash record files from the log/crash folder under the app's external cache directory and
 * lets the user read or delete them. initView wires the list, the delete-all button and the row
 * click, attaches a CrashAdapter and loads the folder's files into it. Tapping a row reads the
 * whole file into memory and shows its text in a DetailDialog. Delete-all empties the folder
 * through FileUtil and clears the adapter. Loading and deleting both do nothing unless external
 * storage is mounted.
 */
package com.nornevel.sdk.logcat.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nornevel.sdk.base.BaseFragment;
import com.nornevel.sdk.logcat.adapter.CrashAdapter;
import com.nornevel.sdk.logcat.ui.widget.DetailDialog;
import com.nornevel.sdk.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *     显示异常文件记录
 * </p>
 *
 */
public class CrashFragment extends BaseFragment implements View.OnClickListener {
    private ListView mLvCrash;
    private CrashAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutResId = getIdentifier("ghw_sdk_fragment_crash", "layout");
        View v = inflater.inflate(layoutResId, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The button id is resolved by name on each click and compared with the clicked view's id.
        if(v.getId() == getIdentifier("btn_ghw_sdk_crash_delete_all", "id")) {
            deleteAll();
        }
    }

    private void initView(View rootView) {
        final int lvCrashResId = getIdentifier("lv_ghw_sdk_crash", "id");
        mLvCrash = (ListView) rootView.findViewById(lvCrashResId);

        final int btnClearResId = getIdentifier("btn_ghw_sdk_crash_delete_all", "id");
        rootView.findViewById(btnClearResId).setOnClickListener(this);
        
        mLvCrash.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mAdapter != null) {
                    // The file at this position is read on the UI thread in 8192-byte chunks until
                    // read returns -1, then shown as one string.
                    File file = mAdapter.getItem(position);
                    FileInputStream fis = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        fis = new FileInputStream(file);
                        bos = new ByteArrayOutputStream();
                        byte[] cache = new byte[8192];
                        int len;
                        while ((len = fis.read(cache)) != -1) {
                            bos.write(cache, 0, len);
                        }

                        // Bytes are decoded with the platform default charset.
                        String content = new String(bos.toByteArray());
                        DetailDialog isDetailDialog = new DetailDialog(getActivity());
                        isDetailDialog.setMessage(content);
                        isDetailDialog.show();
                    } catch (IOException e) {
                        // 读取失败时不显示详情
                    } finally {
                        // Both streams are closed in finally whether or not reading failed; a
                        // failed read simply shows no dialog.
                        if(fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        if(bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // If the view is rebuilt while this fragment instance survives, the existing adapter is
        // reused but emptied first, so loadCrashFiles below does not add each file a second time.
        if(mAdapter == null) {
            mAdapter = new CrashAdapter(getActivity());
        }else {
            mAdapter.clear();
        }
        mLvCrash.setAdapter(mAdapter);
        
        loadCrashFiles();
    }

    /**
     * 加载异常文件
     */
    private void loadCrashFiles() {
        // When external storage is not mounted, the list stays empty.
        boolean flag = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if(flag) {
            // Resolved as a child of FileUtil.getExternalCacheDir(getActivity()); deleteAll builds
            // the same path again, so both must change together.
            final String cachePath = "/log/crash";
            File file = new File(FileUtil.getExternalCacheDir(getActivity()), cachePath);
            if(file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                List<File> list = new ArrayList<File>();
                // The array is copied into a list so the whole folder goes through one
                // addCrashFiles call, which filters out subfolders and notifies once.
                for (File f : files) {
                    list.add(f);
                }

                if (mAdapter != null) {
                    mAdapter.addCrashFiles(list);
                }
            }
        }
    }

    /**
     * 清空异常文件夹
     */
    private void deleteAll() {
        boolean flag = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if(flag) {
            final String cachePath = "/log/crash";
            File file = new File(FileUtil.getExternalCacheDir(getActivity()), cachePath);
            if(file.exists() && file.isDirectory()) {
                // The adapter is cleared only when the folder existed; if the folder is missing,
                // the rows stay as they are.
                FileUtil.clearDir(file);
                if (mAdapter != null) {
                    mAdapter.clear();
                }
            }
        }
    }
}
