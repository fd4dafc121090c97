/*
 * Shows a paged list of publicly shared favorites fetched from the server, grouped under date
 * rows. openGMU puts the fragment into a container or a wrapper activity, and onInitPage builds a
 * Handler that receives HTTP and database results, then starts the first query. Each server page
 * is stored in the local database and appended to mFavItems. insertDateTab then expands it into
 * mTransFavItems, which the adapter shows and which row clicks index into. A pull-down refresh
 * clears both lists and the public favorites table before the new page is added; a pull-up asks
 * for items older than the last one held.
 */
package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.adapter.PublicFavListAdapter;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.dialog.GroupPopupDialog;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.DetectManager;
import com.wellebex.light.componentshow.manager.HttpManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.view.RefreshListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IFootDialogCallback so it can be registered with DetectManager in onVisible;
 * footCallbackOperate then opens the add-favorite page with the given bundle.
 */
public class PublicFavListFragment extends GMUBaseFragment implements IFootDialogCallback {
    private static final String TAG = PublicFavListFragment.class.getSimpleName();
    private Handler mHandler;
    private RefreshListView mPublicFavListView;
    private LinearLayout mErrorView;
    /**
     * Raw server items without date rows, in the order received. Its last element's share time is
     * the cursor for the next page, and getFavIdx searches it.
     */
    private ArrayList<FavoritesItem> mFavItems;
    private FavoritesItem mFavoritesItem;
    private ConfirmDialogFragment mConfirmDialog;
    private GroupPopupDialog mGroupPopupDialog;
    private PublicFavListAdapter mPublicFavListAdapter;
    private String mGroupId;
    private Context mContext = PinkeApplication.getInstance().getApplicationContext();
    /**
     * Display list: mFavItems plus inserted date rows. The adapter shows it and click positions
     * index into it, so its indices differ from those of mFavItems once any date row exists.
     */
    private ArrayList<FavoritesItem> mTransFavItems;
    /**
     * Number of items requested per query, sent as the limit parameter.
     */
    private int page_size = 20;
    private int show_num = 0;
    private long mNextEndTime = 0;
    private int TypeLoadMore = 1;
    private int TypeRefresh = 0;
    /**
     * Set by onRefresh or onLoadMore before each query and read when the reply arrives;
     * TypeRefresh makes the handler discard the held items first.
     */
    private int mLoadType = TypeRefresh;
    /**
     * Tracks whether pull-up loading is enabled, so updateFooterView only calls setPullLoadEnable
     * when the state changes; starts true.
     */
    private boolean isOpenFooterView = true;
    private boolean mIsFirstRun = true;
    private long mRefreshTime = 0L;
    /**
     * Minimum milliseconds between two accepted pull-down refreshes.
     */
    private int mRefreshPeriod = 3000;

    /**
     * Static, so the value from the latest openGMU call that carried the key applies to every
     * instance.
     */
    private static boolean isMenuFragment = false;

    public static String getGMUName() {
        return "public_list";
    }
    /**
     * Returns false only when inputParams is null. The context must be an Activity, because its
     * FragmentManager is taken by a cast. One fragment per page id is kept in GmuManager and
     * reused on later calls. A non-zero containerId shows it in that container; otherwise a
     * FragmentWrapperActivity is started with the class name in its extras.
     */
    public static boolean openGMU(Context context, JSONObject inputParams, Bundle outputParams) {
        if (inputParams == null) {
            return false;
        }
        if (outputParams != null) {
            if (outputParams.containsKey("bundle_key_menu_fragment")) {
                isMenuFragment = outputParams.getBoolean("bundle_key_menu_fragment");
            }
        } else {
            // A fresh bundle is still needed below, as fragment arguments and as intent extras.
            outputParams = new Bundle();
        }

        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        int containerId = inputParams.optInt("containerId");
        String pageId = inputParams.optString("pageid");
        // Reusing the cached instance keeps its fields, such as the loaded lists, across opens.
        PublicFavListFragment fragment = (PublicFavListFragment) GmuManager.getInstance().getPageObjectFromGmuHasMap(pageId);
        if (fragment == null) {
            fragment = new PublicFavListFragment();
            if (fragment == null) {
                return false;
            }
            GmuManager.getInstance().savePageObjectToGmuHashMap(pageId, fragment);
            fragment.setPageId(pageId);
            // Input params travel in the arguments as a JSON string, and only a newly created
            // fragment gets them.
            outputParams.putSerializable("bundle_key_gmu_input_params", inputParams.toString());
            fragment.setArguments(outputParams);
            // In menu mode a new fragment is added here so that the show call below has something
            // to show.
            if (isMenuFragment && containerId != 0) {
                trans.add(containerId, fragment);
            }
        }
        if (containerId != 0) {
            // Menu mode hides the current page and shows this one, so both stay in the manager;
            // otherwise replace removes whatever the container held.
            if (isMenuFragment) {
                if (PageManager.getInstance().getCurrentPage() instanceof Fragment) {
                    trans.hide((Fragment) PageManager.getInstance().getCurrentPage());
                }
                trans.show(fragment);
            } else {
                trans.replace(containerId, fragment);
                trans.attach(fragment);
            }
            trans.commit();
        } else {
            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(), FragmentWrapperActivity.class);
            outputParams.putString("bundle_key_fragment_class", PublicFavListFragment.class.getName());
            intent.putExtras(outputParams);
            context.startActivity(intent);
        }
        return true;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflated without a parent; the returned view goes back to the base class as the page
        // content.
        return View.inflate(inflater.getContext(), R.layout.fragment_public_fav_list_layout, null);
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        mFavItems = new ArrayList<>();
        // Handler() binds to the Looper of the thread running onInitPage, so list and view updates
        // in handleMessage run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // query result from the server
                    case Consts.HTTP_QUERY_SHARE_FAVORITES:
                        // A null or empty list means nothing arrived; the error view is shown only
                        // if nothing was loaded before.
                        ArrayList<FavoritesItem> newFavTtem = (ArrayList<FavoritesItem>) msg.obj;
                        if (newFavTtem != null && newFavTtem.size() > 0) {
                            mErrorView.setVisibility(View.GONE);
                            // A refresh replaces everything: both lists and the public favorites
                            // table are cleared before the new page is stored, so old rows do not
                            // mix with new ones.
                            if (mLoadType == TypeRefresh) {
                                mFavItems.clear();
                                mTransFavItems.clear();
                                DBManager.getInstance().clearTablePublicFav();
                            }
                            // Each item is inserted by its own async task, so the database writes
                            // may finish after the list is already shown.
                            for (int i = 0; i < newFavTtem.size(); i++) {
                                DBAsyncTask.getNewInstance(mHandler,
                                        Consts.DB_INSERT_PUBLIC_FAVORITE_ITEM).execute(newFavTtem.get(i));
                            }
                            // Checked before addAll. An empty list means the adapter must be set
                            // up afresh; otherwise the new rows are appended to the current
                            // adapter.
                            boolean isFrist = mFavItems.isEmpty();
                            mFavItems.addAll(newFavTtem);
                            // Appends the page, with its date rows, to mTransFavItems; it must run
                            // before the display calls that read that list.
                            insertDateTab(newFavTtem);
                            if (isFrist) {
                                displayDailyDiscoverView();
                            } else {
                                attachListView();
                            }
                        } else {
                            if (mFavItems.isEmpty()) {
                                mErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs for empty and non-empty replies alike so the pull indicators always
                        // close; a non-zero arg1 means the server has more pages.
                        mPublicFavListView.hideHeaderView();
                        mPublicFavListView.hideFooterView();
                        updateFooterView(msg.arg1 == 0 ? false : true);
                        break;
                    // data loaded from the local database
                    case Consts.DB_QUERY_ALL_DAILY_DISCOVERY:
                        // Replaces mFavItems with the stored list. mTransFavItems is not cleared
                        // here, so the date rows are appended to whatever it already holds.
                        mFavItems = (ArrayList<FavoritesItem>) msg.obj;
                        insertDateTab(mFavItems);
                        displayDailyDiscoverView();
                        break;
                    // favorites updated in the local database
                    case Consts.DB_ADD_FAVORITE_BY_DISCOVERY_ITEM:
                        mPublicFavListAdapter.notifyDataSetChanged();
                        // Updates the group description for mGroupId after the adapter is redrawn.
                        DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_DESC).execute(mGroupId);
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };
        mFavoritesItem = new FavoritesItem();
        mConfirmDialog = new ConfirmDialogFragment();
        mPublicFavListView = (RefreshListView) findViewById(R.id.public_fav_list_listview);
        mPublicFavListAdapter = new PublicFavListAdapter(getActivity(), mPublicFavListView);

        mPublicFavListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onDownPullRefresh() {
                onRefresh();
            }

            @Override
            public void onLoadingMore() {
                onLoadMore();
            }
        });
        mErrorView = (LinearLayout) findViewById(R.id.public_list_blank_layout);
        // Created before the first query so insertDateTab has a list to append to when the reply
        // arrives.
        mTransFavItems = new ArrayList<>();
        // The first load counts as a refresh, so its reply clears any stored public favorites
        // before its own items are stored.
        mLoadType = TypeRefresh;
        queryPublicFavs(false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // mIsFirstRun lets the first call through even if isVisible is still false; the header is
        // reset on each pass.
        if (mIsFirstRun || isVisible()) {
            mIsFirstRun = false;
            getHeader().setTitle(mContext.getString(R.string.sharing));
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn2().setVisibility(View.GONE);
            // Requests the first page again only while the error view is on screen.
            if (mErrorView.isShown()) {
                queryPublicFavs(false);
            }

            DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
            // Registers this fragment so DetectManager can call footCallbackOperate.
            DetectManager.getInstance().setCallback(this);
        }

    }

    /**
     * Sets load-more mode before querying so the reply is appended instead of replacing the list.
     */
    public void onLoadMore() {
        mLoadType = TypeLoadMore;
        queryPublicFavs(true);
    }

    /**
     * Throttled: a pull within mRefreshPeriod of the last accepted one only closes the header. For
     * example, with mRefreshTime 10000 and now 12000 the gap is 2000, not over 3000, so nothing is
     * fetched; at 13500 the query runs and mRefreshTime becomes 13500. The first pull always
     * passes because mRefreshTime starts at 0.
     */
    public void onRefresh() {
        long curTime = System.currentTimeMillis();
        if (curTime - mRefreshTime > mRefreshPeriod) {
            mRefreshTime = curTime;
            mLoadType = TypeRefresh;
            queryPublicFavs(false);
        } else {
            mPublicFavListView.hideHeaderView();
        }
    }

    /**
     * 查询。
     *
     * @param isNext isNext
     */
    private void queryPublicFavs(boolean isNext) {
        String param;
        // For a next page, the share time of the last held item is sent as end_time; a last share
        // time T gives share_type=public&end_time=T&limit=20. With no items held, it falls back to
        // the first-page query.
        if (isNext && !mFavItems.isEmpty()) {
            mNextEndTime = mFavItems.get(mFavItems.size() - 1).getShareTime();
            param = "share_type=public&end_time=" + mNextEndTime + "&limit=" + page_size;
        } else {
            param = "share_type=public&limit=" + page_size;
        }

        HttpManager.getInstance().queryShareFavs(mHandler, param);
    }

    /**
     * 页面布局。
     */
    private void displayDailyDiscoverView() {
        // Builds the list from scratch: the adapter gets the whole display list with flag true, is
        // attached to the list view, and the row click listener is installed. An empty list shows
        // the discover hint dialog instead.
        if (mTransFavItems != null && mTransFavItems.size() > 0) {
            mPublicFavListAdapter.setFavItems(mTransFavItems, true);
            mPublicFavListView.setAdapter(mPublicFavListAdapter);
            setPublicFavItemClickListener();
        } else {
            showWarningDialog(mContext.getString(R.string.discover_hint), false, "DiscoverHint");
        }
    }

    /**
     * 在已经存在的基础上继续添加更多的数据项。
     */
    private void attachListView() {
        if (mTransFavItems != null && mTransFavItems.size() > 0) {
            // Flag false plus notifyDataSetChanged updates the adapter that is already attached
            // instead of setting it again.
            mPublicFavListAdapter.setFavItems(mTransFavItems, false);
            mPublicFavListAdapter.notifyDataSetChanged();
        } else {
            showWarningDialog(mContext.getString(R.string.discover_hint), false, "DiscoverHint");
        }
    }

    /**
     * getFavIdx。
     * @param id favoriteId
     * @return int
     */
    private int getFavIdx(String id) {
        // Linear search by favorite id in mFavItems. A miss and an empty list both return 0, the
        // same result as a match on the first item.
        if (!mFavItems.isEmpty()) {
            for (int i = 0; i < mFavItems.size(); i++) {
                if (mFavItems.get(i).getFavoriteId().equals(id)) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * setPublicFavItemClickListener。
     */
    private void setPublicFavItemClickListener() {
        mPublicFavListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored, and position n maps to mTransFavItems index n - 1. The
                // list_idx sent is the item's index in mFavItems, found by id; that list lacks
                // date rows, so the index can differ from the click position.
                if (mTransFavItems != null && position > 0) {
                    try {
                        FavoritesItem element = mTransFavItems.get(position - 1);
                        // Rows with a null or empty URL open nothing.
                        if (!TextUtils.isEmpty(element.getUrl())) {
                            JSONObject inputParams = new JSONObject();
                            inputParams.put("title", element.getTitle());
                            inputParams.put("startPage", element.getUrl());
                            inputParams.put("isFromPage", PublicFavListFragment.class.getName());
                            inputParams.put("list_idx", getFavIdx(element.getFavoriteId()));
                            // Opens the web page with the row's title and URL; a JSONException
                            // from put is only logged.
                            GmuManager.getInstance().openGmu(getActivity(), "gmu://web", inputParams, null);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "setPublicFavItemClickListener: " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    @Override
    public void footCallbackOperate(Bundle inputParams) {
        // The bundle from the callback goes to the add-favorite page as its output params, with no
        // input params.
        GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_add", null, inputParams);
    }

    /**
     * 展示提示弹窗。
     *
     * @param content content
     * @param isShowBtn isShowBtn
     * @param tag tag
     */
    private void showWarningDialog(String content, boolean isShowBtn, String tag) {
        // The same dialog instance is reused, and nothing is shown while it is already on screen,
        // so repeated hints do not stack.
        if (mConfirmDialog.getDialog() == null || !mConfirmDialog.getDialog().isShowing()) {
            Bundle params = new Bundle();
            params.putString(ConfirmDialogFragment.KEY_DESC, content);
            params.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, isShowBtn);
            mConfirmDialog.setArguments(params);
            mConfirmDialog.show(getActivity().getFragmentManager(), tag);
        }
    }

    /**
     * insertDateTab 给请求来的数据项插入日期格式的项。
     *
     * @param favoritesItems favoritesItems
     */
    public void insertDateTab(ArrayList<FavoritesItem> favoritesItems) {
        // Does nothing for null or empty input. Date rows carry the title key_discover_date_tab
        // and the share time of the first item of their day. Only day of month and month are
        // compared, using the local-time Date getters.
        if (favoritesItems != null && favoritesItems.size() > 0) {
            ArrayList<FavoritesItem> tempFavItems = (ArrayList<FavoritesItem>) favoritesItems.clone();
            int curDay = new Date(favoritesItems.get(0).getShareTime()).getDate();
            int curMon = new Date(favoritesItems.get(0).getShareTime()).getMonth();
            // getDate returns 1 to 31, so when nothing is displayed yet the zeros never match and
            // a date row always leads the first page.
            int preDay = 0, preMon = 0;
            if (mTransFavItems != null && !mTransFavItems.isEmpty()) {
                preDay = new Date(mTransFavItems.get(mTransFavItems.size() - 1).getShareTime()).getDate();
                preMon = new Date(mTransFavItems.get(mTransFavItems.size() - 1).getShareTime()).getMonth();
            }
            int offset = 0;

            //离上一次隔了一天
            if (preDay != curDay || preMon != curMon) {
                FavoritesItem dateTab = new FavoritesItem();
                dateTab.setTitle("key_discover_date_tab");
                dateTab.setShareTime(favoritesItems.get(0).getShareTime());
                tempFavItems.add(0, dateTab);
                offset = 1;
            }
            // offset counts the rows already inserted into the copy, so item i sits at i + offset
            // there; starting the loop at offset skips nothing needed, because item 0 always
            // matches curDay. Example with days 5, 5, 4 and nothing shown: a row for day 5 goes in
            // at 0 (offset 1), then at i = 2 day 4 differs and a row is inserted at 3, giving
            // row5, a, b, row4, c.
            for (int i = offset; i < favoritesItems.size(); i++) {
                Date tempDate = new Date(favoritesItems.get(i).getShareTime());
                int tempDay = tempDate.getDate();
                int tempMon = tempDate.getMonth();
                if (tempDay != curDay || curMon != tempMon) {
                    curDay = tempDay;
                    curMon = tempMon;
                    FavoritesItem tempDateTab = new FavoritesItem();
                    tempDateTab.setTitle("key_discover_date_tab");
                    tempDateTab.setShareTime(favoritesItems.get(i).getShareTime());
                    tempFavItems.add(i + offset, tempDateTab);
                    offset++;
                }
            }
            // Appends and never replaces; callers clear mTransFavItems when a refresh needs that.
            mTransFavItems.addAll(tempFavItems);
        }
    }


    class SortByDate implements Comparator {
        public int compare(Object obj1, Object obj2) {
            FavoritesItem iten1 = (FavoritesItem) obj1;
            FavoritesItem iten2 = (FavoritesItem) obj2;
            if (iten1.getDate() > iten2.getDate())
                return 1;
            else
                return 0;
        }
    }

    /**
     * Changes the footer only when the state switches; since isOpenFooterView starts true, a first
     * call with haveMore true leaves it as it is.
     */
    private void updateFooterView(boolean haveMore) {
        if (haveMore && !isOpenFooterView) {
            mPublicFavListView.setPullLoadEnable(true);
            isOpenFooterView = true;
        } else if (!haveMore && isOpenFooterView) {
            mPublicFavListView.setPullLoadEnable(false);
            isOpenFooterView = false;
        }
    }
}
