/*
 * Shows an editable list of groups inside a ViewFlipper, with a fixed header holding an "all" row
 * and a "default" row that display collect counts. openGMU either starts a wrapper activity or
 * swaps the fragment into a container. onInitPage builds the header, adapter and dialogs, and
 * onVisible then picks how to refresh the list from a shared runtime flag. Database results come
 * back as messages to mHandler, which fills the adapter and the count labels. The add button opens
 * a name popup that appends a new group to the adapter, and the share listener either routes to
 * login or builds a share dialog for one group.
 */
package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.HttpPostManager;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.adapter.GroupListEditAdapter;
import com.wellebex.light.componentshow.adapter.IGroupFunctionCallback;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.dialog.GroupPopupDialog;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.DetectManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.BitmapUtil;
import com.wellebex.light.componentshow.util.ToolUtil;
import com.wellebex.sharegmu.manager.ShareManager;
import com.wellebex.sharegmu.utils.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls back into this class through the refresh and openGroupDetail methods, and
 * footCallbackOperate receives a Bundle from a foot dialog.
 */
public class GroupListEditFragment extends GMUBaseFragment implements IGroupFunctionCallback, IFootDialogCallback {

    private static final String TAG = GroupListEditFragment.class.getSimpleName();
    private static boolean isMenuFragment = false;
    private static final int GROUP_LIST = 0;
    private static final int GROUP_DETAIL = 1;
    private ListView mFavListView;
    private Button mGroupAddBtn;
    private RelativeLayout mGroupAllLayout;
    private TextView mGroupAllCollectTv;
    private ImageView mGroupAllCollectIv;
    private RelativeLayout mGroupDefaultLayout;
    private TextView mGroupDefaultCollectTv;
    private ImageView mGroupDefaultCollectIv;
    private LinearLayout mBlankFavListLayout;
    private GroupPopupDialog mGroupPopupDialog;
    private ConfirmDialogFragment mConfirmDialog;
    /**
     * Forces the first onVisible call to refresh the list and header even when isVisible() still
     * reports false.
     */
    private boolean mIsFirstRun = true;
    private View mHeadView;
    private ListView mGroupListView;
    private GroupListEditAdapter mGroupListAdapter;
    private ViewFlipper mViewFlipper;

    // Receives results posted by DBAsyncTask
    private Handler mHandler = new Handler() {
        // Each msg.what value carries a different msg.obj type: a list of GroupItem for the group
        // query and an Integer for each count query. A wrong pairing would throw a
        // ClassCastException here.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Consts.DB_QUERY_ALL_GROUPS_LIST:
                    mGroupListAdapter.setGroupDatas((ArrayList<GroupItem>) msg.obj);
                    // The adapter is set again on every list result, and this is the call that
                    // first attaches it to the ListView that already has its header.
                    mGroupListView.setAdapter(mGroupListAdapter);
                    mGroupListAdapter.notifyDataSetChanged();
                    break;

                case Consts.DB_QUERY_ALL_COLLECT_COUNT:
                    // The count fills the collects format string, so a count of 5 produces that
                    // string with 5 in place.
                    mGroupAllCollectTv.setText(String.format(getString(R.string.collects), (Integer) msg.obj));
                    break;

                case Consts.DB_QUERY_DEFAULT_COLLECT_COUNT:
                    mGroupDefaultCollectTv.setText(String.format(getString(R.string.collects), (Integer) msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static String getGMUName() {
        return "group_list_edit";
    }

    /**
     * Returns false only when inputData is null. A missing or zero containerId launches
     * FragmentWrapperActivity, and any other id replaces that container in the current activity.
     * The context must be an Activity, and bundle must be non-null in the wrapper branch.
     */
    public static boolean openGMU(final Context context, final JSONObject inputData, Bundle bundle) {
        boolean canOpen = true;
        if (inputData == null) {
            canOpen = false;
        } else {
            int containerId = inputData.optInt("containerId");
            if (containerId == 0) {
                Activity activity = (Activity) context;
                Intent intent = new Intent();
                intent.setClass(activity, FragmentWrapperActivity.class);
                bundle.putString("bundle_key_fragment_class", GroupListEditFragment.class.getName());
                if (inputData != null) {
                    // The input is stored as its JSON text, and only in the wrapper branch. The
                    // in-container branch passes bundle unchanged.
                    bundle.putSerializable("bundle_key_gmu_input_params", inputData.toString());
                }

                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else {
                FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();
                GroupListEditFragment fragment = new GroupListEditFragment();
                fragment.setArguments(bundle);

                trans.replace(containerId, fragment);
                trans.attach(fragment);
                // commit only schedules the transaction, so the fragment is not yet attached when
                // openGMU returns true.
                trans.commit();
            }
        }

        return canOpen;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout parameters from XML have no
        // parent to resolve against.
        return View.inflate(layoutInflater.getContext(), R.layout.fragment_group_list_edit_viewflipper_layout, null);
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Later calls refresh only while the fragment is visible.
        if (mIsFirstRun || isVisible()) {
            mIsFirstRun = false;
            SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.edit_grouplist));
            getHeader().setTitle(title);
            getHeader().getBackBtn().setVisibility(View.VISIBLE);

            // Another screen leaves an operation in this runtime flag. "update" only refreshes
            // names in the adapter, "delete" lets the adapter apply its pending operation, and
            // anything else, including null or "done", reloads all groups from the database.
            String groupEditOperation = AppConfig.getRuntimeConfig("groupEdit_operate");
            if (!TextUtils.isEmpty(groupEditOperation) && groupEditOperation.equals("update")) {
                mGroupListAdapter.updateGroupDatasByUpdateName();
            } else if ("delete".equals(groupEditOperation)) {
                mGroupListAdapter.callbackOperate();
            } else {
                DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_GROUPS_LIST).execute();
            }
            // Resetting to "done" makes the next visible pass fall through to a full reload unless
            // another screen sets the flag again.
            AppConfig.setRuntimeConfig("groupEdit_operate", "done");

            // The clipboard check runs on each qualifying visible pass, and this fragment is
            // registered as the detector's callback.
            DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
            DetectManager.getInstance().setCallback(this);
        }
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();

        // onVisible and mHandler use the adapter and the header text views without null checks, so
        // they depend on this method having run first.
        mConfirmDialog = new ConfirmDialogFragment();
        mGroupPopupDialog = new GroupPopupDialog(getActivity());
        mGroupListAdapter = new GroupListEditAdapter(getActivity());
        mGroupListAdapter.setCallback(this);
        // The header is inflated from the application context with no parent, so it is not
        // attached until addHeaderView.
        mHeadView = LayoutInflater.from(PinkeApplication.getInstance().getApplicationContext()).inflate(
                R.layout.group_list_item_headview_layout, null);
        mGroupAllLayout = (RelativeLayout) mHeadView.findViewById(R.id.group_all_rl);
        mGroupAllCollectTv = (TextView) mHeadView.findViewById(R.id.group_all_collect_tv);
        mGroupAllCollectIv = (ImageView) mHeadView.findViewById(R.id.group_all_share_iv);
        mGroupDefaultLayout = (RelativeLayout) mHeadView.findViewById(R.id.group_default_rl);
        mGroupDefaultCollectTv = (TextView) mHeadView.findViewById(R.id.group_default_collect_tv);
        mGroupDefaultCollectIv = (ImageView) mHeadView.findViewById(R.id.group_default_share_iv);

        mViewFlipper = (ViewFlipper) findViewById(R.id.group_list_edit_viewflipper);
        mGroupAddBtn = (Button) findViewById(R.id.group_add_btn);
        mGroupListView = (ListView) findViewById(R.id.group_list_edit_listview);
        // The header goes on before mHandler sets the adapter. Older platform versions of ListView
        // reject headers added after setAdapter.
        mGroupListView.addHeaderView(mHeadView);

        setAddGroupListener();
    }

    private void setAddGroupListener() {
        mGroupAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips re-wiring and re-showing while the popup is already open.
                if (!mGroupPopupDialog.isShowing()) {
                    // The confirm listener is replaced every time the popup opens.
                    mGroupPopupDialog.setConfirmBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.popup_confirm_btn:
                                    String groupName = mGroupPopupDialog.getInputGroupText();
                                    // Whitespace-only input is rejected: "  " trims to "" and
                                    // shows the warning. The popup stays open because this path
                                    // breaks out before the dismiss.
                                    if (StringUtil.isNullOrEmpty(groupName.trim())) {
                                        // Keep the popup open so the name can be corrected
                                        showWarningDialog(getActivity().getString(R.string.invalid_group_name), "", false,
                                                "InvalidGroupNameHint");
                                        break;
                                    } else {
                                        GroupItem groupItem = new GroupItem();
                                        // The untrimmed text is stored, so " Work " keeps its
                                        // spaces. The description starts from a count of 0, and
                                        // the update time is the current epoch milliseconds.
                                        groupItem.setName(groupName);
                                        groupItem.setDesc(String.format(getString(R.string.collects), 0));
                                        groupItem.setUpdateTime(System.currentTimeMillis());
                                        groupItem.setOperate("finish");
                                        mGroupListAdapter.addGroupData(groupItem);
                                        // Clearing the input before dismissing means the next
                                        // showAddGroup starts empty.
                                        mGroupPopupDialog.clearInputGroupText();
                                    }
                                    // A valid name falls through to dismiss the popup
                                default:
                                    mGroupPopupDialog.dismissPopupDialog();
                                    break;
                            }
                        }
                    });
                    mGroupPopupDialog.showAddGroup();
                }
            }
        });
    }

    private void setRestoreGroupListener() {
        mGroupListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter's group status is restored when the user starts dragging or
                // flinging, but not when scrolling settles to idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mGroupListAdapter.restoreGroupStatus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void refreshAllCollectDesc(String allCollectDesc) {
        // The adapter supplies already formatted text, unlike mHandler, which formats a raw count.
        mGroupAllCollectTv.setText(allCollectDesc);
    }

    @Override
    public void refreshDefaultCollectDesc(String defaultCollectDesc) {
        mGroupDefaultCollectTv.setText(defaultCollectDesc);
    }

    @Override
    public void openGroupDetail(GroupItem groupItem) {

    }

    /**
     * Does nothing while the confirm dialog is showing. getDialog() is null before the first show,
     * which lets that first show through. The same ConfirmDialogFragment instance is reused, and
     * its arguments are replaced on each call.
     */
    private void showWarningDialog(String descText, String btnText, boolean showBtn, String tag) {
        Dialog dialog = mConfirmDialog.getDialog();
        if (dialog == null || !dialog.isShowing()) {
            Bundle dialogData = new Bundle();
            dialogData.putString(ConfirmDialogFragment.KEY_DESC, descText);
            dialogData.putString(ConfirmDialogFragment.KEY_BTN_TEXT, btnText);
            dialogData.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, showBtn);
            mConfirmDialog.setArguments(dialogData);
            mConfirmDialog.show(getActivity().getFragmentManager(), tag);
        }
    }

    @Override
    public void footCallbackOperate(Bundle data) {
        // The foot dialog's Bundle is passed through to the fav_add module with no JSON input.
        GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_add", null, data);
    }

    /**
     * Holds the id and name of one group so a click can share that group.
     */
    private class GroupShareClickListener implements View.OnClickListener {
        private String mGroupId;
        private String mGroupName;

        public GroupShareClickListener(String id, String name) {
            mGroupId = id;
            mGroupName = name;
        }

        @Override
        public void onClick(View v) {
            Context context = PinkeApplication.getInstance().getApplicationContext();
            // Only the exact string "true" counts as logged in. null or any other value takes the
            // login path.
            String isLogin = AppConfig.getConfig("is_login");

            if (!"true".equals(isLogin)) {
                // With no network, a warning with a confirm button is shown. Otherwise the login
                // module is opened with a startPage URL.
                if (!NetworkManager.getInstance().isNetworkConnected()) {
                    showWarningDialog(getString(R.string.need_network), getString(R.string.confirm), true, "NeedNetworkHint");
                    LogUtils.e(TAG, "App need network now!");
                } else {
                    JSONObject loginJsonObj = new JSONObject();
                    try {
                        String url = HttpPostManager.getServerUrl(getActivity()) + "/login";
                        // The built URL has the form
                        // <server>/login?device_uid=<uuid>&callback=<server>/index.html&isPinKe.
                        String params = "device_uid=" + AppConfig.getDeviceUUID()
                                + "&callback=" + HttpPostManager.getServerUrl(getActivity()) + "/index.html&isPinKe";
                        loginJsonObj.put("startPage", url + "?" + params);
                    } catch (JSONException ex) {
                        // If building the JSON fails, the error is logged and the login module
                        // still opens with the object as it stands.
                        LogUtils.e(TAG, "loginOperation: " + Log.getStackTraceString(ex));
                    }

                    GmuManager.getInstance().openGmu(getActivity(), "gmu://login", loginJsonObj, null);
                }
            } else {
                // Selects favorites whose favorites_group_id equals this group's id. An empty
                // result shows a hint and nothing is shared.
                String groupToFavoriteIdsCondition = "favorites_group_id=" + "'" + mGroupId + "'";
                if (DBManager.getInstance().queryFavorites(groupToFavoriteIdsCondition).size() <= 0) {
                    showWarningDialog(getString(R.string.no_fav_to_share), "", false, "CanNotShareHint");
                } else {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setName(mGroupName);
                    groupItem.setGroupId(mGroupId);
                    // The share link is the fixed page plus the query that ToolUtil builds from
                    // the group's name and id.
                    final String url = "https://share.sample-portal.example/index.html" + ToolUtil.genGroupParam(groupItem);

                    // The group name fills both the title and the description formats. The icon is
                    // decoded, scaled to 60dp by 60dp and rounded with a 7dp corner radius. The
                    // parameters are set first because showShareDialog comes after and relies on
                    // them.
                    ShareManager.getInstance().setShareParams(getActivity(),
                            String.format(context.getString(R.string.share_title), mGroupName),
                            url, String.format(context.getString(R.string.share_desc), mGroupName),
                            BitmapUtil.getRoundedCornerBitmap(
                                    BitmapUtils.getZoomImage(
                                            BitmapFactory.decodeResource(context.getResources(), R.drawable.pinkeshare_source_icon),
                                            ToolUtil.dip2px(context, 60f), ToolUtil.dip2px(context, 60f)), ToolUtil.dip2px(context, 7f)
                            ));
                    ShareManager.getInstance().showShareDialog();
                }
            }
        }
    }
}
