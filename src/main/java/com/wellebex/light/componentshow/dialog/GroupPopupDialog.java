/*
 * Bottom-anchored popup that lets the user pick a group or type a new group name, and dims the
 * host activity's window while shown. showGroupList() starts an asynchronous database query; its
 * result comes back through mHandler and fills the adapter after the popup is already visible.
 * showAddGroup() hides the list area and shows only the input. Picking a row or the default entry
 * dismisses the popup and reports the choice to the callback, with null for the default. The two
 * buttons respond only after setConfirmBtnClickListener is called.
 */
package com.wellebex.light.componentshow.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.adapter.GroupPopupAdapter;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.GroupItem;

import java.util.ArrayList;

/**
 * 分组弹出框：
 * showGroupList()显示“默认”及数据库中的分组供选择，并可在下方输入新分组；
 * showAddGroup()只显示新分组名称的输入。
 * 按钮（确认R.id.popup_confirm_btn、取消）的点击交给setConfirmBtnClickListener设置的监听处理。
 */
public class GroupPopupDialog extends PopupWindow {

    private Activity mActivity;
    private TextView mTitle;
    private View mGroupListArea;
    private EditText mGroupInput;
    private GroupPopupAdapter mAdapter;
    private IGroupPopupCallback mCallback;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the dialog,
     * and the adapter is updated on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 分组列表查询完毕
                case Consts.DB_QUERY_ALL_GROUPS_POPUP:
                    // msg.obj is cast unchecked to a list of GroupItem; a message carrying
                    // anything else throws ClassCastException here.
                    mAdapter.setGroupDatas((ArrayList<GroupItem>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public GroupPopupDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        // Inflated without a root, so the popup's size comes from setWidth and setHeight below,
        // not from layout params.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.group_popup_layout, null);
        mTitle = (TextView) contentView.findViewById(R.id.popup_title_tv);
        mGroupListArea = contentView.findViewById(R.id.popup_group_list_area);
        mGroupInput = (EditText) contentView.findViewById(R.id.popup_group_et);

        mAdapter = new GroupPopupAdapter(activity);
        ListView groupListView = (ListView) contentView.findViewById(R.id.popup_group_lv);
        groupListView.setAdapter(mAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the clicked row is cast to GroupItem and passed on.
                selectGroup((GroupItem) mAdapter.getItem(position));
            }
        });
        contentView.findViewById(R.id.popup_default_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(null);
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the input field take keyboard focus, and outside touches then dismiss the
        // popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.PopupAnimation);
        // Resize mode shrinks the window to make room for the soft keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 关闭时恢复窗口亮度
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether by button, back key or outside touch, restores the full
                // window alpha that showPopup() lowered.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 设置选择分组的回调
     * @param callback 回调
     */
    public void setCallback(IGroupPopupCallback callback) {
        mCallback = callback;
    }

    /**
     * 设置弹出框按钮的点击监听（确认按钮id为R.id.popup_confirm_btn）
     * @param listener 监听
     */
    public void setConfirmBtnClickListener(View.OnClickListener listener) {
        // Confirm and cancel share one listener, which must tell them apart by view id; before
        // this call neither button reacts.
        getContentView().findViewById(R.id.popup_confirm_btn).setOnClickListener(listener);
        getContentView().findViewById(R.id.popup_cancel_btn).setOnClickListener(listener);
    }

    public String getInputGroupText() {
        return mGroupInput.getText().toString();
    }

    public void clearInputGroupText() {
        mGroupInput.setText("");
    }

    public void dismissPopupDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 只显示新建分组的输入框
     */
    public void showAddGroup() {
        mTitle.setText(R.string.popup_add_group);
        // The list area is hidden while the title and input stay.
        mGroupListArea.setVisibility(View.GONE);
        showPopup();
    }

    /**
     * 显示分组列表（默认+数据库中的分组）
     */
    public void showGroupList() {
        mTitle.setText(R.string.popup_select_group);
        mGroupListArea.setVisibility(View.VISIBLE);
        // A new query runs on every call; the popup shows at once, and the list fills in when the
        // result message arrives.
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_GROUPS_POPUP).execute();
        showPopup();
    }

    public GroupPopupAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 设置窗口的透明度
     * @param alpha 0.0-1.0
     */
    public void backgroundAlpha(float alpha) {
        // Alpha applies to the whole activity window, dimming everything behind the popup.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    private void showPopup() {
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The window is dimmed to half opacity after the popup is shown; the dismiss listener sets
        // it back to 1.
        backgroundAlpha(0.5f);
    }

    private void selectGroup(GroupItem groupItem) {
        // Dismissing first also restores the window alpha before the callback runs.
        dismissPopupDialog();
        if (mCallback != null) {
            mCallback.callbackOperate(groupItem);
        }
    }
}
