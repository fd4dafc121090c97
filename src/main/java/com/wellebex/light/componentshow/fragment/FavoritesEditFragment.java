/*
 * Provides the screen for editing a saved favorite: the user changes its link, title and group,
 * confirms, and the edited row is written to the local database before the screen closes. The
 * arguments supply the FavoritesItem being edited. onInitPage binds the views, onVisible fills
 * them and installs the listeners, and the confirm button validates the fields before starting an
 * async duplicate check. Every network and database result comes back through mHandler, keyed by a
 * Consts message code, so confirming runs as a chain of messages that ends in
 * editWithUploadFavorite. Editing the link or scanning a code starts fetches that fill the title
 * and put icon, description, author and version on mFavoritesItem, which editWithUploadFavorite
 * later copies into the row.
 */
package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.dialog.GroupPopupDialog;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.dialog.IGroupPopupCallback;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.DetectManager;
import com.wellebex.light.componentshow.manager.HttpManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.BitmapUtil;
import com.wellebex.light.componentshow.util.HttpUtil;
import com.wellebex.light.componentshow.util.ParserUtil;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;
import com.wellebex.scanninggmu.IScanningGMUCallback;
import com.wellebex.scanninggmu.ScanningGMUActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏修改页面
 */
public class FavoritesEditFragment extends GMUBaseFragment implements IGroupPopupCallback, IScanningGMUCallback,
        IFootDialogCallback {
    private static final String TAG = FavoritesEditFragment.class.getSimpleName();
    /**
     * Set true by scanResultCallback and never cleared in this class, so every later onVisible
     * keeps the scanned link instead of restoring the stored values.
     */
    private boolean isFromScanning = false;
    private TextView mGroupName;
    /**
     * Group chosen for the favorite; callbackOperate sets an empty string for the default group.
     * At save time it is compared with the favorite's original group id.
     */
    private String mGroupId;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the fragment and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Parses the page title from the fetched HTML and replaces the field only when the
                // title is non-empty, so a failed parse keeps what the user typed; the caret then
                // moves to the end of the text.
                case Consts.HTTP_GET_URL_TITLE:
                    String url = msg.getData().getString("key_web_url");
                    String html = msg.getData().getString("key_static_html");
                    String title = ParserUtil.getElementTitle(url, html);
                    if (!StringUtil.isNullOrEmpty(title)) {
                        mFavoritesTitle.setText(title);
                        mFavoritesTitle.setFocusable(true);
                        mFavoritesTitle.requestFocus();
                        Selection.setSelection((Spannable) mFavoritesTitle.getText(), mFavoritesTitle.getText().length());
                    }
                    break;
                case Consts.HTTP_GET_LIGHT_DATA_BY_URL:
                    Bundle bundle = msg.getData();
                    // Missing keys fall back to 0 or an empty string. Icon and description are
                    // overwritten even when empty, but author and version are set only when
                    // if_light is 1.
                    int ifLight = bundle.getInt("if_light", 0);
                    int releaseVersion = bundle.getInt("release_version", 0);
                    String icon = bundle.getString("icon", "");
                    String showName = bundle.getString("show_name", "");
                    String appDescribe = bundle.getString("app_describe", "");
                    String author = bundle.getString("author", "");
                    String appStatus = bundle.getString("app_status", "");
                    mFavoritesItem.setIcon(icon);
                    mFavoritesItem.setDesc(appDescribe);
                    if (ifLight == 1) {
                        mFavoritesItem.setAuthor(author);
                        // An app_status of "3" selects the release_version string; any other
                        // status, including an empty one, selects beta_version.
                        String version = !("3".equals(appStatus)) ? mContext.getString(R.string.beta_version) :
                                mContext.getString(R.string.release_version);
                        mFavoritesItem.setVersion(version);
                    }
                    // For links starting with this share prefix, title and author come from the
                    // link's own query parameters instead of show_name.
                    if (mLinkAddress.getText().toString().startsWith("https://share.example")) {
                        String param = ToolUtil.parseGroupParam(mLinkAddress.getText().toString());
                        // Takes the non-whitespace text after "groupName=", cuts it at the next
                        // "&" and decodes it twice. Example: "groupName=My%2520List&nickName=x"
                        // gives "My%20List" after the first decode and "My List" after the second.
                        // If no match is found, show_name stays the title; if the second decode
                        // throws, the once-decoded value stays.
                        Pattern patternGroup = Pattern.compile("groupName=\\S*");
                        Matcher matcherGroup = patternGroup.matcher(param);
                        String resultGroupName = showName;
                        try {
                            if (matcherGroup.find()) {
                                resultGroupName = URLDecoder.decode(matcherGroup.group().replace("groupName=", "").split("&")[0], "UTF-8");
                                resultGroupName = URLDecoder.decode(resultGroupName, "UTF-8");
                            }
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            LogUtils.e(TAG, "KEY_GROUP_SHARE_URL --> " + Log.getStackTraceString(e));
                        }
                        mFavoritesTitle.setText(resultGroupName);
                        mFavoritesTitle.setFocusable(true);
                        mFavoritesTitle.requestFocus();
                        Selection.setSelection((Spannable) mFavoritesTitle.getText(), mFavoritesTitle.getText().length());
                        // The author is extracted the same way, but setAuthor sits inside the try.
                        // If decoding throws, the author set earlier for light apps is kept
                        // instead of the fallback.
                        String resultGroupAuthor = author;
                        Pattern patternAuthor = Pattern.compile("nickName=\\S*");
                        Matcher matcherAuthor = patternAuthor.matcher(param);
                        try {
                            if (matcherAuthor.find()) {
                                resultGroupAuthor = URLDecoder.decode(matcherAuthor.group().replace("nickName=", "").split("&")[0], "UTF-8");
                                resultGroupAuthor = URLDecoder.decode(resultGroupAuthor, "UTF-8");
                            }
                            mFavoritesItem.setAuthor(resultGroupAuthor);
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            LogUtils.e(TAG, "KEY_GROUP_SHARE_URL --> " + Log.getStackTraceString(e));
                        }
                    } else {
                        // The blank check uses the trimmed name, but the untrimmed name is what
                        // gets written into the field.
                        if (!StringUtil.isNullOrEmpty(showName.trim())) {
                            mFavoritesTitle.setText(showName);
                            mFavoritesTitle.setFocusable(true);
                            mFavoritesTitle.requestFocus();
                            Selection.setSelection((Spannable) mFavoritesTitle.getText(), mFavoritesTitle.getText().length());
                        }
                    }
                    // Requests the icon for every light-data result, even when icon is empty; the
                    // image comes back as HTTP_GET_FAVORITE_ICON.
                    HttpManager.getInstance().getHttpImage(icon, mHandler, Consts.HTTP_GET_FAVORITE_ICON);
                    break;
                case Consts.HTTP_GET_FAVORITE_ICON:
                    String cacheUrl = msg.getData().getString("icon_url");
                    Bitmap cacheBitmap = msg.getData().getParcelable("icon_bitmap");
                    // Caches the downloaded icon as a Base64 string in shared preferences, keyed
                    // by the icon URL.
                    SharedPrefUtil.putString(mContext, cacheUrl, BitmapUtil.bitmapToBase64(cacheBitmap));
                    break;
                case Consts.HTTP_GET_STATIC_HTML:
                    String staticHtml = msg.getData().getString("key_static_html");
                    // Collects image URLs from the page HTML and asks HttpManager to check which
                    // are valid; the answer arrives as HTTP_GET_VALID_IMAGE.
                    List<String> imgUrl = HttpUtil.getImageUrl(staticHtml);
                    List<String> imgUrlList = HttpUtil.getImageSrc(imgUrl);
                    HttpManager.getInstance().getHttpValidImageUrl(imgUrlList, mHandler, Consts.HTTP_GET_VALID_IMAGE);
                    break;
                case Consts.HTTP_GET_VALID_IMAGE:
                    List<String> UrlList = (List<String>) msg.obj;
                    // The first valid image becomes the icon. Whether or not any image was valid,
                    // the edit is saved next.
                    if (null != UrlList && UrlList.size() > 0) {
                        mFavoritesItem.setIcon(UrlList.get(0));
                        mFavoritesItem.setUpdateTime(System.currentTimeMillis());
                    }
                    editWithUploadFavorite();
                    break;
                case Consts.DB_QUERY_FAVORITE_EXIST:
                    // A true result means the favorite already exists: a warning is shown and the
                    // return also skips super.handleMessage. If the link is unchanged the edit is
                    // saved at once; otherwise the new page is fetched first.
                    if ((Boolean) msg.obj) {
                        showWarningDialog(mContext.getString(R.string.fav_exist), false, "FavoriteExistHint");
                        return;
                    }
                    if (mFavoritesItem.getUrl().equals(mLinkAddress.getText().toString())) {
                        editWithUploadFavorite();
                    } else {
                        HttpManager.getInstance().fetchStaticHtml(mLinkAddress.getText().toString(), mHandler);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The favorite being edited, read from the arguments. The handler changes its icon,
     * description, author and version, while its stored url and group id serve as the baseline for
     * deciding what changed.
     */
    private FavoritesItem mFavoritesItem;
    private Context mContext = PinkeApplication.getInstance().getApplicationContext();
    private ImageView mQrCode;
    private TextView mLinkAddress;
    private TextView mFavoritesTitle;
    private GroupPopupDialog mGroupPopupDialog;
    /**
     * One dialog instance is reused for every warning; showWarningDialog replaces its arguments
     * before each show.
     */
    private ConfirmDialogFragment mConfirmDialog;

    /**
     * 打开收藏修改页面
     *
     * @param context
     * @param inputParams     输入参数
     * @param openGMUBundle   开启GMU传入的参数
     * @return                true/false
     */
    public static boolean openGMU(Context context, JSONObject inputParams, Bundle openGMUBundle) {
        // Returns false only when inputParams is null. A missing or zero containerId opens
        // FragmentWrapperActivity, which is told this class by name and receives the params as a
        // string; otherwise this fragment replaces the given container. context must be an
        // Activity because of the casts, and openGMUBundle must carry key_favorite_clicked because
        // onInitPage reads it.
        boolean result = false;
        if (null == inputParams) {
            return result;
        }
        int containerId = inputParams.optInt("containerId");
        if (containerId == 0) {
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            intent.setClass(activity, FragmentWrapperActivity.class);
            openGMUBundle.putString("bundle_key_fragment_class", FavoritesEditFragment.class.getName());
            if (inputParams != null) {
                openGMUBundle.putSerializable("bundle_key_gmu_input_params", inputParams.toString());
            }
            intent.putExtras(openGMUBundle);
            activity.startActivity(intent);
            result = true;
        } else {
            Activity parentActivity = (Activity) context;
            FragmentManager fragmentManager = parentActivity.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            FavoritesEditFragment fragment = new FavoritesEditFragment();
            fragment.setArguments(openGMUBundle);
            transaction.replace(containerId, fragment);
            transaction.attach(fragment);
            transaction.commit();
            result = true;
        }
        return result;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent view.
        return View.inflate(inflater.getContext(), R.layout.fragment_favorites_edit_layout, null);
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        // Must run before onVisible, since setDefaultValues, the confirm button and the handler
        // all read mFavoritesItem.
        mFavoritesItem = getArguments().getParcelable("key_favorite_clicked");
        mConfirmDialog = new ConfirmDialogFragment();
        mGroupPopupDialog = new GroupPopupDialog(getActivity());
        mContext = PinkeApplication.getInstance().getApplicationContext();
        mQrCode = (ImageView) findViewById(R.id.scan_qr_code_iv);
        mGroupName = (TextView) findViewById(R.id.add_group_et);
        mLinkAddress = (TextView) findViewById(R.id.link_address_et);
        mFavoritesTitle = (TextView) findViewById(R.id.add_title_et);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        setDefaultHeadBar();
        // Filling the fields before the text watcher is added means the initial setText on the
        // first visit does not start a fetch.
        if (!isFromScanning) {
            setDefaultValues();
        }
        setFetchTitleListener();
        setSelectGroupListener();
        setScanQrCodeListener();
        // Asks DetectManager to check the clipboard for a changed URL and registers this fragment
        // as its callback.
        DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
        DetectManager.getInstance().setCallback(this);
    }

    @Override
    public void onRight1ButtonClicked(View v) {
        // Checks run in this order: empty link, malformed link, empty title. The first failure
        // shows a warning under its own tag and focuses that field. Only when all pass does the
        // existence query start; an unchanged link also passes mGroupId as a third argument.
        if (TextUtils.isEmpty(mLinkAddress.getText())) {
            showWarningDialog(mContext.getString(R.string.input_url), false, "InputUrlHint");
            mLinkAddress.setFocusable(true);
            mLinkAddress.requestFocus();
        } else if (!TextUtils.isEmpty(mLinkAddress.getText()) && !HttpUtil.isUrl(mLinkAddress.getText().toString())) {
            showWarningDialog(mContext.getString(R.string.link_tips), false, "UrlFormatHint");
            mLinkAddress.setFocusable(true);
            mLinkAddress.requestFocus();
            Selection.setSelection((Spannable) mLinkAddress.getText(), mLinkAddress.getText().length());
        } else if (TextUtils.isEmpty(mFavoritesTitle.getText())) {
            showWarningDialog(mContext.getString(R.string.input_title), false, "InputTitleHint");
            mFavoritesTitle.setFocusable(true);
            mFavoritesTitle.requestFocus();
            Selection.setSelection((Spannable) mFavoritesTitle.getText(), mFavoritesTitle.getText().length());
        } else if (mFavoritesItem.getUrl().equals(mLinkAddress.getText().toString())) {
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_FAVORITE_EXIST).
                    execute(mLinkAddress.getText().toString(), mFavoritesTitle.getText().toString(), mGroupId);
        } else {
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_FAVORITE_EXIST).
                    execute(mLinkAddress.getText().toString(), mFavoritesTitle.getText().toString());
        }
    }

    @Override
    public void callbackOperate(Object obj) {
        // A null item from the group popup resets to the default group, an empty id with the
        // default name.
        GroupItem groupItem = (GroupItem) obj;
        if (null != groupItem) {
            mGroupId = groupItem.getGroupId();
            mGroupName.setText(groupItem.getName());
        } else {
            mGroupId = "";
            mGroupName.setText(R.string.defaults);
        }
    }

    @Override
    public void scanResultCallback(String scanResult) {
        // The flag is set before the link text, so returning to this screen does not overwrite the
        // scanned link. The title fetch uses the raw scan result.
        isFromScanning = true;
        mLinkAddress.setText(scanResult);
        HttpManager.getInstance().fetchTitle(scanResult, mHandler);
    }

    @Override
    public void footCallbackOperate(Bundle bundle) {
        // Opens the favorite-add page with the bundle supplied by the caller and no input params.
        GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_add", null, bundle);
    }

    private void setDefaultValues() {
        mLinkAddress.setText(mFavoritesItem.getUrl());
        mFavoritesTitle.setText(mFavoritesItem.getTitle());
        mGroupId = mFavoritesItem.getGroupId();
        if (TextUtils.isEmpty(mGroupId)) {
            mGroupName.setText(getString(R.string.defaults));
        } else {
            // sqlEscapeString wraps the id in single quotes and doubles any quote inside it; for
            // example ab'c becomes 'ab''c'. The group lookup runs synchronously on the calling
            // thread.
            String where = "group_id" + "=" + DatabaseUtils.sqlEscapeString(mGroupId);
            GroupItem groupItem = DBManager.getInstance().queryGroup(where);
            // Falls back to the default name when the group row is missing or its name is empty.
            if (groupItem != null && !TextUtils.isEmpty(groupItem.getName())) {
                mGroupName.setText(groupItem.getName());
            } else {
                mGroupName.setText(getString(R.string.defaults));
            }
        }
    }

    private void setDefaultHeadBar() {
        // The title is the edit string followed directly by the collect string, with nothing
        // between them.
        getHeader().setTitle(mContext.getString(R.string.edit).concat(mContext.getString(R.string.collect)));
        getHeader().getRightBtn1().setText(mContext.getString(R.string.confirm));
        getHeader().getRightBtn1().setVisibility(View.VISIBLE);
        getHeader().getRightBtn2().setVisibility(View.GONE);
    }

    private void setSelectGroupListener() {
        // Any touch event opens the popup, and returning true consumes it so the field does not
        // take focus. Repeated events from one gesture are absorbed by the isShowing check.
        mGroupName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectGroupPopupWindow();
                return true;
            }
        });
    }

    private void setFetchTitleListener() {
        mLinkAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Links recognised as light URLs fetch full app data; any other text fetches only
                // the page title.
                String url = mLinkAddress.getText().toString().trim();
                if (HttpUtil.isLightUrl(url)) {
                    HttpManager.getInstance().fetchLightData(url, mHandler);
                } else {
                    HttpManager.getInstance().fetchTitle(url, mHandler);
                }
            }
        });
    }

    private void selectGroupPopupWindow() {
        if (!mGroupPopupDialog.isShowing()) {
            mGroupPopupDialog.setCallback(this);
            mGroupPopupDialog.setConfirmBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click dismisses the popup, but only the confirm button creates a
                    // group. The new GroupItem uses the typed name, a description formatted with a
                    // count of 0 and the operate value "finish", and it is added only to the
                    // dialog's adapter here. The chosen group reaches this fragment later through
                    // callbackOperate.
                    mGroupPopupDialog.dismissPopupDialog();
                    switch (v.getId()) {
                        case R.id.popup_confirm_btn:
                            String groupName = mGroupPopupDialog.getInputGroupText();
                            GroupItem groupItem = new GroupItem();
                            groupItem.setName(groupName);
                            groupItem.setDesc(String.format(mContext.getString(R.string.collects), 0));
                            groupItem.setUpdateTime(System.currentTimeMillis());
                            groupItem.setOperate("finish");
                            mGroupPopupDialog.getAdapter().addGroupData(groupItem);
                            mGroupPopupDialog.clearInputGroupText();
                            break;
                    }
                }
            });
            mGroupPopupDialog.showGroupList();
        }
    }

    private void setScanQrCodeListener() {
        mQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (v.getId() == R.id.scan_qr_code_iv) {
                        // The static callback is set before the scanning page opens so that its
                        // result reaches scanResultCallback. The params
                        // {"navigationbar":{"show":"false"}} hide that page's navigation bar.
                        ScanningGMUActivity.setScanningResultCallback(FavoritesEditFragment.this);
                        JSONObject inputParams = new JSONObject();
                        JSONObject navBar = new JSONObject();
                        navBar.put("show", "false");
                        inputParams.put("navigationbar", navBar);
                        GmuManager.getInstance().openGmu(getActivity(), "gmu://scanning", inputParams, null);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "setScanQrCodeListener: " + Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * 本地缓存修改过的内容，并上传网络
     */
    private void editWithUploadFavorite() {
        // Identity, dates, pin flags and unique numbers come from mFavoritesItem, while url, title
        // and group name come from what is on screen. The same timestamp is written to the row and
        // to the item.
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", mFavoritesItem.getId());
        contentValues.put("favorites_id", mFavoritesItem.getFavoriteId());
        contentValues.put("favorites_url", mLinkAddress.getText().toString());
        contentValues.put("favorites_icon", mFavoritesItem.getIcon());
        contentValues.put("favorites_title", mFavoritesTitle.getText().toString());
        contentValues.put("favorites_desc", mFavoritesItem.getDesc());
        contentValues.put("favorites_group_id", mGroupId);
        contentValues.put("favorites_group_name", mGroupName.getText().toString());
        contentValues.put("favorites_version", mFavoritesItem.getVersion());
        contentValues.put("favorites_date", mFavoritesItem.getDate());
        contentValues.put("favorites_is_top",mFavoritesItem.getIsTop());
        contentValues.put("favorites_is_all_top",mFavoritesItem.getIsAllTop());
        contentValues.put("favorites_unique_number", mFavoritesItem.getUniqueNumber());
        contentValues.put("favorites_all_unique_number", mFavoritesItem.getAllUniqueNumber());
        long updateTime = System.currentTimeMillis();
        contentValues.put("favorites_update_time", updateTime);
        mFavoritesItem.setUpdateTime(updateTime);
        contentValues.put("favorites_author",mFavoritesItem.getAuthor());
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_FAVORITE_CONTENT_VALUES).execute(contentValues);
        // When the group changed, the descriptions of both the new and the old group are
        // refreshed, skipping empty ids, and a runtime flag asks for the group list to be
        // reloaded. Example: moving from "g1" to the default "" refreshes only g1. A null mGroupId
        // skips this block.
        if (mGroupId != null && !mGroupId.equals(mFavoritesItem.getGroupId())) {
            if (!TextUtils.isEmpty(mGroupId)) {
                DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_DESC).execute(mGroupId);
            }
            if (!TextUtils.isEmpty(mFavoritesItem.getGroupId())) {
                DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_DESC).execute(mFavoritesItem.getGroupId());
            }
            AppConfig.setRuntimeConfig("group_need_update", "true");
        }

        // Closes the screen right after queuing the async tasks, without waiting for them to
        // finish.
        closeGmu();
    }

    private void showWarningDialog(String desc, boolean btnVisible, String tag) {
        // getDialog is null before the first show. The check stops a second warning from stacking
        // on one already visible.
        if (mConfirmDialog.getDialog() == null || !mConfirmDialog.getDialog().isShowing()) {
            Bundle bundle = new Bundle();
            bundle.putString(ConfirmDialogFragment.KEY_DESC, desc);
            bundle.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, btnVisible);
            mConfirmDialog.setArguments(bundle);
            mConfirmDialog.show(getActivity().getFragmentManager(), tag);
        }
    }
}
