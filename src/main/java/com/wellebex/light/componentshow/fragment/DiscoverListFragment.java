/*
 * Shows a daily discover list built from two server-backed sets, top items and daily items, each
 * read from a local database cache or fetched over HTTP depending on whether its stored query time
 * is older than fifteen minutes. Every database and HTTP result comes back through the single
 * mHandler, keyed by message code. Daily items are copied into a display list that gains a banner
 * row and a date-tab row at each change of day, then bound to the adapter. The adapter calls back
 * to add or remove a favorite: adding opens a group popup whose choice returns through
 * callbackOperate and then writes a favorites row, while removing deletes the matching row. The
 * static openGMU either places the fragment in a container or starts a wrapper activity.
 */
package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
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
import android.widget.ListView;
import android.widget.PopupWindow;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.adapter.DiscoverListAdapter;
import com.wellebex.light.componentshow.adapter.IDailyDiscoverCallback;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.dialog.GroupPopupDialog;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.dialog.IGroupPopupCallback;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.DetectManager;
import com.wellebex.light.componentshow.manager.HttpManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.DiscoverItem;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.HttpUtil;
import com.wellebex.light.componentshow.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现列表Fragment
 */
public class DiscoverListFragment extends GMUBaseFragment implements IGroupPopupCallback, IDailyDiscoverCallback, IFootDialogCallback {

    private static final String TAG = DiscoverListFragment.class.getSimpleName();
    private ListView mDiscoverListView;
    private DiscoverListAdapter mDiscoverListAdapter;
    private LinearLayout mBlankView;
    /**
     * Raw daily items as delivered by the database or HTTP result; insertDateTab reads it to build
     * the display list.
     */
    private ArrayList<DiscoverItem> mDiscoverItems;
    /**
     * Display list handed to the adapter: the raw items plus the banner row and date-tab rows, so
     * list positions index this list, not mDiscoverItems.
     */
    private ArrayList<DiscoverItem> mTransDiscoverItems;
    private ArrayList<DiscoverItem> mTopDiscoverItems;
    private ConfirmDialogFragment mConfirmDialog;
    private GroupPopupDialog mGroupPopupDialog;
    private FavoritesItem mFavoritesItem;
    /**
     * Item whose favorite button was pressed; it is held until the group popup returns a group
     * through callbackOperate, and discoverToFavorite reads it then.
     */
    private DiscoverItem mDiscoverItem;
    /**
     * Taken from the application singleton when the field initializes, so string lookups here do
     * not go through the activity.
     */
    private Context mContext = PinkeApplication.getInstance().getApplicationContext();
    /**
     * Group id and name chosen in the popup; callbackOperate sets them and discoverToFavorite
     * writes them into the favorites row.
     */
    private String mGroupId;
    private String mGroupName;
    /**
     * Lets the first onVisible pass run its header setup and skip the time-based refresh, since
     * onInitPage has just queried.
     */
    private boolean mIsFirstRun = true;
    /**
     * Static, so all instances share it; openGMU changes it only when the bundle carries the key,
     * otherwise the last value stays.
     */
    private static boolean isMenuFragment = false;
    /**
     * Set by addCollectOperate; discoverToFavorite writes nothing unless it is true.
     */
    private boolean isFromDiscover;

    /**
     * 15 * 60 * 1000 = 900000 ms; isNeedUpdate compares elapsed time since either stored query
     * time against this.
     */
    private int mUpdateInterval = 15 * 60 * 1000; //设置查询间隔为15分钟


    /**
     * A null message returns false. Otherwise the result is true whether the fragment goes into a
     * container or a wrapper activity is started.
     */
    public static boolean openGMU(Context context, JSONObject message, Bundle bundle) {
        if (message == null)
            return false;

        if (bundle != null && bundle.containsKey("bundle_key_menu_fragment"))
            isMenuFragment = bundle.getBoolean("bundle_key_menu_fragment");

        FragmentManager fman = ((Activity) context).getFragmentManager();
        FragmentTransaction trans = fman.beginTransaction();

        // optInt yields 0 when "containerId" is absent, and 0 selects the wrapper-activity branch
        // below.
        int container_id = message.optInt("containerId");
        String page_id = message.optString("pageid");

        // Reuses the instance cached under this page id, so repeated opens with the same page id
        // show the same fragment object; the cast expects that cached object to be a
        // DiscoverListFragment.
        DiscoverListFragment fragment = (DiscoverListFragment) GmuManager.getInstance().getPageObjectFromGmuHasMap(page_id);
        if (fragment == null) {
            fragment = new DiscoverListFragment();
            if (fragment == null) {
                return false;
            }
            // Only a new instance is cached and given arguments; the input message is stored as a
            // string under the params key.
            GmuManager.getInstance().savePageObjectToGmuHashMap(page_id, fragment);
            fragment.setPageId(page_id);
            bundle.putSerializable("bundle_key_gmu_input_params", message.toString());
            fragment.setArguments(bundle);
            // In menu mode the fragment is added to the container only once, on creation; later
            // opens only hide the current page and show it.
            if (isMenuFragment && container_id != 0) {
                trans.add(container_id, fragment);
            }
        }
        if (container_id != 0) {
            if (isMenuFragment) {
                // The current page is hidden only when it is a Fragment, so the menu pages stay in
                // the container rather than being replaced.
                if (PageManager.getInstance().getCurrentPage() instanceof Fragment)
                    trans.hide((Fragment) PageManager.getInstance().getCurrentPage());
                trans.show(fragment);
            } else {
                // Outside menu mode the container's content is replaced and the fragment attached,
                // in one committed transaction.
                trans.replace(container_id, fragment);
                trans.attach(fragment);
            }
            trans.commit();
        } else {
            // Without a container the class name goes into the bundle so FragmentWrapperActivity
            // can host this fragment in a new activity.
            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(), FragmentWrapperActivity.class);
            bundle.putString("bundle_key_fragment_class", DiscoverListFragment.class.getName());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }

        return true;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Inflated with no root, so the view is returned unattached to the container.
        return View.inflate(inflater.getContext(), R.layout.fragment_discover_list_layout, null);
    }

    /**
     * Views, dialogs and the adapter are created before queryDiscover, because the handler results
     * it triggers use the adapter and the blank view.
     */
    @Override
    protected void onInitPage() {
        super.onInitPage();
        mDiscoverItems = new ArrayList<>();
        mFavoritesItem = new FavoritesItem();
        mConfirmDialog = new ConfirmDialogFragment();
        mGroupPopupDialog = new GroupPopupDialog(getActivity());
        mDiscoverListView = (ListView) findViewById(R.id.discover_list_listview);
        mDiscoverListAdapter = new DiscoverListAdapter(getActivity(), mDiscoverListView);
        mBlankView = (LinearLayout) findViewById(R.id.public_list_blank_layout);

        setDefaultDiscoverBgColorListener();

        queryDiscover(false);
    }

    /**
     * Runs its body on the first call or while visible. A shown blank view means the last daily
     * result was empty, so it forces a full requery; otherwise, after the first run, it refreshes
     * only when the daily query time is stale.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (mIsFirstRun || isVisible()) {
            if (mBlankView.isShown()) {
                queryDiscover(true);
            } else if (!mIsFirstRun && isNeedUpdate("discover_query_time")) {
                queryDiscover(true);
            }
            mIsFirstRun = false;

            getHeader().setTitle(mContext.getString(R.string.day_discover));
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn2().setVisibility(View.GONE);

            // Checks the clipboard for a url change and registers this fragment as the manager's
            // callback each time the page becomes visible.
            DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
            DetectManager.getInstance().setCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the adapter's ad display when the fragment is destroyed.
        mDiscoverListAdapter.stopAd();
    }

    /**
     * A null group means the default group: an empty id and the default name string. Either way
     * the pending discover item is then saved.
     */
    @Override
    public void callbackOperate(Object obj) {
        GroupItem item = (GroupItem) obj;
        if (item != null) {
            mGroupId = item.getGroupId();
            mGroupName = item.getName();
        } else {
            mGroupId = "";
            mGroupName = mContext.getString(R.string.defaults);
        }
        discoverToFavorite();
    }

    /**
     * A missing key reads as 0, so the elapsed time is huge and the result is true. Example: a
     * query 10 minutes ago gives 600000 ms, not over 900000, so false; 20 minutes gives 1200000
     * ms, so true.
     */
    private boolean isNeedUpdate(String type) {
        long queryTime = SharedPrefUtil.getLong(mContext, type, 0);
        return (System.currentTimeMillis() - queryTime) > mUpdateInterval;
    }

    // 控制向服务端发送查询的请求
    private void queryDiscover(boolean forceQuery) {
        // When the top branch runs it zeroes the daily time too, so the check below is then true
        // and the daily list is also fetched over HTTP.
        if (isNeedUpdate("discover_top_query_time") || forceQuery) {
            DBManager.getInstance().clearTableDiscover();
            SharedPrefUtil.putLong(mContext, "discover_top_query_time", 0);
            SharedPrefUtil.putLong(mContext, "discover_query_time", 0); // 整表已清空，每日发现也需重新查询
            HttpManager.getInstance().queryTopDiscoverys(mHandler);
        } else {
            // Cached top items are read asynchronously and arrive as DB_QUERY_DISCOVERY_TOP.
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_DISCOVERY_TOP).execute();
        }

        if (isNeedUpdate("discover_query_time") || forceQuery) {
            DBManager.getInstance().clearTableDiscover();
            // A zeroed time means a failed or empty HTTP reply leaves the data stale, because the
            // handler stores a fresh time only for a non-empty result.
            SharedPrefUtil.putLong(mContext, "discover_query_time", 0);
            HttpManager.getInstance().queryAllDailyDiscoverys(mHandler);
        } else {
            // Cached daily items arrive as DB_QUERY_ALL_DAILY_DISCOVERY.
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_DAILY_DISCOVERY).execute();
        }
    }

    private void setDefaultDiscoverBgColorListener() {
        if (mGroupPopupDialog != null) {
            // On popup dismiss, item backgrounds are reset and window alpha is restored to 1f,
            // undoing the dimming used while the popup is up.
            mGroupPopupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mDiscoverListAdapter != null)
                        mDiscoverListAdapter.resetListItemBg();

                    mGroupPopupDialog.backgroundAlpha(1f);
                }
            });
        }
    }

    // 显示每日发现
    private void displayDailyDiscoverView() {
        // After insertDateTab the display list holds at least the banner and the first date tab,
        // so an empty list means insertDateTab never built it; the user then gets the discover
        // hint dialog instead.
        if (mTransDiscoverItems != null && mTransDiscoverItems.size() > 0) {
            mDiscoverListAdapter.setDailyDiscoverCallback(this);
            mDiscoverListAdapter.setDiscoverItems(mTransDiscoverItems);
            mDiscoverListView.setAdapter(mDiscoverListAdapter);
            setDiscoverItemClickListener(mTransDiscoverItems);
        } else {
            showWarningDialog(mContext.getString(R.string.discover_hint), false, "DiscoverHint");
        }
    }

    private void setDiscoverItemClickListener(final List<DiscoverItem> discoverItems) {
        // The listener keeps the display list, so a click position maps straight to a row, banner
        // and date tabs included. Rows with an empty url are ignored, and this class sets no url
        // on the rows it inserts.
        mDiscoverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (discoverItems != null) {
                    try {
                        DiscoverItem item = discoverItems.get(position);
                        if (!TextUtils.isEmpty(item.getUrl())) {
                            JSONObject json = new JSONObject();
                            json.put("title", item.getTitle());
                            json.put("startPage", item.getUrl());
                            json.put("fromPage_type", "DISCOVER");
                            json.put("isFromPage", DiscoverListFragment.class.getName());
                            // Opens the web page with its title and start url and marks DISCOVER,
                            // plus this class name, as the source.
                            GmuManager.getInstance().openGmu(DiscoverListFragment.this.getActivity(), "gmu://web", json, null);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "setDiscoverItemClickListener: " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * IDailyDiscoverCallback
     */
    @Override
    public void addCollectOperate(DiscoverItem targetItem) {
        // Remembers the item and opens the group popup. The favorite is written only after a group
        // is chosen, through callbackOperate and then discoverToFavorite.
        isFromDiscover = true;
        mDiscoverItem = targetItem;
        selectGroupPopupWindow();
    }

    @Override
    public void delCollectOperate(DiscoverItem targetItem) {
        // Matches the favorites row by url and title with quotes doubled, e.g. a title it's
        // becomes 'it''s' inside the literal.
        String selection = "favorites_url='" + escapeSql(targetItem.getUrl()) + "' and favorites_title='" + escapeSql(targetItem.getTitle()) + "'";
        ArrayList<FavoritesItem> data = DBManager.getInstance().queryFavorites(selection);
        // The first matching row is used; its group id is then passed to the group-description
        // update.
        FavoritesItem favoritesItem = data.get(0);
        // Delete and group-description update run as two separate async tasks, both reporting to
        // mHandler.
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_DELETE_FAVORITE_ITEM).execute(favoritesItem);
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_DESC_AFTER_DELETE).execute(favoritesItem.getGroupId());
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so a value cannot end the SQL string literal early; null
        // passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * IFootDialogCallback
     */
    @Override
    public void footCallbackOperate(Bundle bundle) {
        // Forwards the given bundle unchanged to the fav_add page.
        GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_add", null,
                bundle);
    }

    // 显示分组列表弹出层
    private void selectGroupPopupWindow() {
        // Callback and confirm listener are set only when the popup is not already showing, so a
        // second tap does not reopen it.
        if (!mGroupPopupDialog.isShowing()) {
            mGroupPopupDialog.setCallback(this);
            mGroupPopupDialog.setConfirmBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGroupPopupDialog.dismissPopupDialog();
                    switch (v.getId()) {
                        // The confirm button creates a group named from the input with a
                        // zero-count description and adds it to the popup's list adapter, then
                        // clears the input; this method does not store it in the database.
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

    // 将发现记录（点击过收藏）保存到收藏表中
    private void discoverToFavorite() {
        if (isFromDiscover && mDiscoverItem != null) {
            long curTime = System.currentTimeMillis();
            // The chosen name is trimmed, and a blank result falls back to the default group name.
            String groupName = mGroupName.trim();

            if (StringUtil.isNullOrEmpty(groupName)) {
                groupName = mContext.getString(R.string.defaults);
            }

            String iconName = mDiscoverItem.getIcon();
            // Without an icon the name is derived from the item's url.
            if (TextUtils.isEmpty(iconName)) {
                iconName = HttpUtil.getIconNameByUrl(mContext, mDiscoverItem.getUrl());
            }

            ContentValues values = new ContentValues();
            values.put("favorites_url", mDiscoverItem.getUrl());
            values.put("favorites_icon", iconName);
            values.put("favorites_title", mDiscoverItem.getTitle());
            values.put("favorites_desc", mDiscoverItem.getDesc());
            values.put("favorites_group_id", mGroupId);
            values.put("favorites_group_name", groupName);
            values.put("favorites_date", curTime);

            // For type "0" a version label is stored: app status "3" maps to the release string,
            // any other status to the beta string.
            if (mDiscoverItem.getType() != null && mDiscoverItem.getType().equals("0")) {
                values.put("favorites_version", mDiscoverItem.getAppStatus().equals("3") ? mContext.getString(R.string.release_version) : mContext.getString(R.string.beta_version));
            }

            // The new favorite starts unpinned, and its ordering numbers and update time all take
            // the same current time.
            values.put("favorites_is_top", 0);
            values.put("favorites_is_all_top", 0);
            values.put("favorites_unique_number", curTime);
            values.put("favorites_all_unique_number", curTime);
            values.put("favorites_update_time", curTime);
            values.put("favorites_operate", "finish");
            values.put("favorites_author", mDiscoverItem.getAuthor());

            // The async insert reports DB_ADD_FAVORITE_BY_DISCOVERY_ITEM, which refreshes the list
            // and updates the group description.
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_ADD_FAVORITE_BY_DISCOVERY_ITEM).execute(values);
        }
    }

    // 给出提示信息
    private void showWarningDialog(String desc, boolean showBtn, String dialogTag) {
        // The single dialog instance is reused: new arguments are set and it is shown only when no
        // dialog of it is currently showing.
        if (mConfirmDialog.getDialog() == null || !mConfirmDialog.getDialog().isShowing()) {
            Bundle bundle = new Bundle();
            bundle.putString(ConfirmDialogFragment.KEY_DESC, desc);
            bundle.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, showBtn);
            mConfirmDialog.setArguments(bundle);
            mConfirmDialog.show(getActivity().getFragmentManager(), dialogTag);
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * every query and write result is dispatched here by msg.what.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Consts.DB_QUERY_ALL_DAILY_DISCOVERY:
                    // Database results are used in their stored order and not re-sorted here,
                    // unlike the HTTP results.
                    mDiscoverItems = (ArrayList<DiscoverItem>) msg.obj;
                    if (mDiscoverItems != null && mDiscoverItems.size() > 0) {
                        mBlankView.setVisibility(View.GONE);
                        insertDateTab();
                        displayDailyDiscoverView();
                    } else {
                        Log.e("DiscoverList:", "DB_QUERY_ALL_DAILY_DISCOVERY, query failed!");
                        // An empty result shows the blank view, and onVisible treats that as a
                        // signal to force a new query.
                        mBlankView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Consts.HTTP_QUERY_ALL_DAILY_DISCOVERY:
                    mDiscoverItems = (ArrayList<DiscoverItem>) msg.obj;

                    if (mDiscoverItems != null && mDiscoverItems.size() > 0) {
                        mBlankView.setVisibility(View.GONE);

                        // Each item is cached through its own async insert task.
                        for (int i = 0; i < mDiscoverItems.size(); i++) {
                            DBAsyncTask.getNewInstance(mHandler, Consts.DB_INSERT_DAILY_DISCOVERY_ITEM).execute(mDiscoverItems.get(i));
                        }

                        // The query time is stored only after a non-empty reply, which starts a
                        // new fifteen-minute window.
                        SharedPrefUtil.putLong(mContext, "discover_query_time", System.currentTimeMillis());
                        // Sorting must precede insertDateTab, which takes item 0 as the newest and
                        // compares only neighbouring items.
                        Collections.sort(mDiscoverItems, new SortByDate());
                        insertDateTab();
                        displayDailyDiscoverView();
                    } else {
                        mBlankView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Consts.DB_ADD_FAVORITE_BY_DISCOVERY_ITEM:
                    // Redraws the list, then refreshes the description of the group the item was
                    // saved into.
                    mDiscoverListAdapter.notifyDataSetChanged();
                    DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_DESC).execute(mGroupId);
                    break;
                case Consts.DB_QUERY_DISCOVERY_TOP:
                    // Top results touch only the adapter's top items, never the blank view, so the
                    // blank view reflects the daily list alone.
                    mTopDiscoverItems = (ArrayList<DiscoverItem>) msg.obj;
                    if (mTopDiscoverItems != null && mTopDiscoverItems.size() > 0) {
                        mDiscoverListAdapter.setTopDiscoverItems(mTopDiscoverItems);
                    }
                    break;
                case Consts.HTTP_QUERY_DISCOVERY_TOP:
                    mTopDiscoverItems = (ArrayList<DiscoverItem>) msg.obj;
                    if (mTopDiscoverItems != null && mTopDiscoverItems.size() > 0) {
                        for (int i = 0; i < mTopDiscoverItems.size(); i++) {
                            DBAsyncTask.getNewInstance(mHandler, Consts.DB_INSERT_DAILY_DISCOVERY_ITEM).execute(mTopDiscoverItems.get(i));
                        }
                        // As with the daily list, the top query time is stored only after a
                        // non-empty reply.
                        SharedPrefUtil.putLong(mContext, "discover_top_query_time", System.currentTimeMillis());
                        Collections.sort(mTopDiscoverItems, new SortByDate());
                        mDiscoverListAdapter.setTopDiscoverItems(mTopDiscoverItems);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Descending by date: for dates 100 and 200, compare(item100, item200) gives Long.compare(200,
     * 100) = 1, so the 200 item sorts first.
     */
    class SortByDate implements Comparator {
        public int compare(Object obj1, Object obj2) {
            DiscoverItem iten1 = (DiscoverItem) obj1;
            DiscoverItem iten2 = (DiscoverItem) obj2;
            return Long.compare(iten2.getDate(), iten1.getDate()); // 按日期降序，与本地缓存的查询顺序一致
        }
    }

    // 插入横幅和日期标签
    public void insertDateTab() {
        // Needs at least one raw item, since item 0's date seeds the banner and first tab; the
        // handler calls it only for non-empty lists. The clone is a new list holding the same item
        // objects.
        if (mDiscoverItems != null) {
            mTransDiscoverItems = (ArrayList<DiscoverItem>) mDiscoverItems.clone();

            DiscoverItem itemHead = new DiscoverItem();
            itemHead.setTopPic("key_discover_date_tab");
            itemHead.setDate(mDiscoverItems.get(0).getDate());
            mTransDiscoverItems.add(0, itemHead);

            DiscoverItem firstDateTab = new DiscoverItem();
            firstDateTab.setTitle("key_discover_date_tab");
            firstDateTab.setDate(mDiscoverItems.get(0).getDate());
            mTransDiscoverItems.add(1, firstDateTab);

            // index counts rows inserted ahead of raw item i, so that item sits at i + index.
            // Example: days A, A, B start as [banner, tabA, a1, a2, b]; at i = 2 the day changes
            // and a tab goes in at 2 + 2 = 4, giving [banner, tabA, a1, a2, tabB, b], and index
            // becomes 3.
            int index = 2;
            // Only day of month and month, in the default time zone, are compared between
            // neighbouring items.
            int curDay = new Date(mDiscoverItems.get(0).getDate()).getDate();
            int curMonth = new Date(mDiscoverItems.get(0).getDate()).getMonth();
            int day, month;
            for (int i = 1; i < mDiscoverItems.size(); i++) {
                Date date = new Date(mDiscoverItems.get(i).getDate());
                day = date.getDate();
                month = date.getMonth();
                if ((day != curDay) || (curMonth != month)) {
                    curDay = day;
                    curMonth = month;
                    DiscoverItem dateTab = new DiscoverItem();
                    dateTab.setTitle("key_discover_date_tab");
                    dateTab.setDate(mDiscoverItems.get(i).getDate());
                    mTransDiscoverItems.add(i + index, dateTab);
                    index++;
                }
            }
        }
    }

}
