/*
 * Keeps one shared set of share content and an ordered list of share widgets, and shows them in an
 * action sheet. setShareParams must run first: it stores the content, builds the list from the
 * "share" config, fills empty content from the config's input parameters and calls init on each
 * widget. addShareWidget and setMoreWidgetVisibility then edit the list and keep the More entry
 * last. showShareDialog gives each sheet item its list index; a click closes the sheet, then
 * startShare passes the current content to the widget at that index and calls share.
 */
package com.wellebex.sharegmu.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.sharegmu.consts.WidgetNameConstants;
import com.wellebex.sharegmu.dialog.ActionSheetDialog;
import com.wellebex.sharegmu.utils.MessageUtils;
import com.wellebex.sharegmu.widget.CopyShareWidget;
import com.wellebex.sharegmu.widget.DingDingShareWidget;
import com.wellebex.sharegmu.widget.FriendsCircleShareWidget;
import com.wellebex.sharegmu.widget.IShareWidget;
import com.wellebex.sharegmu.widget.MoreShareWidget;
import com.wellebex.sharegmu.widget.QQShareWidget;
import com.wellebex.sharegmu.widget.SinaWeiboShareWidget;
import com.wellebex.sharegmu.widget.WeiXinShareWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {
    
    private static final String TAG = ShareManager.class.getSimpleName();
    /**
     * Lazily created single instance, so every caller shares the content fields and widget list
     * below.
     */
    private static ShareManager mInstance = null;
    private Context mContext;
    private String mTitle;
    private String mUrl;
    private String mDesc;
    private Bitmap mBitmap;
    /**
     * Null until setShareParams runs; addShareWidget, setMoreWidgetVisibility, showShareDialog and
     * startShare log and return while it is null.
     */
    private ArrayList<IShareWidget> mList;
    /**
     * Holds the sheet most recently built by showShareDialog, so shareDialogDismiss acts on that
     * one.
     */
    private ActionSheetDialog mShareSheetDialog;
    
    /**
     * Synchronized so two threads calling at the same time cannot create two instances.
     */
    public static synchronized ShareManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ShareManager();
        }
        return mInstance;
    }
    
    /**
     * 设置分享内容
     * @param title 标题
     * @param url 网址
     * @param desc 描述
     * @param bitmap 图示
     */
    public void setShareParams(Context context, String title, String url, String desc, Bitmap bitmap)
    {
        // The context is reused later to open assets, call init on widgets, build the sheet and
        // show the failure toast.
        this.mContext = context;
        this.mTitle = title;
        this.mUrl = url;
        this.mDesc = desc;
        this.mBitmap = bitmap;
        // Order matters: initShareDialog must create mList before initShareWidget iterates it, and
        // it also fills in any empty content first.
        initShareDialog();
        initShareWidget();
    }
    
    /**
     * 初始化分享控件
     */
    private void initShareDialog()
    {
		// A new list each call, so widgets added through addShareWidget before a later
		// setShareParams are dropped.
		mList = new ArrayList<>();
        JSONObject appIdValues = GmuManager.getInstance().parseGmuConfig("share", null ,null).getConfig();
        JSONObject paramValues = GmuManager.getInstance().parseGmuConfig("share", null ,null).getInputParams();
        try {
            // A widget is added only when its key exists with a non-empty string value; the order
            // of these checks sets the order of items in the sheet.
            if (appIdValues.has("wechat_appKey")
                    && appIdValues.getString("wechat_appKey").length() > 0)// 微信
            {
                mList.add(new FriendsCircleShareWidget("朋友圈", WidgetNameConstants.FRIENDS_ICON));
                mList.add(new WeiXinShareWidget("微信", WidgetNameConstants.WEIXIN_ICON));
            }
            if (appIdValues.has("weibo_appKey")
                    && appIdValues.getString("weibo_appKey").length() > 0)// 微博
            {
                mList.add(new SinaWeiboShareWidget("微博", WidgetNameConstants.SINA_WEIBO_ICON));
            }
            if (appIdValues.has("qq_appId")
                    && appIdValues.getString("qq_appId").length() > 0)// QQ
            {
                mList.add(new QQShareWidget("QQ",WidgetNameConstants.QQ_ICON));
            }
            if (appIdValues.has("dingtalk_appKey")
                    && appIdValues.getString("dingtalk_appKey").length() > 0)// 钉钉
            {
                mList.add(new DingDingShareWidget("钉钉", WidgetNameConstants.DINGDING_ICON));
            }
            // getBoolean accepts a JSON boolean or the text "true"/"false"; any other value throws
            // JSONException, which skips every step after it in this try block.
            if (appIdValues.has("showCopyUrl")
                    && appIdValues.getBoolean("showCopyUrl"))// 复制
            {
                mList.add(new CopyShareWidget("复制", WidgetNameConstants.COPY_ICON));
            }

            // Caller-supplied values win; input params only fill a field that is null or empty,
            // e.g. a null title with params title "Hello" becomes "Hello".
            if (TextUtils.isEmpty(mTitle)
                    && paramValues.has("title")
                    && paramValues.getString("title").length() > 0) {
                mTitle = paramValues.getString("title");
            }
            if (TextUtils.isEmpty(mDesc)
                    && paramValues.has("content")
                    && paramValues.getString("content").length() > 0) {
                mDesc = paramValues.getString("content");
            }
            if (TextUtils.isEmpty(mUrl)
                    && paramValues.has("url")
                    && paramValues.getString("url").length() > 0) {
                mUrl = paramValues.getString("url");
            }
            // Also replaces a recycled bitmap; an image value of "logo" opens the asset
            // gmu/gmu_icon/logo.png, and on IOException mBitmap keeps its old value.
            if ((mBitmap == null || mBitmap.isRecycled()) && paramValues.has("image") && paramValues.getString("image").length() > 0) {
                try {
                    InputStream icon = mContext.getAssets().open(String.format("gmu/gmu_icon/%s.png", paramValues.getString("image")));
                    mBitmap = BitmapFactory.decodeStream(icon);
                    icon.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 构造一个更多，用于启动外部的分享
        mList.add(new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON));
    }

    /**
     * 初始化分享工具
     */
    private void initShareWidget()
    {
        if (mList == null)
        {
            Log.e(TAG, "initShareWidget --> mList is null");
            return;
        }

        // Each widget receives the same config object that initShareDialog read its keys from.
        JSONObject appIdValues = GmuManager.getInstance().parseGmuConfig("share", null ,null).getConfig();
        // init is called only for widgets in the list at this moment, so a widget added later
        // through addShareWidget is used as it was passed in.
        for (IShareWidget iShareWidget : mList)
        {
            iShareWidget.init(mContext, appIdValues);
        }
    }

    /**
     * 添加分享
     */
    public void addShareWidget(IShareWidget iShareWidget)
    {
        if (mList == null)
        {
            Log.e(TAG, "addShareWidget --> mList is null");
            return;
        }
        // contains compares with equals, so adding a widget already in the list does nothing.
        if (!mList.contains(iShareWidget))
        {
            boolean lastIsMore = !mList.isEmpty() && mList.get(mList.size() - 1) instanceof MoreShareWidget;
            boolean sameName = lastIsMore && "更多".equals(mList.get(mList.size() - 1).getName());
            // Keeps More last: with [A, More] and a new B, More is removed, B appended, and More
            // appended again, giving [A, B, More].
            if (lastIsMore && sameName)// 判断最后一项是不是MoreShareWidget，是的话就移到最后
            {
                IShareWidget moreShareWidget = mList.remove(mList.size() - 1);
                mList.add(iShareWidget);
                mList.add(moreShareWidget);
            } else
            {
                mList.add(iShareWidget);
            }

        }
    }

    public void setMoreWidgetVisibility(boolean HasMoreWidget)
    {
        if (mList == null)
        {
            Log.e(TAG, "setMoreWidgetVisibility --> mList is null");
            return;
        }
        // Here a More entry is recognized by its type alone, unlike addShareWidget, which also
        // requires the name "更多".
        boolean lastIsMore = !mList.isEmpty() && mList.get(mList.size() - 1) instanceof MoreShareWidget;

        if (HasMoreWidget && !lastIsMore)// 需要添加更多分享，且最后一个不是更多分享的时候才执行
        {
            mList.add(new MoreShareWidget("更多"));
        }

        if (!HasMoreWidget && lastIsMore)// 不需要添加更多分享，且最后一个是更多分享的时候才执行
        {
            mList.remove(mList.size() - 1);
        }
    }

    /**
     * 显示分享框
     */
    public void showShareDialog()
    {
        if (mList == null)
        {
            Log.e(TAG, "showShareDialog --> mList is null");
            return;
        }
        // Builds a new sheet on every call from the list as it stands, so list changes made after
        // this call do not show until the next call.
        mShareSheetDialog = new ActionSheetDialog(mContext);
        mShareSheetDialog.setTitle("分享到");

        for (IShareWidget iShareWidget : mList)
        {
            // Each item carries the widget's position found with indexOf; the click listener keeps
            // that number, not the widget.
            mShareSheetDialog.addActionItem(mShareSheetDialog.new ActionItem(iShareWidget.getName(), iShareWidget.getIcon(), mList.indexOf(iShareWidget),
                    new OnSelectShareClickListener(mList.indexOf(iShareWidget))));
        }

        mShareSheetDialog.show();
    }
    
    /**
     * Holds only the list position; the widget is looked up again when the item is clicked.
     */
    private class OnSelectShareClickListener implements View.OnClickListener
    {
        private int index;
        
        @Override
        public void onClick(View view)
        {
            // Closes the sheet before sharing starts.
            shareDialogDismiss();
            startShare(index);
        }
        
        public OnSelectShareClickListener(int index)
        {
            this.index = index;
        }
    }
    
    private void startShare(int index)
    {
        if (mList == null)
        {
            Log.e(TAG, "startShare --> mList is null");
            return;
        }
        // Guards against a position that no longer exists, e.g. the list shrank through
        // setMoreWidgetVisibility(false) after the sheet was built; the user sees a failure toast.
        if (mList.size() <= index)
        {
            MessageUtils.showToast(mContext, "分享失败");
            Log.e(TAG, "startShare --> The size of mList must be greater than the index number");
            return;
        }
        // Content is read at click time, so the values held in the fields at that moment are sent,
        // including any filled from input params.
        mList.get(index).setParams(mContext, mTitle, mUrl, mDesc, mBitmap);
        mList.get(index).share();
    }

    public void shareDialogDismiss()
    {
        // Only a sheet that is still showing is dismissed, so calling this repeatedly or before
        // any sheet exists does nothing.
        if (mShareSheetDialog != null && mShareSheetDialog.isShowing())
        {
            mShareSheetDialog.dismiss();
        }
    }
}
