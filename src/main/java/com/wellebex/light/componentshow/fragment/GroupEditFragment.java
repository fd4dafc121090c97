/*
 * Screen that renames or deletes a group handed over by the previous screen through the AppConfig
 * runtime config key "groupEdit". openGMU either launches FragmentWrapperActivity naming this
 * class or swaps the fragment into an existing container. onVisible loads the group and fills the
 * title field. The update button checks DBManager for a duplicate name before writing the item and
 * operation flags back to runtime config and going back. The delete button shows a confirm dialog
 * whose callbackOperate writes "delete" and goes back, so results travel through shared runtime
 * config keys rather than return values.
 */
package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.dialog.IConfirmDialogCallback;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.DetectManager;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.BitmapUtil;
import com.wellebex.light.componentshow.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEditFragment extends GMUBaseFragment implements IFootDialogCallback, IConfirmDialogCallback {

    private static final String TAG = GroupEditFragment.class.getSimpleName();
    private static boolean isMenuFragment = false;

    /**
     * Application context, so string lookups and SharedPreferences writes work without needing the
     * fragment's own attached context.
     */
    private Context mContext = PinkeApplication.getInstance().getApplicationContext();
    /**
     * Lets the setup in onVisible run on the first call even if isVisible() is still false at that
     * moment.
     */
    private boolean mIsFirstRun = true;

    private EditText mTitleText;
    private TextView mUpdateBtn, mDeleteBtn;
    /**
     * Filled from runtime config in onVisible; while it is null, the update button does nothing.
     */
    GroupItem mGroupItem;

    private TextView mFavNumView, mGroupNumView, mVersionNumView;
    private LinearLayout mPersonalAboutItem, mPersonalGroupItem, mPersonalFavItem, mPersonalfeedbackItem, mPersonalInfoItem;
    private TextView mPersonalLogoutItem;
    private ConfirmDialogFragment mConfirmDialog;
    private boolean mIsLogin = false;

    public static String getGMUName() {
        return "group_edit";
    }

    /**
     * Returns false only for null inputParams and true otherwise. The context is cast to Activity,
     * and on the containerId 0 path the bundle is written to, so it must not be null there.
     */
    public static boolean openGMU(Context context, JSONObject inputParams, Bundle bundle) {
        boolean result;

        if (inputParams == null) {
            return false;
        }

        // 如果containerId为0,启动新的Activity容器；如果container为非零值，将GMU装配到那个容器里
        int containerId = inputParams.optInt("containerId");
        // optInt gives 0 when "containerId" is absent, so a missing key also opens a new wrapper
        // activity.
        if(containerId == 0) {

            Activity activity = (Activity)context;
            Intent intent = new Intent();
            intent.setClass(activity, FragmentWrapperActivity.class);

            bundle.putString("bundle_key_fragment_class", GroupEditFragment.class.getName());
            if(inputParams != null) {
                // The parameters travel as their JSON string, which the wrapper activity receives
                // together with the fragment class name.
                bundle.putSerializable("bundle_key_gmu_input_params", inputParams.toString());
            }
            intent.putExtras(bundle);

            activity.startActivity(intent);
            result = true;
        } else {

            // 分两步，第一步，创建一个GMU； 第二步，将GMU装配到containerId指定的容器中
            FragmentManager manager = ((Activity)context).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();

            GroupEditFragment myFragment = new GroupEditFragment();
            myFragment.setArguments(bundle);
            // replace then attach, committed as one transaction that the FragmentManager runs
            // later, not within this call.
            trans.replace(containerId, myFragment);
            trans.attach(myFragment);
            trans.commit();
            result = true;
        }
        return result;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(inflater.getContext(), R.layout.fragment_group_edit_layout, null);
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();

        mTitleText = (EditText) findViewById(R.id.group_edit_title_et);
        mUpdateBtn = (TextView) findViewById(R.id.group_edit_update_btn);
        mDeleteBtn = (TextView) findViewById(R.id.group_edit_delete_btn);

        // The title is read at click time, and an empty text is accepted as the new name.
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = mTitleText.getText().toString();
                if (mGroupItem != null) {
                    // The name is set before the duplicate check, so the in-memory item keeps the
                    // typed name even when the warning is shown.
                    mGroupItem.setName(title);
                    updateGroupName(mGroupItem);
                }
            }
        });

        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOperation();
            }
        });

    }

    private void updateGroupName(GroupItem item) {
        // The check runs on the item that already carries the new name. A match shows a warning
        // with no button and keeps this screen open.
        if (DBManager.getInstance().isGroupExist(item)) {
            showWarningDialog(mContext.getString(R.string.group_exist), "", false, "GroupExitsHint");
        } else {
            // Stores the edited item plus the "update" and need-update flags, then goes back so
            // the previous screen can read them from runtime config.
            AppConfig.setRuntimeConfigEx("groupEdit", mGroupItem);
            AppConfig.setRuntimeConfig("groupEdit_operate", "update");
            AppConfig.setRuntimeConfig("group_need_update", "true");

            onBackButtonClicked(null);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (mIsFirstRun || isVisible()) {
            mIsFirstRun = false;

            getHeader().setTitle(mContext.getString(R.string.edit_group));
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn2().setVisibility(View.GONE);

            // Read again on every qualifying visibility change, so the field is reset to the
            // stored name each time.
            mGroupItem = (GroupItem) AppConfig.getRuntimeConfigEx("groupEdit");
            if (mGroupItem != null)
                mTitleText.setText(mGroupItem.getName());

            DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
            // Registers this fragment so clipboard detection can report back through
            // footCallbackOperate.
            DetectManager.getInstance().setCallback(this);
        }
    }

    @Override
    public void footCallbackOperate(Bundle bundle) {
        // Forwards the bundle from clipboard detection to the favourite-add screen, with no input
        // params.
        GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_add", null, bundle);
    }

    @Override
    public void callbackOperate() {

        // Called when the delete confirmation is accepted. Only the operation flag is set; the
        // item under "groupEdit" stays as the previous screen stored it.
        AppConfig.setRuntimeConfig("groupEdit_operate", "delete");
        onBackButtonClicked(null);
    }

    public BitmapDrawable roundBitmap(int id) {
        // Decodes the drawable resource, then BitmapUtil crops it to a round bitmap for the
        // returned drawable.
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), id);
        Bitmap bitmap = BitmapUtil.toRoundBitmap(bitmap1);
        return new BitmapDrawable(bitmap);
    }

    public BitmapDrawable roundBitmap(Bitmap bit) {
        Bitmap bitmap = BitmapUtil.toRoundBitmap(bit);
        return new BitmapDrawable(bitmap);
    }

    /**********************************************************************
     * 描述：删除分组
     */
    private void deleteOperation() {
        // The single dialog instance is shared with showWarningDialog. Setting this fragment as
        // callback before showing makes the confirm button reach callbackOperate.
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialogFragment();
        }
        mConfirmDialog.setCallback(this);
        showWarningDialog(mContext.getString(R.string.delete_group_text), mContext.getString(R.string.delete), true,
                "DeleteWarningHint");
    }

    /******************************************************************
     * 消息处理：更新收藏数、分组数，缓存图标
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Consts.DB_QUERY_ALL_COLLECT_COUNT:
                    // The sender must put an Integer in obj; it fills the count placeholder in the
                    // collects string.
                    int favNum = (Integer) msg.obj;
                    mFavNumView.setText(String.format(getString(R.string.collects), favNum));
                    break;
                case Consts.DB_QUERY_ALL_GROUPS_LIST:
                    ArrayList<GroupItem> groupList = (ArrayList<GroupItem>) msg.obj;
                    // 默认分组也计入总数
                    int groupNum = 1;
                    if (groupList != null && !groupList.isEmpty()) {
                        groupNum += groupList.size();
                    }
                    mGroupNumView.setText(groupNum + "分组");
                    break;
                case Consts.HTTP_GET_FAVORITE_ICON:
                    Bundle data = msg.getData();
                    String urlId = data.getString("icon_url");
                    Bitmap bitmapIcon = data.getParcelable("icon_bitmap");
                    // The fetched icon is cached in SharedPreferences as base64 text keyed by its
                    // URL, so it can later be read back without another request.
                    String base64 = BitmapUtil.bitmapToBase64(bitmapIcon);
                    SharedPrefUtil.putString(mContext, urlId, base64);

                    break;
            }
            super.handleMessage(msg);
        }
    };


    public void loginOperation() {
        // 首先检测网络状态
        if (!NetworkManager.getInstance().isNetworkConnected()) {
            String currentText = getString(R.string.need_network);
            showWarningDialog(currentText,
                    getString(R.string.confirm), true, "NeedNetworkHint");

            LogUtils.e(TAG, "App need network now!");
        } else {
            JSONObject options = new JSONObject();
            try {
                // Produces, for example, server + "/login?device_uid=<uuid>&callback=" + server +
                // "/index.html&isPinKe", where the last part is a bare flag with no value.
                String url = HttpPostManager.getServerUrl(getActivity()) + "/login";
                String param = "device_uid" + "="
                        + AppConfig.getDeviceUUID() + "&"
                        + "callback" + "=" + HttpPostManager.getServerUrl(getActivity())
                        + "/index.html&" + "isPinKe";

                options.put("startPage",
                        url + "?" + param);

            } catch (JSONException e) {
                LogUtils.e(TAG,
                        "loginOperation: " + Log.getStackTraceString(e));
            }
            // Runs even after a JSONException, in which case options may lack "startPage".
            GmuManager.getInstance().openGmu(getActivity(), "gmu://login",
                    options, null);
        }
    }

    private void showWarningDialog(String waringText, String btnText, boolean isShowBtn, String tag) {
        // 显示提示框
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialogFragment();
        }
        // A dialog that is already showing is left alone, so repeated taps don't stack dialogs.
        // Otherwise its arguments are replaced with the new text, button label and button
        // visibility.
        if (null == mConfirmDialog.getDialog() || !mConfirmDialog.getDialog().isShowing()) {
            Bundle bundle = new Bundle();
            bundle.putString(ConfirmDialogFragment.KEY_DESC, waringText);
            bundle.putString(ConfirmDialogFragment.KEY_BTN_TEXT, btnText);
            bundle.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, isShowBtn);
            mConfirmDialog.setArguments(bundle);
            mConfirmDialog.show(getActivity().getFragmentManager(), tag);
        }
    }

    class SortByDate implements Comparator {
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            FavoritesItem iten1 = (FavoritesItem) object1; // 先转换类型
            FavoritesItem iten2 = (FavoritesItem) object2;
            // Returns 1 when the first item's date is greater and 0 otherwise, so an earlier date
            // and an equal date give the same result.
            return iten1.getDate() > iten2.getDate() ? 1 : 0;
        }
    }

}
