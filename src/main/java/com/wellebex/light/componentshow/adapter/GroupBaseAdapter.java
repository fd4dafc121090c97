/*
 * Holds the list of user-created groups behind a group list view and relays database and network
 * results back into it. setGroupDatas removes the two built-in groups, and addGroupData checks a
 * new name, appends the item in memory and queues an asynchronous database insert. When the
 * insert's message reaches mHandler, the handler looks up the new group's id: from the server when
 * logged in and online, otherwise from the local database. Both lookups treat the last list
 * element as the new group, so it must still be last when the reply arrives. Subclasses set
 * mContext, which must be an Activity for dialogs to show, and supply getView.
 */
package com.wellebex.light.componentshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.HttpManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class GroupBaseAdapter extends BaseAdapter {

    protected Context mContext;
    /**
     * Shared with subclasses and with mHandler. setGroupDatas stores the caller's list object
     * itself, so removals made here also change the caller's list.
     */
    protected ArrayList<GroupItem> mGroupDatas = new ArrayList<>();
    /**
     * A single dialog instance is reused for every warning; showWarningDialog only shows it when
     * it is not already on screen.
     */
    protected ConfirmDialogFragment mConfirmDialog = new ConfirmDialogFragment();
    protected IGroupFunctionCallback mGroupFunctionCallback;

    @Override
    public int getCount() {
        return mGroupDatas != null ? mGroupDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mGroupDatas != null ? mGroupDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when rows are moved or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base class builds no rows; subclasses return the real views.
        return null;
    }

    public void setGroupDatas(ArrayList<GroupItem> groupDatas) {
        mGroupDatas = groupDatas;
        // Removing through the iterator avoids a ConcurrentModificationException while the
        // built-in groups are filtered out by their localized names.
        Iterator<GroupItem> its = mGroupDatas.iterator();
        while(its.hasNext()) {
            GroupItem groupItem = its.next();
            if(mContext.getString(R.string.all).equals(groupItem.getName()) || mContext.getString(R.string.defaults).equals(groupItem.getName())) {
                its.remove();
            }
        }
    }

    public void addGroupData(GroupItem groupItem) {
        if(mGroupDatas != null) {
            // The name is checked after trimming, but the item is later stored with its name as
            // given.
            if(StringUtil.isNullOrEmpty(groupItem.getName().trim())) {
                showWarningDialog(mContext.getString(R.string.invalid_group_name), "", false, "InvalidGroupNameHint");
                return;
            }
            // A reserved name, or a group the database already reports as existing, is rejected as
            // a duplicate. This database check runs on the calling thread.
            if(mContext.getString(R.string.all).equals(groupItem.getName().trim()) || mContext.getString(R.string.defaults).equals(groupItem.getName().trim()) || DBManager.getInstance().isGroupExist(groupItem)) {
                showWarningDialog(mContext.getString(R.string.group_exist), "", false, "GroupExitsHint");
                return;
            }
            // Appended before the insert finishes, so the DB_ADD_GROUP_ITEM handler can find the
            // new group at the end of the list.
            mGroupDatas.add(groupItem);
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_ADD_GROUP_ITEM).execute(groupItem);
            AppConfig.setRuntimeConfig("group_need_update", "true");
        }
    }

    protected void showWarningDialog(String content, String btnText, boolean isShowBtn, String tag) {
        // getDialog() is null before the first show, so the first warning always passes this
        // guard.
        if (mConfirmDialog.getDialog() == null || !mConfirmDialog.getDialog().isShowing()) {
            Bundle bundle = new Bundle();
            bundle.putString(ConfirmDialogFragment.KEY_DESC, content);
            bundle.putString(ConfirmDialogFragment.KEY_BTN_TEXT, btnText);
            bundle.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, isShowBtn);
            // Arguments are replaced on every call, so the dialog shows only the latest text,
            // button label and button visibility.
            mConfirmDialog.setArguments(bundle);
            mConfirmDialog.show(((Activity) mContext).getFragmentManager(), tag);
        }
    }

    /**
     * 设置自定义回调
     * @param callback 回调参数
     */
    public void setCallback(IGroupFunctionCallback callback) {
        mGroupFunctionCallback = callback;
    }

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Consts.DB_QUERY_ALL_COLLECT_COUNT:
                    // msg.obj must be an Integer count, formatted into the collects string.
                    // setCallback must have been called before these messages arrive.
                    mGroupFunctionCallback.refreshAllCollectDesc(String.format(mContext.getString(R.string.collects),((Integer)msg.obj).intValue()));
                    break;

                case Consts.DB_QUERY_DEFAULT_COLLECT_COUNT:
                    mGroupFunctionCallback.refreshDefaultCollectDesc(String.format(mContext.getString(R.string.collects), ((Integer) msg.obj).intValue()));
                    break;

                case Consts.DB_ADD_GROUP_ITEM:
                    notifyDataSetChanged();
                    String isLogin = AppConfig.getConfig("is_login");
                    if (("true".equals(isLogin)) && (NetworkManager.getInstance().isNetworkConnected())) {
                        HttpManager.getInstance().queryAllGroups(mHandler);
                    } else { //离线时从本地数据库取自选的id
                        // Offline path: the last item is taken as the one just inserted. Single
                        // quotes are doubled for the SQL literal, so O'Neil becomes
                        // group_name='O''Neil'.
                        GroupItem groupItem = mGroupDatas.get(mGroupDatas.size() - 1);
                        String where = "group_name='" + groupItem.getName().replace("'", "''") + "'";
                        GroupItem localGroup = DBManager.getInstance().queryGroup(where);
                        groupItem.setGroupId(String.valueOf(localGroup.getId()));
                    }
                    break;

                case Consts.DB_DELETE_GROUP_BY_ID:
                    notifyDataSetChanged();
                    break;

                case Consts.HTTP_QUERY_ALL_GROUPS:
                    // The server's full group list. Each entry that equals the last local item
                    // gives that item its server group id.
                    ArrayList<GroupItem> groupItems = (ArrayList<GroupItem>) msg.obj;
                    if (mGroupDatas == null || mGroupDatas.isEmpty()) {
                        break;
                    }
                    for (GroupItem groupItem : groupItems) {
                        if (mGroupDatas.get(mGroupDatas.size() - 1).equals(groupItem)) {
                            GroupItem group = mGroupDatas.get(mGroupDatas.size() - 1);
                            group.setGroupId(groupItem.getGroupId());

                            // If the matched group carries a reserved name, its server id is also
                            // stored in shared preferences under all_group_id or default_group_id.
                            if (mContext.getString(R.string.all).equals(groupItem.getName())) {
                                SharedPrefUtil.putString(mContext, "all_group_id", groupItem.getGroupId());
                            } else if (mContext.getString(R.string.defaults).equals(groupItem.getName())) {
                                SharedPrefUtil.putString(mContext, "default_group_id", groupItem.getGroupId());
                            }
                            mGroupDatas.remove(mGroupDatas.size() - 1);
                            mGroupDatas.add(group);
                            // The queued database update is given the server's item, not the local
                            // list entry.
                            DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_ITEM).execute(groupItem);
                        }
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
