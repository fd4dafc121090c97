/*
 * Lets the user save a link as a favorite. It gathers a URL (typed, scanned from a QR code, or
 * passed in a Bundle), a title, an optional group and a public or private share flag, then writes
 * the record to the local database. When the URL field loses focus, it fetches either light-app
 * data or the page title, and the replies arrive on mHandler, which fills the form. Saving runs as
 * a chain through mHandler: an existence query, then a direct insert or a static-HTML fetch and
 * image check to choose an icon, then the insert, then a group description update, then closing
 * the page. mFavoritesItem is the shared record that fetch replies and the share switch fill and
 * that the insert reads.
 */
package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.wellebex.light.componentshow.view.SwitchView;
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
 * Implements three callbacks: group choice from the popup, QR scan results, and foot-dialog
 * bundles. Each one writes into the same form fields.
 */
public class FavoritesAddFragment extends GMUBaseFragment implements IGroupPopupCallback, IScanningGMUCallback,IFootDialogCallback {

    private static final String TAG = FavoritesAddFragment.class.getSimpleName();

    private static boolean isMenuFragment = false;

    private ImageView mQrCode;

    private TextView mGroupName;

    private TextView mLinkAddress;

    private TextView mFavoritesTitle;

    private TextView mAddBtn;

    private TextView mShareText;

    private String mGroupId;

    private GroupPopupDialog mGroupPopupDialog;

    private ViewFlipper mViewFlipper;

    private ConfirmDialogFragment mConfirmDialog;

    /**
     * Holds the values not kept in a view: icon, description, author, version and share type. It
     * is created in onInitPage, so callbacks and handler messages that touch it must arrive after
     * that.
     */
    private FavoritesItem mFavoritesItem;

    private SwitchView switchBtn;

    /**
     * Set when the add button starts a save. It is cleared on each validation failure and on a
     * duplicate result, so a second tap cannot start a new chain while one is running.
     */
    private Boolean isPressed = false;

    /**
     * Application context taken when the fragment object is constructed. It is used for strings
     * and shared preferences.
     */
    private Context mContext = PinkeApplication.getInstance().getApplicationContext();

    /**
     * Opens this fragment inside FragmentWrapperActivity by putting the class name and the input
     * params (as a JSON string) into options, which become the intent extras. Returns false
     * without starting anything when inputParams is null. The context is cast to Activity and
     * options is written to without a check.
     */
    public static boolean openGMU(Context context, JSONObject inputParams, Bundle options){
        if (inputParams == null) {
            return false;
        } else {
            inputParams.optInt("containerId");
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            intent.setClass(activity, FragmentWrapperActivity.class);
            options.putString("bundle_key_fragment_class", FavoritesAddFragment.class.getName());
            if (inputParams != null) {
                options.putSerializable("bundle_key_gmu_input_params", inputParams.toString());
            }
            intent.putExtras(options);
            activity.startActivity(intent);
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in animation for the entering screen; onPause sets the matching exit animation.
        getActivity().overridePendingTransition(R.anim.in_from_down, 0);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(inflater.getContext(), R.layout.fragment_favorites_add_viewflipper_layout, null);
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        mFavoritesItem = new FavoritesItem();
        // Share type starts as public to match the switch, which is opened just below. The switch
        // listener keeps the two in step afterwards.
        mFavoritesItem.setShareType("public");
        mConfirmDialog = new ConfirmDialogFragment();
        mGroupPopupDialog = new GroupPopupDialog(getActivity());
        mViewFlipper = (ViewFlipper) findViewById(R.id.favorites_add_viewflipper);
        mQrCode = (ImageView) findViewById(R.id.scan_qr_code_iv);
        mGroupName = (TextView) findViewById(R.id.add_group_et);
        mLinkAddress = (TextView) findViewById(R.id.link_address_et);
        mFavoritesTitle = (TextView) findViewById(R.id.add_title_et);
        mAddBtn = (TextView) findViewById(R.id.add_btn);
        mShareText = (TextView) findViewById(R.id.share_text);
        switchBtn = (SwitchView) findViewById(R.id.switch_btn);
        switchBtn.setOpened(true);
        switchBtn.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                switchBtn.setOpened(true);
                mShareText.setText("分享到群英汇");
                mFavoritesItem.setShareType("public");
            }

            @Override
            public void toggleToOff(View view) {
                switchBtn.setOpened(false);
                mShareText.setText("私密收藏");
                mFavoritesItem.setShareType("private");
            }
        });
        setScanQrCodeListener();
        setFetchTitleListener();
        setSelectGroupListener();
        setAddFavListener();
        // Arguments use the same keys as the foot-dialog bundle, so a caller can prefill the form
        // when opening it.
        if (getArguments() != null) {
            setAutoCollectData(getArguments());
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        getHeader().setTitle(mContext.getString(R.string.collect));
        getHeader().getBackBtn().setText("");
        getHeader().getBackBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_icon, 0);
        getHeader().getBackBtn().setContentDescription(mContext.getString(R.string.back));
        getHeader().getBackBtn().setBackgroundDrawable(null);
        getHeader().getRightBtn1().setVisibility(View.GONE);
        // Each time the page becomes visible, the clipboard is checked for a URL and this fragment
        // is registered as DetectManager's callback.
        DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
        DetectManager.getInstance().setCallback(this);
        getHeader().getRightBtn2().setVisibility(View.GONE);
    }

    /**
     * Validates the form in order: URL present, URL well formed, title not blank. The first
     * failure shows a warning, focuses the field and clears isPressed. Only when all checks pass
     * does it start the asynchronous existence query, whose answer comes to mHandler.
     */
    @Override
    public void onRight1ButtonClicked(View v) {
        if (TextUtils.isEmpty(mLinkAddress.getText())) {
            showWarningDialog(mContext.getString(R.string.input_url), false, "InputUrlHint");
            mLinkAddress.setFocusable(true);
            mLinkAddress.requestFocus();
            isPressed = false;
        } else if (!TextUtils.isEmpty(mLinkAddress.getText()) && !HttpUtil.isUrl(mLinkAddress.getText().toString())) {
            showWarningDialog(mContext.getString(R.string.link_tips), false, "UrlFormatHint");
            mLinkAddress.setFocusable(true);
            mLinkAddress.requestFocus();
            // Moves the cursor to the end of the URL; the cast assumes the view holds editable
            // text.
            Selection.setSelection((Spannable) mLinkAddress.getText(), mLinkAddress.getText().length());
            isPressed = false;
        } else if (TextUtils.isEmpty(mFavoritesTitle.getText().toString().replaceAll(" ", ""))) {
            showWarningDialog(mContext.getString(R.string.input_title), false, "InputTitleHint");
            mFavoritesTitle.setText("");
            mFavoritesTitle.setFocusable(true);
            mFavoritesTitle.requestFocus();
            Selection.setSelection((Spannable) mFavoritesTitle.getText(), mFavoritesTitle.getText().length());
            isPressed = false;
        } else {
            // Check whether this favorite already exists; the result comes back as DB_QUERY_FAVORITE_EXIST
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_FAVORITE_EXIST)
                    .execute(mLinkAddress.getText().toString(), mFavoritesTitle.getText().toString());
        }
    }

    private void closeWarningDialog() {
        if (mConfirmDialog != null) {
            mConfirmDialog.close();
        }
    }

    @Override
    public void callbackOperate(Object object) {
        GroupItem group = (GroupItem) object;
        if (group != null) {
            mGroupId = group.getGroupId();
            mGroupName.setText(group.getName());
        } else {
            mGroupId = "";
            mGroupName.setText(R.string.defaults);
        }
    }

    private void setSelectGroupListener() {
        mGroupName.setOnTouchListener(new View.OnTouchListener() {
            // Every touch event on the group field opens the popup, and returning true consumes
            // it, so the field does not handle the touch itself.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectGroupPopupWindow();
                return true;
            }
        });
    }

    private void setScanQrCodeListener() {
        mQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.scan_qr_code_iv:
                        try {
                            // Registers this fragment as the static scan-result receiver before
                            // opening the scanning module with its navigation bar hidden. The
                            // scanned text comes back in scanResultCallback.
                            ScanningGMUActivity.setScanningResultCallback(FavoritesAddFragment.this);
                            JSONObject inputParams = new JSONObject();
                            JSONObject navigationbar = new JSONObject();
                            navigationbar.put("show", "false");
                            inputParams.put("navigationbar", navigationbar);
                            GmuManager.getInstance().openGmu(getActivity(), "gmu://scanning", inputParams, null);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "setScanQrCodeListener: " + Log.getStackTraceString(e));
                        }
                        break;
                }
            }
        });
    }

    private void setFetchTitleListener() {
        mLinkAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // On losing focus, the trimmed URL decides the fetch. A light-app URL asks for app
                // data (reply HTTP_GET_LIGHT_DATA_BY_URL); any other text asks for the page title
                // (reply HTTP_GET_URL_TITLE). Gaining focus does nothing.
                String urlStr = mLinkAddress.getText().toString().trim();
                if (!isFocus && HttpUtil.isLightUrl(urlStr)) {
                    HttpManager.getInstance().fetchLightData(urlStr, mHandler);
                } else if (!isFocus && !HttpUtil.isLightUrl(urlStr)) {
                    HttpManager.getInstance().fetchTitle(urlStr, mHandler);
                }
            }
        });
    }

    private void setAddFavListener() {
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one save can start; failure paths in onRight1ButtonClicked and
                // DB_QUERY_FAVORITE_EXIST reset the flag.
                if(!isPressed) {
                    isPressed = true;
                    onRight1ButtonClicked(view);
                }
            }
        });
    }

    @Override
    public void scanResultCallback(String data) {
        mLinkAddress.setText(data);
        // A scanned result always goes to the title fetch, because it does not pass through the
        // light-URL check in the focus listener.
        HttpManager.getInstance().fetchTitle(data, mHandler);
    }

    @Override
    public void footCallbackOperate(Bundle bundle) {
        setAutoCollectData(bundle);
    }

    /**
     * Prefills the form from a Bundle with the same keys as the light-app reply. Missing keys
     * default to empty strings or 0, and a blank url leaves the URL field as it was.
     */
    private void setAutoCollectData(Bundle bundle) {
        String autoFavUrl = bundle.getString("url", "");
        if (!StringUtil.isNullOrEmpty(autoFavUrl.trim())) {
            mLinkAddress.setText(autoFavUrl);
        }
        String autoFavTitle = bundle.getString("show_name", "");
        mFavoritesItem.setIcon(bundle.getString("icon", ""));
        mFavoritesItem.setDesc(bundle.getString("app_describe", ""));
        // Author and version are set only when if_light is 1. An app_status of "3" maps to the
        // release label; any other value, including a missing one, maps to the beta label.
        if (bundle.getInt("if_light", 0) == 1) {
            mFavoritesItem.setAuthor(bundle.getString("author", ""));
            String version = "3".equals(bundle.getString("app_status", ""))
                    ? mContext.getString(R.string.release_version) : mContext.getString(R.string.beta_version);
            mFavoritesItem.setVersion(version);
        }
        // For group-share links, the icon, title and author are taken from the link's own
        // parameters. The test reads the field text, which is the bundle URL only when that URL
        // was non-blank.
        if (mLinkAddress.getText().toString().startsWith("https://share-host.example")) {
            mFavoritesItem.setIcon("pinkeshare_source_icon");
            String param = ToolUtil.parseGroupParam(mLinkAddress.getText().toString());
            // \S* runs to the next whitespace, so the match can include later parameters; the
            // split on & keeps the part before the first ampersand. Example: groupName=a%2520b&x=1
            // gives a%2520b, then a%20b after one decode, then "a b" after the second.
            Pattern pattern = Pattern.compile("groupName=\\S*");
            Matcher matcher = pattern.matcher(param);
            try {
                if (matcher.find()) {
                    // Shared group parameters are URL-encoded twice
                    autoFavTitle = matcher.group();
                    autoFavTitle = autoFavTitle.replace("groupName=", "").split("&")[0];
                    autoFavTitle = URLDecoder.decode(autoFavTitle, "UTF-8");
                    autoFavTitle = URLDecoder.decode(autoFavTitle, "UTF-8");
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                LogUtils.e(TAG, "setAutoCollectData --> " + Log.getStackTraceString(e));
            }
            mFavoritesTitle.setText(autoFavTitle);
            mFavoritesTitle.setFocusable(true);
            mFavoritesTitle.requestFocus();
            Selection.setSelection((Spannable) mFavoritesTitle.getText(), mFavoritesTitle.getText().length());
            String autoFavAuthor;
            // The bundle's author is the fallback when the link has no nickName parameter.
            autoFavAuthor = bundle.getString("author", "");
            pattern = Pattern.compile("nickName=\\S*");
            matcher = pattern.matcher(param);
            try {
                if (matcher.find()) {
                    autoFavAuthor = matcher.group();
                    autoFavAuthor = autoFavAuthor.replace("nickName=", "");
                    autoFavAuthor = URLDecoder.decode(autoFavAuthor, "UTF-8");
                    autoFavAuthor = URLDecoder.decode(autoFavAuthor, "UTF-8");
                    // Here the split on & comes after both decodes, so an ampersand produced by
                    // decoding also cuts the name. Example: nickName=a%2526b decodes to a&b and is
                    // stored as "a".
                    autoFavAuthor = autoFavAuthor.split("&")[0];
                }
                mFavoritesItem.setAuthor(autoFavAuthor);
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "KEY_GROUP_SHARE_URL --> " + Log.getStackTraceString(e));
            }
        } else if (!StringUtil.isNullOrEmpty(autoFavTitle.trim())) {
            mFavoritesTitle.setText(autoFavTitle);
        }
    }

    private void selectGroupPopupWindow() {
        // Opens the group list only when it is not already showing. The callback and confirm
        // listener are attached again each time it opens.
        if (!mGroupPopupDialog.isShowing()) {
            mGroupPopupDialog.setCallback(this);
            mGroupPopupDialog.setConfirmBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is dismissed first. For the confirm button, a new group named from
                    // the input box is added to the popup's adapter, and the input is then
                    // cleared.
                    mGroupPopupDialog.dismissPopupDialog();
                    switch (view.getId()) {
                        case R.id.popup_confirm_btn:
                            String groupName = mGroupPopupDialog.getInputGroupText();
                            GroupItem item = new GroupItem();
                            item.setName(groupName);
                            // The collects string is a format with one argument, filled with 0 for
                            // a group that starts empty.
                            item.setDesc(String.format(mContext.getString(R.string.collects), 0));
                            item.setUpdateTime(System.currentTimeMillis());
                            item.setOperate("finish");
                            mGroupPopupDialog.getAdapter().addGroupData(item);
                            mGroupPopupDialog.clearInputGroupText();
                            break;
                    }
                }
            });
            mGroupPopupDialog.showGroupList();
        }
    }

    /**
     * Builds the row from the views and mFavoritesItem and inserts it asynchronously; the insert's
     * completion message continues the chain in mHandler. One timestamp serves as date, both
     * unique numbers, update time and share time, so all five are equal for a new row.
     */
    private void addWithUploadFavorite() {

        long updateTime = System.currentTimeMillis();
        String groupName = mGroupName.getText().toString().trim();
        // An empty group field falls back to the default group's display name, while the stored
        // group id can still be empty or null.
        if (StringUtil.isNullOrEmpty(groupName)) {
            groupName = mContext.getString(R.string.defaults);
        }
        String iconName = mFavoritesItem.getIcon();
        // With no icon from fetched data or the image search, an icon name is derived from the
        // URL.
        if (TextUtils.isEmpty(iconName)) {
            iconName = HttpUtil.getIconNameByUrl(mContext, mLinkAddress.getText().toString());
        }
        ContentValues values = new ContentValues();
        values.put("favorites_url", mLinkAddress.getText().toString());
        values.put("favorites_icon", iconName);
        values.put("favorites_title", mFavoritesTitle.getText().toString());
        values.put("favorites_desc", mFavoritesItem.getDesc());
        values.put("favorites_group_id", mGroupId);
        values.put("favorites_group_name", groupName);
        values.put("favorites_version", mFavoritesItem.getVersion());
        values.put("favorites_date", updateTime);
        values.put("favorites_is_top", 0);
        values.put("favorites_is_all_top", 0);
        values.put("favorites_unique_number", updateTime);
        values.put("favorites_all_unique_number", updateTime);
        values.put("favorites_update_time", updateTime);
        values.put("favorites_author", mFavoritesItem.getAuthor());
        values.put("favorites_share_type", mFavoritesItem.getShareType());
        values.put("favorites_share_time", updateTime);
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_ADD_FAVORITE_CONTENT_VALUES).execute(values);
        // Stores the last group saved into, using the default name when no id was chosen, and sets
        // the group_need_update runtime config to "true".
        SharedPrefUtil.putString(mContext, "group_tag", TextUtils.isEmpty(mGroupId) ? getString(R.string.defaults) : mGroupId);
        AppConfig.setRuntimeConfig("group_need_update", "true");
    }

    private void showWarningDialog(String warningText, boolean isShowBtn, String tag) {
        // Reuses one ConfirmDialogFragment. Nothing is shown while its dialog is already visible,
        // so when warnings overlap the first message stays on screen.
        if (mConfirmDialog.getDialog() == null || !mConfirmDialog.getDialog().isShowing()) {
            Bundle args = new Bundle();
            args.putString(ConfirmDialogFragment.KEY_DESC, warningText);
            args.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, isShowBtn);
            mConfirmDialog.setArguments(args);
            mConfirmDialog.show(getActivity().getFragmentManager(), tag);
        }
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment.
     * msg.what selects the step, and codes not listed here go only to the base handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                // Cache a downloaded icon as Base64 under its URL
                case Consts.HTTP_GET_FAVORITE_ICON:
                    String iconUrl = data.getString("icon_url");
                    Bitmap iconBmp = data.getParcelable("icon_bitmap");
                    SharedPrefUtil.putString(mContext, iconUrl, BitmapUtil.bitmapToBase64(iconBmp));
                    break;
                // Title parsed from a web page
                case Consts.HTTP_GET_URL_TITLE:
                    // ParserUtil receives both the URL and the HTML. An empty or null result
                    // leaves the title as the user typed it.
                    String title = ParserUtil.getElementTitle(data.getString("key_web_url"), data.getString("key_static_html"));
                    if (!StringUtil.isNullOrEmpty(title)) {
                        mFavoritesTitle.setText(title);
                        mFavoritesTitle.setFocusable(true);
                        mFavoritesTitle.requestFocus();
                        Selection.setSelection((Spannable) mFavoritesTitle.getText(), mFavoritesTitle.getText().length());
                    }
                    break;
                // Data of a light app link
                case Consts.HTTP_GET_LIGHT_DATA_BY_URL:
                    // Follows the same field rules as setAutoCollectData. Icon and description are
                    // always replaced, even by empty strings; author and version change only when
                    // if_light is 1.
                    int ifLight = data.getInt("if_light", 0);
                    data.getInt("release_version", 0);
                    String icon = data.getString("icon", "");
                    String lightTitle = data.getString("show_name", "");
                    String desc = data.getString("app_describe", "");
                    String author = data.getString("author", "");
                    String buildVersion = data.getString("app_status", "");
                    mFavoritesItem.setIcon(icon);
                    mFavoritesItem.setDesc(desc);
                    if (ifLight == 1) {
                        mFavoritesItem.setAuthor(author);
                        String version = "3".equals(buildVersion)
                                ? mContext.getString(R.string.release_version) : mContext.getString(R.string.beta_version);
                        mFavoritesItem.setVersion(version);
                    }
                    if (mLinkAddress.getText().toString().startsWith("https://share-host.example")) {
                        mFavoritesItem.setIcon("pinkeshare_source_icon");
                        String param = ToolUtil.parseGroupParam(mLinkAddress.getText().toString());
                        Pattern pattern = Pattern.compile("groupName=\\S*");
                        Matcher matcher = pattern.matcher(param);
                        try {
                            if (matcher.find()) {
                                lightTitle = matcher.group();
                                lightTitle = lightTitle.replace("groupName=", "").split("&")[0];
                                lightTitle = URLDecoder.decode(lightTitle, "UTF-8");
                                lightTitle = URLDecoder.decode(lightTitle, "UTF-8");
                            }
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            LogUtils.e(TAG, "KEY_GROUP_SHARE_URL --> " + Log.getStackTraceString(e));
                        }
                        mFavoritesTitle.setText(lightTitle);
                        mFavoritesTitle.setFocusable(true);
                        mFavoritesTitle.requestFocus();
                        Selection.setSelection((Spannable) mFavoritesTitle.getText(), mFavoritesTitle.getText().length());
                        // lightTitle is reused to hold the author, starting from the reply's
                        // author as the fallback.
                        lightTitle = author;
                        pattern = Pattern.compile("nickName=\\S*");
                        matcher = pattern.matcher(param);
                        try {
                            if (matcher.find()) {
                                lightTitle = matcher.group();
                                // Unlike setAutoCollectData, the nickName value is split on &
                                // before decoding, the same as the title.
                                lightTitle = lightTitle.replace("nickName=", "").split("&")[0];
                                lightTitle = URLDecoder.decode(lightTitle, "UTF-8");
                                lightTitle = URLDecoder.decode(lightTitle, "UTF-8");
                            }
                            mFavoritesItem.setAuthor(lightTitle);
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            LogUtils.e(TAG, "KEY_GROUP_SHARE_URL --> " + Log.getStackTraceString(e));
                        }
                    } else if (!StringUtil.isNullOrEmpty(lightTitle.trim())) {
                        mFavoritesTitle.setText(lightTitle);
                        mFavoritesTitle.setFocusable(true);
                        mFavoritesTitle.requestFocus();
                        Selection.setSelection((Spannable) mFavoritesTitle.getText(), mFavoritesTitle.getText().length());
                    }
                    break;
                // Static HTML fetched; look for a usable image as icon
                case Consts.HTTP_GET_STATIC_HTML:
                    // Image tags in the page give candidate src URLs. The validity check replies
                    // with HTTP_GET_VALID_IMAGE and a list in msg.obj.
                    List<String> imageTags = HttpUtil.getImageUrl(data.getString("key_static_html"));
                    HttpManager.getInstance().getHttpValidImageUrl(HttpUtil.getImageSrc(imageTags), mHandler, Consts.HTTP_GET_VALID_IMAGE);
                    break;
                case Consts.HTTP_GET_VALID_IMAGE:
                    List<String> imageUrl = (List<String>) msg.obj;
                    // The first valid image becomes the icon. With none, the save still goes
                    // ahead, and addWithUploadFavorite derives an icon name from the URL.
                    if (imageUrl != null && imageUrl.size() > 0) {
                        mFavoritesItem.setIcon(imageUrl.get(0));
                        mFavoritesItem.setUpdateTime(System.currentTimeMillis());
                    }
                    addWithUploadFavorite();
                    break;
                // Favorite inserted
                case Consts.DB_ADD_FAVORITE_CONTENT_VALUES:
                    // After the insert, the chosen group's description is updated. mGroupId is
                    // null here when no group was ever picked, and empty after choosing none.
                    DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_DESC).execute(mGroupId);
                    break;
                case Consts.DB_UPDATE_GROUP_DESC:
                    // Last step of the save chain: close the saving dialog and leave the page.
                    closeWarningDialog();
                    onBackButtonClicked(null);
                    break;
                // Result of the existence check
                case Consts.DB_QUERY_FAVORITE_EXIST:
                    // msg.obj is unboxed, so the query must post a non-null Boolean. A duplicate
                    // ends the chain and re-enables the add button.
                    if ((Boolean) msg.obj) {
                        showWarningDialog(mContext.getString(R.string.fav_exist), false, "FavoriteExistHint");
                        isPressed = false;
                    } else {
                        showWarningDialog("正在保存...", false, "SaveWarningHint");
                        // An icon that is already a URL skips the page fetch. Otherwise the static
                        // HTML is fetched, and its reply leads through the image search to the
                        // insert.
                        if (HttpUtil.isUrl(mFavoritesItem.getIcon())) {
                            addWithUploadFavorite();
                        } else {
                            HttpManager.getInstance().fetchStaticHtml(mLinkAddress.getText().toString(), mHandler);
                        }
                    }
                    break;
            }
            // The base handler runs after every case.
            super.handleMessage(msg);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Exit animation that pairs with the one set in onCreate.
        getActivity().overridePendingTransition(0, R.anim.out_to_up);
    }
}
