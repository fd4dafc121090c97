/*
 * Shows one Fragment, named by class in the launching Intent's extras, in the content area of the
 * page layout with the footer hidden. onCreate calls instantiateFragment, which builds the
 * fragment by reflection. If asked to, it caches the fragment in GmuManager under the bundle's
 * "pageid", then hands it the whole bundle as arguments. The activity then swaps the fragment into
 * its content container. onInitPage registers a local receiver that finishes the activity, and
 * onDestroy unregisters it and removes any cached page entry. copyPDFJS copies an assets directory
 * tree to external storage on a background thread.
 */
package com.wellebex.gmubase.widget;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.page.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 
 * 描述：GMU模块作为子页面传入Fragment代理入口类
 *
 */
@SuppressLint("NewApi")
public class FragmentWrapperActivity extends PageBaseActivity {

    public static final String TAG = FragmentWrapperActivity.class.getName();
    private Fragment mFragment = null;
    /**
     * Page id under which the fragment was cached. It is non-empty only when
     * "bundle_key_need_cache" was true and the bundle held a non-empty "pageid", and onDestroy
     * clears it after removing the cache entry.
     */
    private String mCachePageid;

    /**
     * Finishes on any intent it gets, but it is registered in onInitPage only for the
     * "finish_wrapper_activity" action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 普通界面不需要脚部布局
        mLayout.hideFooter();
        // A null result covers null extras, a missing or empty class name, an unknown class, a
        // class that is not a Fragment, and a failed instantiation.
        final Fragment fragment = instantiateFragment(getIntent().getExtras());
        if (fragment == null) {
            // 没有可显示的Fragment，关闭页面
            finish();
            return;
        }
        final FragmentManager manager = getFragmentManager();
        final FragmentTransaction trans = manager.beginTransaction();
        // The content LinearLayout got a generated id in GMUBaseLayout, so the replace targets
        // that view.
        trans.replace(mLayout.getContent().getId(), fragment); // 将所给布局替换为Fragment实例
        trans.commit();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup root) {
    }

    @Override
    protected void onInitPage() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_wrapper_activity");
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
        // app's process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 实例化Fragment对象
     * 
     * @param bundle
     *            传递java参数
     * @return Fragment对象
     */
    private Fragment instantiateFragment(final Bundle bundle) {
        Fragment fragment = null;

        if (bundle == null) {
            return null;
        }

        // 是否缓存
        boolean needcache = bundle.getBoolean("bundle_key_need_cache", false);
        // Fragment Class
        String fragmentClzName = bundle.getString("bundle_key_fragment_class");
        if (fragmentClzName == null || fragmentClzName.isEmpty()) {
            LogUtils.e(TAG, "Can't get fragment class name by BUNDLE_KEY_FRAGMENT_CLASS from bundle!");
            return null;
        }

        final Class<Fragment> fragmentClz;
        try {
            fragmentClz = Fragment.class;
            // The class is checked against Fragment before newInstance, so a wrong class name is
            // logged and returns null instead of throwing ClassCastException at the cast.
            final Class<?> clz = Class.forName(fragmentClzName);
            // get fragment class
            if (!fragmentClz.isAssignableFrom(clz)) {
                LogUtils.e(TAG, "%s is not assignable from Fragment!", fragmentClzName);
                return null;
            }
            // new fragment instance
            fragment = fragmentClz.cast(clz.newInstance());
            // Caching happens only when the flag is set and "pageid" is non-empty. The instance is
            // stored in GmuManager's map, and a BaseFragment is also given the same id.
            if (needcache) {
                mCachePageid = bundle.getString("pageid");
                if (!TextUtils.isEmpty(mCachePageid)) {
                    GmuManager.getInstance().savePageObjectToGmuHashMap(mCachePageid, fragment);
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).setPageId(mCachePageid);
                    }
                }
            }
            // Stores the container id in this activity's Intent so the hosted fragment can read
            // where it is shown.
            getIntent().putExtra("intent_key_fragment_container_id", mLayout.getContent().getId());
            fragment.setArguments(bundle);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            LogUtils.e(TAG, "Can't get fragment class from %s!", fragmentClzName);
            return null;
        } catch (InstantiationException ex) {
            ex.printStackTrace();
            LogUtils.e(TAG, "InstantiationException to new fragment instance:%s!", fragmentClzName);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            LogUtils.e(TAG, "IllegalAccessException to new fragment instance:%s!", fragmentClzName);
        }

        return fragment;
    }

    /**
     * 拷贝pdfjs文件到sd卡
     */
    public void copyPDFJS() {
        // The copy runs off the UI thread because it does recursive asset and file IO.
        Thread thread = new Thread(new Runnable() {

            public void run() {
                copyFilesFassets(getActivity(), "pdfviewer", Environment.getExternalStorageDirectory().toString());
            }
        });
        thread.start();

    }

    private void copyFilesFassets(Context context, String oldPath, String newPath) {

        try {
            // An entry with zero listed children is treated as a file. Children map to newPath
            // plus their own name, so "pdfviewer/web" is written to "<external storage>/web", and
            // the contents of "pdfviewer" land directly under the storage root.
            String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {// 如果是目录
                File file = new File(newPath);
                file.mkdirs();// 创建目录，然后递归拷贝

                for (String fileName : fileNames) {
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {// 如果是文件
                File file = new File(newPath);
                // An existing non-empty target is left as it is, so repeated calls skip files
                // already copied.
                if (file.exists() && file.length() > 0) {// 文件已存在且非空则跳过
                    return;
                }
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                // Copies in 1 KB chunks, writing only the byteCount bytes read on each pass.
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
                    // buffer字节
                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                }
                fos.flush();// 刷新缓冲区
                is.close();
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // 页面只是停止时仍保留缓存，在onDestroy中移除
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onInitPage.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // fragment退出时，从gmu缓存hash表中移除该实例
        if (!TextUtils.isEmpty(mCachePageid)) {
            GmuManager.getInstance().removePageObjectFromGmuHashMap(mCachePageid);
            mCachePageid = null;
        }
    }
}
