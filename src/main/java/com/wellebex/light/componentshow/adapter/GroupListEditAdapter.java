/*
 * Editable group list whose rows offer share, pin-to-top, rename and delete actions on the
 * mGroupDatas list inherited from GroupBaseAdapter. Rename and delete happen in two steps: the
 * click stores the row index in mPosition, then updateGroupDatasByUpdateName (after the edit
 * screen) or callbackOperate (after the delete confirmation) works on that index. Changes go to
 * the local database through DBAsyncTask; pin and rename are also sent to the server through
 * HttpManager. Replies to both arrive at the inherited mHandler. Pin and delete set the
 * "group_need_update" runtime flag.
 */
package com.wellebex.light.componentshow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.HttpPostManager;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.dialog.IConfirmDialogCallback;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.HttpManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.ToolUtil;
import com.wellebex.light.componentshow.view.SlideDeleteView;
import com.wellebex.sharegmu.manager.ShareManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListEditAdapter extends GroupBaseAdapter implements IConfirmDialogCallback {

    private final static String TAG = GroupListEditAdapter.class.getSimpleName();

    /**
     * Index of the row waiting for a rename or delete, or -1 when none is pending; callbackOperate
     * resets it.
     */
    private int mPosition = -1;
    /**
     * restoreGroupStatus collapses every view held here and then empties the list.
     */
    private List<SlideDeleteView> mSlideDelViews = new ArrayList<>();

    public GroupListEditAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_slide_content_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.mName = (TextView) convertView.findViewById(R.id.group_name_tv);
            viewHolder.mTop = (ImageView) convertView.findViewById(R.id.group_top_iv);
            viewHolder.mEdit = (ImageView) convertView.findViewById(R.id.group_edit_iv);
            viewHolder.mShare = (ImageView) convertView.findViewById(R.id.group_share_iv);
            viewHolder.mDelete = (ImageView) convertView.findViewById(R.id.group_delete_iv);
            viewHolder.mDeleteLayout = (RelativeLayout) convertView.findViewById(R.id.group_del_rl);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mName.setText(mGroupDatas.get(position).getName());
        viewHolder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGroupDatas != null) {
                    String isLogin = AppConfig.getConfig("is_login");
                    // When not logged in, sharing either warns that a network is needed or opens
                    // the login module. Its startPage is the server's /login URL, with the device
                    // id and the index page as the callback.
                    if(!"true" .equals(isLogin)) {
                        if (!NetworkManager.getInstance().isNetworkConnected()) {
                            showWarningDialog(mContext.getString(R.string.need_network), mContext.getString(R.string.confirm), true, "NeedNetworkHint");
                            LogUtils.e(TAG, "App need network now!");
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                String url = HttpPostManager.getServerUrl(mContext) + "/login";
                                String param = "device_uid=" + AppConfig.getDeviceUUID() + "&callback=" + HttpPostManager.getServerUrl(mContext) + "/index.html" + "&isPinKe";
                                jsonObject.put("startPage", url + "?" + param);
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "loginOperation: " + Log.getStackTraceString(e));
                            }
                            GmuManager.getInstance().openGmu(mContext, "gmu://login", jsonObject, null);
                        }
                    } else {
                        // When logged in, a group can only be shared if the database holds at
                        // least one favorite for it.
                        if(DBManager.getInstance().queryFavorites(mGroupDatas.get(position)).size() <= 0) {
                            showWarningDialog(mContext.getString(R.string.no_fav_to_share), "", false, "CanNotShareHint");
                        } else {
                            String groupUrl = "https://share.example/index.html" + ToolUtil.genGroupParam(mGroupDatas.get(position));
                            ShareManager.getInstance().setShareParams(mContext, String.format(mContext.getString(R.string.share_title), mGroupDatas.get(position).getName()), groupUrl, String.format(mContext.getString(R.string.share_desc), mGroupDatas.get(position).getName()), getDrawByAssetsName("GroupShareIcon"));
                            ShareManager.getInstance().showShareDialog();
                        }
                    }
                }
            }
        });
        viewHolder.mTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGroupDatas != null) {
                    updateGroupDatasByIsTop(position);
                }
            }
        });

        viewHolder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGroupDatas != null) {
                    // Remembered so that updateGroupDatasByUpdateName knows which row to rename.
                    // The item is handed to the edit screen through the "groupEdit" runtime
                    // config.
                    mPosition = position;
                    AppConfig.setRuntimeConfigEx("groupEdit", mGroupDatas.get(position));
                    GmuManager.getInstance().openGmu(mContext, "gmu://group_edit", null, null);
                }
            }
        });

        viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGroupDatas != null) {
                    mPosition = position;
                    // Routes the dialog's confirm action to callbackOperate, which deletes the row
                    // at mPosition.
                    mConfirmDialog.setCallback(GroupListEditAdapter.this);
                    showWarningDialog(mContext.getString(R.string.delete_group_text), mContext.getString(R.string.delete), true, "DeleteWarningHint");
                }
            }
        });

        return convertView;
    }

    /**
     * 设置自选置顶的数据更新操作
     * @param idx 自选项索引号
     */
    public void updateGroupDatasByIsTop(int idx) { //置顶
        // Index 0 is already on top, so nothing is done for it.
        if(idx != 0) {
            GroupItem groupItem = mGroupDatas.get(idx);

            long curTime = System.currentTimeMillis();

            // isTop holds a timestamp, and the pinned item's value must exceed the current top
            // item's. For example, with the top at 1000 and the clock at 900, the new value is
            // 1001.
            if(curTime < mGroupDatas.get(0).getIsTop()) {
                curTime = mGroupDatas.get(0).getIsTop() + 1;
            }

            groupItem.setUpdateTime(curTime);
            groupItem.setIsTop(curTime);
            if(idx != 0) {
                // Moves the item to the front so the list order matches the new isTop values.
                mGroupDatas.remove(idx);
                mGroupDatas.add(0, groupItem);
                notifyDataSetChanged();
            }

            DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_ITEM).execute(groupItem);
            HttpManager.getInstance().updateGroup(groupItem, mHandler);

            AppConfig.setRuntimeConfig("group_need_update", "true");
        }
    }

    /**
     * 设置自选名修改后的数据更新操作
     */
    public void updateGroupDatasByUpdateName() {
        // Reads the item left under "groupEdit" and copies its name into the row at mPosition.
        // This requires the edit click to have set mPosition first.
        GroupItem groupItem = (GroupItem) AppConfig.getRuntimeConfigEx("groupEdit");

        if(groupItem != null) {
            groupItem.setUpdateTime(System.currentTimeMillis());
            mGroupDatas.get(mPosition).setName(groupItem.getName());
            notifyDataSetChanged();

            DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_ITEM).execute(groupItem);
            HttpManager.getInstance().updateGroup(groupItem, mHandler);
        }
    }

    @Override
    public void callbackOperate() {
        if (mPosition >= 0) {
            // Both deletes are queued with the item before it leaves the list. The
            // DB_DELETE_GROUP_BY_ID reply makes the base handler call notifyDataSetChanged.
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_DELETE_GROUP_BY_ID).execute(mGroupDatas.get(mPosition));
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_DELETE_FAVORITE_BY_GROUP_ID).execute(mGroupDatas.get(mPosition));
            mGroupDatas.remove(mPosition);
            AppConfig.setRuntimeConfig("group_need_update", "true");
        }
        // Reset in every case, so a later confirm cannot act on a stale index.
        mPosition = -1;
    }

    private void closeOtherItem() {
        for (ListIterator<SlideDeleteView> slideDeleteListIterator = mSlideDelViews.listIterator(); slideDeleteListIterator.hasNext(); ) {
            // Collapses each slide view's delete area before the list is cleared.
            slideDeleteListIterator.next().isShowDelete(false);
        }
        mSlideDelViews.clear();
    }

    /**
     * 通过图片名字获取图片资源
     * @param imgName 图片名
     * @return 根据图片名获取到的Bitmap
     */
    private Bitmap getDrawByAssetsName(String imgName) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = mContext.getApplicationContext().getAssets().open(String.format("gmu/gmu_icon/%s.png", imgName));
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // ARGB_4444 uses two bytes per pixel, half the memory of ARGB_8888, which is enough
            // for the share icon.
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            LogUtils.e(TAG, "getDrawByAssetsName decodeStream: " + Log.getStackTraceString(e));
        } finally {
            try {
                if(is != null) {
                    is.close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getDrawByAssetsName close: " + Log.getStackTraceString(e));
            }
        }

        return bitmap;
    }

    /**
     * 自选列表重置编辑状态
     */
    public void restoreGroupStatus() {
        closeOtherItem();
    }

    /**
     * Only the name and the four action views are bound here; the other fields stay unset.
     */
    static class ViewHolder {
        TextView mName;
        TextView mDesc;
        ImageView mTop;
        ImageView mEdit;
        ImageView mShare;
        ImageView mDelete;
        SlideDeleteView mSlideDeleteView;
        RelativeLayout mDeleteLayout;
    }

}
