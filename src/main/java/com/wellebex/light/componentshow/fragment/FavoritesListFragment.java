/*
 * Shows the favorites of the group named by the "group_tag" preference, in a normal mode where
 * tapping a row opens its page and an edit mode where rows can be dragged and multi-selected for
 * deletion. Each time the fragment becomes visible, showFavoritesListView picks a query from the
 * tag and runs a DBAsyncTask. The task posts its result to mHandler, and
 * showFavoritesByCorrespondingGroup then replaces the item list and builds a new adapter. The
 * isFavListShow flag keeps the header buttons, the adapter's edit mode and drag enablement in
 * step. Sharing a group requires a stored group, a login, at least one favorite and a user id;
 * without a user id, a server timestamp is requested and the handler retries sharing.
 */
package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.HttpPostManager;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.adapter.FavoritesListAdapter;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.dialog.IConfirmDialogCallback;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.DetectManager;
import com.wellebex.light.componentshow.manager.HttpManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;
import com.wellebex.light.componentshow.view.ImageSpanEx;
import com.wellebex.light.componentshow.view.dslv.DragSortListView;
import com.wellebex.sharegmu.manager.ShareManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the confirm-dialog callback, whose callbackOperate carries out a confirmed deletion,
 * and the foot-dialog callback, whose footCallbackOperate opens the add-favorite page.
 */
public class FavoritesListFragment extends GMUBaseFragment implements IConfirmDialogCallback, IFootDialogCallback {
    //region variable about fav list page
    private static final String TAG = FavoritesListFragment.class.getSimpleName();
    /**
     * Rows can be dragged only while in edit mode; setDragEnabled is called with the inverse of
     * isFavListShow.
     */
    private DragSortListView mFavListView;
    private float mDownX;
    private float mDownY;
    private float mUpX;
    private float mUpY;
    private long mLastDownTime;
    /**
     * Screen-space bounds of the centred header title, computed by adjustTitleTextRect.
     */
    private Rect mTitleTextRect;
    /**
     * Shown in place of the list when a query returns no items, but only in normal mode.
     */
    private LinearLayout mBlankFavListLayout;
    private boolean mClickTitleContent = false;
    private boolean isClearAllCookie = false;
    //first visible position when scrolling stops, restored after reload
    private int mLastPosition;
    private static boolean isMenuFragment = false;
    //endregion

    //region variable about adapter of fav list item
    private FavoritesListAdapter mFavListAdapter;
    /**
     * Replaced by every query result, and the same list instance is handed to the new adapter.
     * callbackOperate removes deleted rows from it directly.
     */
    private ArrayList<FavoritesItem> mFavoritesItems;
    //endregion

    //region variable about edit or fav_add menu
    private boolean isFavListShow = true;
    //endregion

    private GroupItem mGroupItem;
    /**
     * Re-read from preferences before each reload and each share attempt, so it follows the group
     * currently selected elsewhere in the app.
     */
    private String mGroupTag;
    /**
     * Remembered so that showDefaultHeadBar can restore the group title after edit mode has
     * replaced it with the "edit" label.
     */
    private SpannableStringBuilder mTitle;

    //confirm dialog
    private ConfirmDialogFragment mConfirmDialog;

    /**
     * Receives the results of database tasks and of the timestamp request. It is created with the
     * looper of the thread that builds the fragment, so the UI is updated on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //query all
                case Consts.DB_QUERY_ALL_FAVORITES_LIST:
                    // The all-favorites result is shown in query order; the default and per-group
                    // results below are sorted first.
                    showFavoritesByCorrespondingGroup(msg, false);
                    break;
                //query default
                case Consts.DB_QUERY_DEFAULT_FAVORITE_ITEM:
                    showFavoritesByCorrespondingGroup(msg, true);
                    break;
                //query group
                case Consts.DB_OPEN_COLLECT_ITEM:
                    showFavoritesByCorrespondingGroup(msg, true);
                    break;
                //after logout operation
                case Consts.KEY_LOGOUT_CLEAR_TABLE:
                    hideFavoritesWhenLogout();
                    break;
                //server timestamp received
                case Consts.HTTP_GET_SERVER_TIMESTAMP:
                    // msg.obj must be a Long here. Only a positive timestamp triggers a retry of
                    // sharing; zero or negative values are ignored.
                    if ((Long) msg.obj > 0) {
                        // Re-runs every sharing check from the start, including the user id check.
                        onRight2ButtonClicked(null);
                    }
                    break;
            }
        }
    };

    //region static methods about open gmu
    public static String getGMUName() {
        return "fav_list";
    }

    /**
     * A missing or zero "containerId" (optInt returns 0 for absent keys) launches a wrapper
     * activity with this fragment's class name and the input JSON as a string. Any other value
     * replaces that container's content with a new instance of this fragment. The context must be
     * an Activity, and only a null inputParams returns false.
     */
    public static boolean openGMU(Context context, JSONObject inputParams,
                                  Bundle outputParams) {
        if (inputParams == null) {
            return false;
        }
        int containerId = inputParams.optInt("containerId");
        if (containerId == 0) {
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            intent.setClass(activity, FragmentWrapperActivity.class);
            outputParams.putString("bundle_key_fragment_class", FavoritesListFragment.class.getName());
            if (inputParams != null) {
                outputParams.putSerializable("bundle_key_gmu_input_params", inputParams.toString());
            }
            intent.putExtras(outputParams);
            activity.startActivity(intent);
        } else {
            Activity activity = (Activity) context;
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            FavoritesListFragment fragment = new FavoritesListFragment();
            fragment.setArguments(outputParams);
            // The replace is followed by an attach so the fragment's view is shown once the
            // transaction commits.
            trans.replace(containerId, fragment);
            trans.attach(fragment);
            trans.commit();
        }
        return true;
    }
    //endregion

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout parameters from XML are not applied
        // against the container.
        return View.inflate(inflater.getContext(), R.layout.fragment_favorites_list_layout, null);
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();

        //1
        mFavoritesItems = new ArrayList<>();

        // A single dialog instance is reused for every warning and confirmation; showWarningDialog
        // skips the request while it is already showing.
        mConfirmDialog = new ConfirmDialogFragment();

        //2.fav list panel
        mFavListView = (DragSortListView) findViewById(R.id.fav_list_listview);
        mBlankFavListLayout = (LinearLayout) findViewById(R.id.fav_list_blank_layout);

        //3.set listener of fav list item
        setFavItemDragListener();
        // The listeners are bound once to the list view, while the adapter is rebuilt on every
        // reload, so they read the current mFavoritesItems and mFavListAdapter when they fire.
        setFavItemClickListener();
        setFavItemScrollListener();

    }


    @Override
    public void onVisible() {
        super.onVisible();
        // The header and the data are refreshed only when the fragment is not hidden. The
        // clipboard check below runs in either case.
        if (!isHidden()) {
            //1.add edit and fav_add button
            if (isFavListShow) {
                showDefaultHeadBar();
            } else {
                showEditHeadBar();
            }
            // Reloads on every return to the page, so items added or changed on other pages
            // appear.
            showFavoritesListView();

        }
        //check clipboard for favADD
        DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
        DetectManager.getInstance().setCallback(this);

    }

    //region edit mode
    @Override
    public void onLeft1ButtonClicked(View v) {
        //when quit edit mode.need to clear all selected items
        List<FavoritesItem> selectedItems = mFavListAdapter.getSelectedFavItems();
        if (selectedItems != null) {
            selectedItems.clear();
        }
        //switch mode
        switchNormalMode();
    }

    @Override
    public void onRight1ButtonClicked(View v) {
        // Right button 1 means "edit" in normal mode and "delete" in edit mode.
        if (isFavListShow) {
            switchEditMode();
        } else {
            if (mFavListAdapter != null && mFavoritesItems != null) {
                // With nothing selected, a hint is shown without an action button. Otherwise this
                // fragment becomes the dialog's callback, so the deletion happens in
                // callbackOperate.
                if (mFavListAdapter.getSelectedFavItems().size() == 0) {
                    showWarningDialog(getString(R.string.please_select_hint), "", false, "SelectDeleteItemHint");
                } else {
                    mConfirmDialog.setCallback(this);
                    showWarningDialog(getString(R.string.delete_fav_text), getString(R.string.delete), true, "ConfirmDeleteHint");
                }

            }
        }
    }

    public void switchEditMode() {
        // Edit mode is entered only when there is at least one item; with an empty list the tap
        // does nothing.
        if (mFavoritesItems != null && !mFavoritesItems.isEmpty()) {

            //1.cancel click events
            MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            // A synthetic ACTION_CANCEL ends any touch in progress, so a pending press or click
            // cannot complete under the new mode.
            mFavListView.dispatchTouchEvent(cancel);

            //2.add edit and fav_add button
            showEditHeadBar();
            isFavListShow = false;

            //3.set is edit mode of adapter
            mFavListAdapter.setEditMode(true);

            // isFavListShow has just become false, so this enables dragging.
            setDragEnabled(!isFavListShow);

            //4.refresh favorites list view
            mFavListAdapter.notifyDataSetChanged();
        }
    }

    public void switchNormalMode() {
        // With no items, the else branch still resets the header and flag and shows the blank
        // layout instead of the list.
        if (mFavoritesItems != null && !mFavoritesItems.isEmpty()) {

            //1.cancel click events
            MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            mFavListView.dispatchTouchEvent(cancel);

            //2.add edit and fav_add button
            showDefaultHeadBar();

            isFavListShow = true;

            //3.set is edit mode of adapter
            mFavListAdapter.setEditMode(false);

            setDragEnabled(!isFavListShow);

            //4.refresh favorites list view
            mFavListAdapter.notifyDataSetChanged();
        } else {
            showDefaultHeadBar();
            isFavListShow = true;
            mFavListView.setVisibility(View.GONE);
            mBlankFavListLayout.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region share favlist group
    @Override
    public void onRight2ButtonClicked(View v) {
        //判断是否未登录
        mGroupTag = SharedPrefUtil.getString(getActivity(), "group_tag", "");
        // Sharing is allowed only for a non-empty tag that differs from the default group's name;
        // otherwise the warning shows the offending tag.
        if (!TextUtils.isEmpty(mGroupTag) && !getString(R.string.defaults).equals(mGroupTag)) {
            //lazy init group
            if (mGroupItem == null) {
                // The group is looked up by id only once and cached in mGroupItem.
                String where = "group_id=?";
                mGroupItem = DBManager.getInstance().queryGroup(where, new String[]{mGroupTag});
            }
            if (mGroupItem != null) {
                //0.check login
                String isLogin = AppConfig.getConfig("is_login");
                // A user who is not logged in is sent to the login page, and sharing stops there.
                if (!("true".equals(isLogin))) {
                    loginOperation();
                    return;
                }
                //1.check fav num
                List<FavoritesItem> favoritesItemList = DBManager.getInstance().queryFavorites(mGroupItem);
                // A group with no stored favorites cannot be shared.
                if (favoritesItemList.size() <= 0) {
                    showWarningDialog(getActivity().getString(R.string.no_fav_to_share), "", false, "CanNotShareHint");
                    return;
                }
                //2.check userId
                String userId = SharedPrefUtil.getString(getActivity(), "user_id", "");
                // Without a stored user id, a server timestamp is requested; the handler calls
                // this method again when it arrives.
                if (TextUtils.isEmpty(userId)) {
                    //get timestamp
                    HttpManager.getInstance().getServerTimestamp(mHandler);
                    return;
                }
                //3.gen params
                String strParams = ToolUtil.genGroupParam(mGroupItem);
                String shareUrl = "https://share.favlist.example/index.html" + strParams;
                //4.show sharedmenu
                String shareTitle = String.format(getActivity().getString(R.string.share_title), mGroupItem.getName());
                String shareDesc = String.format(getActivity().getString(R.string.share_desc), mGroupItem.getName());
                // The share icon is loaded from the asset "GroupShareIcon" and may be null if
                // decoding fails.
                ShareManager.getInstance().setShareParams(getActivity(), shareTitle, shareUrl, shareDesc, getDrawByAssetsName("GroupShareIcon"));
                ShareManager.getInstance().showShareDialog();
            }
        } else {
            showWarningDialog(getActivity().getString(R.string.no_allow_share) + ":" + mGroupTag, "", false, "CanNotShareHint");
        }
    }

    /**
     * Opens "gmu/gmu_icon/<name>.png" from the app assets; for example, "GroupShareIcon" becomes
     * "gmu/gmu_icon/GroupShareIcon.png". It decodes the image with ARGB_4444 as the preferred
     * config and returns null on any failure. The stream is closed in finally on every path.
     */
    private Bitmap getDrawByAssetsName(String imgName) {
        InputStream is = null;
        Bitmap bm = null;
        try {
            is = getActivity().getApplicationContext().getAssets().open(String.format("gmu/gmu_icon/%s.png", imgName));
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
            bm = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            LogUtils.e(TAG, "getDrawByAssetsName decodeStream: " + Log.getStackTraceString(e));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getDrawByAssetsName close: " + Log.getStackTraceString(e));
            }
        }
        return bm;
    }
    //endregion

    //region icons
    //normal
    private void showDefaultHeadBar() {
        // The normal header hides left button 1, shows an edit icon on right button 1, shows the
        // back button and restores mTitle.
        getHeader().getLeftBtn1().setVisibility(View.GONE);
        getHeader().getRightBtn1().setText(drawTextViewBtn(R.drawable.edit_icon, ImageSpan.ALIGN_BOTTOM));
        getHeader().getRightBtn1().setContentDescription(getString(R.string.edit));
        getHeader().getRightBtn1().setVisibility(View.VISIBLE);
        // The share button is hidden for the default group, matching the rule enforced in
        // onRight2ButtonClicked.
        if (getString(R.string.defaults).equals(SharedPrefUtil.getString(getActivity(), "group_tag", ""))) {
            getHeader().getRightBtn2().setVisibility(View.GONE);
        } else {
            getHeader().getRightBtn2().setText(drawTextViewBtn(R.drawable.share_icon, ImageSpan.ALIGN_BOTTOM));
            getHeader().getRightBtn2().setContentDescription(getString(R.string.share));
            getHeader().getRightBtn2().setVisibility(View.VISIBLE);
        }

        getHeader().getBackBtn().setVisibility(View.VISIBLE);
        getHeader().setTitle(mTitle);
    }

    //icon text for header buttons, drawn with an image span
    private SpannableString drawTextViewBtn(int faceId, int align) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), faceId);
        return drawTextViewBtn(bitmap, align);
    }

    /**
     * The four-character placeholder "icon" is fully covered by the image span, from 0 to 4, so
     * the button displays only the bitmap.
     */
    private SpannableString drawTextViewBtn(Bitmap bitmap, int align) {
        ImageSpanEx imageSpan = new ImageSpanEx(PinkeApplication.getInstance().getApplicationContext(), bitmap, align);
        String emojiStr = "icon";
        SpannableString spannableString = new SpannableString(emojiStr);
        spannableString.setSpan(imageSpan, 0, emojiStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    //edit mode
    private void showEditHeadBar() {
        // The edit header replaces the title and the back button with a text "back" button on the
        // left and a text "delete" button on the right.
        getHeader().setTitle(getString(R.string.edit));

        getHeader().getBackBtn().setVisibility(View.GONE);

        getHeader().getLeftBtn1().setText(R.string.back);
        // Resource id 0 removes the button's background so that it shows plain text.
        getHeader().getLeftBtn1().setBackgroundResource(0);
        getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
        getHeader().getLeftBtn2().setVisibility(View.GONE);

        getHeader().getRightBtn1().setText(R.string.delete);
        // Clears the "edit" description that the normal header set on this same button.
        getHeader().getRightBtn1().setContentDescription(null);
        getHeader().getRightBtn1().setVisibility(View.VISIBLE);

        getHeader().getRightBtn2().setVisibility(View.GONE);
    }
    //endregion

    //region Foot_Dialog_Callback
    @Override
    public void footCallbackOperate(Bundle bundle) {
        // Forwards the dialog's bundle unchanged as the output parameters of the add-favorite
        // page.
        GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_add", null, bundle);
    }
    //endregion

    //region delete favorites
    @Override
    public void callbackOperate() {
        // Acts only in edit mode. Each selected item is removed from the fragment's list by
        // equals(), then the adapter drops its selection. The page is reloaded, and the runtime
        // flag tells showFavoritesListView that groups may have changed.
        if (!isFavListShow) {
            List<FavoritesItem> selectedItems = mFavListAdapter.getSelectedFavItems();
            for (int i = 0; i < selectedItems.size(); i++) {
                for (int j = 0; j < mFavoritesItems.size(); j++) {
                    if (selectedItems.get(i).equals(mFavoritesItems.get(j))) {
                        //1.delete favorites for ui
                        mFavoritesItems.remove(j);
                    }
                }
            }

            //2.remove deleted favorites
            mFavListAdapter.delSelectedFavItems();

            //3.show favoriteslistview
            showFavoritesListView();
            AppConfig.setRuntimeConfig("group_need_update", "true");
        }
    }
    //endregion



    //region login_and_logout
    //login
    public void loginOperation() {
        // Without a network connection, only a warning is shown. Otherwise the login page address
        // is built from the server URL with device_uid and callback query parameters plus a
        // trailing flag parameter.
        if (!NetworkManager.getInstance().isNetworkConnected()) {
            showWarningDialog(getString(R.string.need_network), getString(R.string.confirm), true, "NeedNetworkHint");
            LogUtils.e(TAG, "App need network now!");
        } else {
            JSONObject inputParams = new JSONObject();
            try {
                String startPage = HttpPostManager.getServerUrl(getActivity()) + "/login";
                String callBack = HttpPostManager.getServerUrl(getActivity()) + "/index.html";
                String deviceUid = AppConfig.getDeviceUUID();
                StringBuilder loginStartPage = new StringBuilder(startPage).append("?");
                loginStartPage.append("device_uid=").append(deviceUid)
                        .append("&callback=").append(callBack).append("&isPinKe");
                inputParams.put("startPage", loginStartPage.toString());
            } catch (JSONException e) {
                LogUtils.e(TAG, "loginOperation: " + Log.getStackTraceString(e));
            }
            GmuManager.getInstance().openGmu(getActivity(), "gmu://login", inputParams, null);
        }
    }

    //logout
    private void logoutOperation() {
        mConfirmDialog.setCallback(this);
        showWarningDialog(getString(R.string.sign_out_hint), getString(R.string.sign_out), true, "SignOutHint");
    }

    //endregion

    //region drag operation
    private void setFavItemDragListener() {
        mFavListView.setDropListener(new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                // A drop onto the same position is ignored. Otherwise the item at "from" and the
                // current group tag are passed to the adapter's insert, and the list is redrawn.
                if (from != to) {
                    String groupTag = SharedPrefUtil.getString(PinkeApplication.getInstance().getApplicationContext(), "group_tag", "");
                    FavoritesItem favItem = (FavoritesItem) mFavListAdapter.getItem(from);
                    mFavListAdapter.insert(favItem, from, to, groupTag);
                    mFavListAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    //endregion

    //region click or scroll listener of fav list item
    private void setFavItemClickListener() {
        mFavListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps open the favorite's page only in normal mode. In edit mode, row taps are
                // left to the adapter's selection handling.
                if (mFavoritesItems != null && isFavListShow) {
                    try {
                        JSONObject inputParams = new JSONObject();
                        inputParams.put("title", mFavoritesItems.get(position).getTitle());
                        inputParams.put("startPage", mFavoritesItems.get(position).getUrl());
                        inputParams.put("isFromPage", FavoritesListFragment.class.getName());
                        // The tapped index is passed along so the opened page can refer back to
                        // the row.
                        inputParams.put("list_idx", position);
                        GmuManager.getInstance().openGmu(getActivity(), "gmu://web", inputParams, null);
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "FavItemClicked: " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    private void setFavItemScrollListener() {
        mFavListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The position is saved only when scrolling stops, and
                // showFavoritesByCorrespondingGroup restores it with setSelection after the next
                // reload.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mLastPosition = mFavListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    //endregion

    //region other events
    @Override
    public void onResume() {
        super.onResume();
    }

    public void queryAllFavorites() {
        // Results come back to mHandler as DB_QUERY_ALL_FAVORITES_LIST.
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_FAVORITES_LIST).execute();
    }

    public void queryDefaultFavorites(SpannableStringBuilder title) {
        // The title is stored before the query so that the header can be restored after leaving
        // edit mode.
        mTitle = title;
        getHeader().setTitle(title);
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_DEFAULT_FAVORITE_ITEM).execute();
    }

    public SpannableStringBuilder queryOtherFavoritesBySelectedGroup(String groupTag) {
        String where = "group_id=?";
        // If no group matches the tag, the title falls back to the app name, and a bare GroupItem
        // carrying only the tag as its id is passed to the task. Returns the title that was set.
        mGroupItem = DBManager.getInstance().queryGroup(where, new String[]{groupTag});
        mTitle = new SpannableStringBuilder(mGroupItem != null ? mGroupItem.getName() : getString(R.string.app_name));
        getHeader().setTitle(mTitle);
        GroupItem groupItem = new GroupItem();
        if (mGroupItem != null) {
            groupItem = mGroupItem;
        } else {
            groupItem.setGroupId(groupTag);
        }
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_OPEN_COLLECT_ITEM).execute(groupItem);
        return mTitle;
    }


    public void adjustTitleTextRect(SpannableStringBuilder title) {
        // The first child of the header's title view is assumed to be the main title TextView.
        TextView mainTitle = (TextView) getHeader().getTitleView().getChildAt(0);
        if (mainTitle != null) {
            //adjust text width
            TextPaint mainTitlePaint = mainTitle.getPaint();
            // The width used is the measured text width, capped at the view's width; a width of 0
            // means the view has not been laid out yet, so the text width is used. For example,
            // with a 1080 px screen, 300 px of text and a 600 px view, the rect spans 390 to 690
            // horizontally.
            float textWidth = mainTitlePaint.measureText(title.toString());
            float textRealWidth = mainTitle.getWidth();
            if (textRealWidth == 0) {
                textRealWidth = textWidth;
            } else if (textWidth < textRealWidth) {
                textRealWidth = textWidth;
            }
            int defaultLeftMargin = (int) ((getResources().getDisplayMetrics().widthPixels - textRealWidth) / 2);
            int defaultTopMargin = mainTitle.getTop();
            int defaultRightMargin = (int) (defaultLeftMargin + textRealWidth);
            int defaultBottomMargin = mainTitle.getBottom();
            mTitleTextRect = new Rect(defaultLeftMargin, defaultTopMargin, defaultRightMargin, defaultBottomMargin);
        }
    }

    //init favorites list view
    private void showFavoritesListView() {
        Context context = PinkeApplication.getInstance().getApplicationContext();
        mGroupTag = SharedPrefUtil.getString(context, "group_tag", "");
        // An empty tag shows every favorite under the app name, the default group's name shows the
        // default favorites, and any other tag is treated as a group id.
        if (TextUtils.isEmpty(mGroupTag)) {
            SpannableStringBuilder defaultTitle = new SpannableStringBuilder(getResources().getString(R.string.app_name));
            mTitle = defaultTitle;
            getHeader().setTitle(defaultTitle);
            queryAllFavorites();
        } else if (getString(R.string.defaults).equals(mGroupTag)) {
            SpannableStringBuilder defaultTitle = new SpannableStringBuilder(getString(R.string.defaults));
            queryDefaultFavorites(defaultTitle);
        } else {
            // When groups were flagged as changed and the tag's length is not 24, the cached group
            // is looked up again by name, and its current id becomes the stored tag.
            if ("true".equals(AppConfig.getRuntimeConfig("group_need_update")) && mGroupTag.length() != 24) {
                if (mGroupItem != null) {
                    String where = "group_name=?";
                    mGroupItem = DBManager.getInstance().queryGroup(where, new String[]{mGroupItem.getName()});
                    if (mGroupItem != null) {
                        SharedPrefUtil.putString(context, "group_tag", mGroupItem.getGroupId());
                        mGroupTag = mGroupItem.getGroupId();
                    }
                }
            }
            queryOtherFavoritesBySelectedGroup(mGroupTag);
        }

        // In edit mode, the "edit" label overrides the title the query methods have just set.
        if (!isFavListShow) {
            getHeader().setTitle(context.getString(R.string.edit));
        }
    }

    // 按对应的组名显示收藏夹
    private void showFavoritesByCorrespondingGroup(Message msg, boolean isNeedSort) {
        // msg.obj must be an ArrayList of FavoritesItem or null. A new adapter is built on every
        // result, using the current mode, and drag is re-enabled only in edit mode.
        mFavoritesItems = (ArrayList<FavoritesItem>) msg.obj;
        if (mFavoritesItems != null && !mFavoritesItems.isEmpty()) {
            if (isNeedSort) {
                sortCorrespondingGroup(mFavoritesItems);
            }
            mFavListAdapter = new FavoritesListAdapter(getActivity(), mFavoritesItems, !isFavListShow, mFavListView);
            mFavListView.setAdapter(mFavListAdapter);
            mFavListView.setVisibility(View.VISIBLE);
            mBlankFavListLayout.setVisibility(View.GONE);
            setDragEnabled(isFavListShow ? false : true);
            //返回最近一次停止滚动时的位置
            mFavListView.setSelection(mLastPosition);
        } else {
            mFavListView.setVisibility(View.GONE);
            // An empty result hides the list, and the blank layout appears only in normal mode.
            mBlankFavListLayout.setVisibility(isFavListShow ? View.VISIBLE : View.GONE);
        }
    }

    //排序展现。先按置顶再按收藏夹内顺序号，最后按时间降序返回比较结果
    public void sortCorrespondingGroup(ArrayList<FavoritesItem> favoritesItems) {
        // Sorts in place: pinned items come first, then a higher unique number, then a later date.
        // For example, A(top 1), B(top 0, number 5) and C(top 0, number 3) sort as A, B, C.
        Collections.sort(favoritesItems, new Comparator<FavoritesItem>() {
            @Override
            public int compare(FavoritesItem lhs, FavoritesItem rhs) {
                if (lhs.getIsTop() != rhs.getIsTop()) {
                    //按置顶降序
                    return resultDownCp(lhs.getIsTop(), rhs.getIsTop());
                } else if (lhs.getUniqueNumber() != rhs.getUniqueNumber()) {
                    //再按收藏唯一顺序号降序
                    return resultDownCp(lhs.getUniqueNumber(), rhs.getUniqueNumber());
                } else {
                    //否则按创建时间降序
                    return resultDownCp(lhs.getDate(), rhs.getDate());
                }
            }

            //降序比较结果
            int resultDownCp(long arg1, long arg2) {
                // Returns -1 when the first value is larger, so larger values sort earlier, which
                // gives descending order.
                int ret = 0;
                if (arg1 > arg2) {
                    ret = -1;
                } else if (arg1 < arg2) {
                    ret = 1;
                } else {
                    ret = 0;
                }
                return ret;
            }

            //升序比较结果
            int resultUpCp(long arg1, long arg2) {
                int ret = 0;
                if (arg1 > arg2) {
                    ret = 1;
                } else if (arg1 < arg2) {
                    ret = -1;
                } else {
                    ret = 0;
                }
                return ret;
            }
        });
    }

    private void hideFavoritesWhenLogout() {
        // Clears both the fragment's list and the adapter's data, then shows the blank layout
        // regardless of mode.
        mFavoritesItems.clear();
        if (mFavListAdapter != null) {
            mFavListAdapter.clear();
        }
        mFavListView.setVisibility(View.GONE);
        mBlankFavListLayout.setVisibility(View.VISIBLE);
    }

    private void setDragEnabled(boolean isDragEnabled) {
        mFavListView.setDragEnabled(isDragEnabled);
    }
    //endregion

    private void showWarningDialog(String message, String btnText, boolean isShowBtn, String tag) {
        // A new request is dropped while the shared dialog is showing. Otherwise the same instance
        // is re-armed with the message, the button text and a flag for whether to show the button,
        // and shown under the given tag.
        if (mConfirmDialog.getDialog() == null || !mConfirmDialog.getDialog().isShowing()) {
            Bundle bundle = new Bundle();
            bundle.putString(ConfirmDialogFragment.KEY_DESC, message);
            bundle.putString(ConfirmDialogFragment.KEY_BTN_TEXT, btnText);
            bundle.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, isShowBtn);
            mConfirmDialog.setArguments(bundle);
            mConfirmDialog.show(getActivity().getFragmentManager(), tag);
        }
    }
}
