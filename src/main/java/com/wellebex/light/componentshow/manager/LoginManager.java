/*
 * Drives a post-login sync between the local database and the server. It fetches the user's photo
 * and the server timestamp, then either pulls and reconciles all groups and favorites or only
 * pushes local items that lack a server id. Each HTTP step replies through a Handler, and that
 * handler's case starts the next step, so the chain runs groups first, then favorites, then exit.
 * The singleton keeps the flow state in fields shared across these callbacks: the pending
 * callback, the upload counts, the group list being uploaded, both timestamps and the need-update
 * flag.
 */
package com.wellebex.light.componentshow.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.network.HttpPostManager;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.BitmapUtil;
import com.wellebex.light.componentshow.util.HttpUtil;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import java.util.ArrayList;

public class LoginManager {

    /**
     * Context captured on the first getInstance call only; later calls with another context do not
     * replace it.
     */
    private static Context sContext;
    private static LoginManager sInstance;
    /**
     * Number of favorites in the current upload batch; loginSyncFinishHandler ends the sync when a
     * reply's what equals it. Starts at -1, so no positive reply index matches before a batch is
     * sent.
     */
    private Integer uploadFavoritesize = -1;
    /**
     * Number of groups in the current upload batch; replies carry what from 1 to this value, and
     * the reply equal to it moves on to favorites. The -1 start makes the range check in the group
     * handler empty.
     */
    private Integer uploadGroupsize = -1;
    IsyncLoginCallback mCallback;
    private FavoritesItem mFavItem;
    /**
     * Groups being uploaded, in send order; the upload handler reads entry what-1, so this must be
     * the same list passed to upLoadAllGroupInfoAsyncToServer.
     */
    private ArrayList<GroupItem> mGroupItemsArrayList = new ArrayList<>();
    /**
     * Stored server timestamp as read in checkUpdate, -1 when none was saved; exit compares
     * against it to see whether the preference changed meanwhile.
     */
    private long mLocTimestamp = 0;
    private long mServerTimestamp = 0;

    /**
     * The Handler fields are initialised with the instance created here, so they are bound to the
     * looper of the thread making the first call.
     */
    public static synchronized LoginManager getInstance(Context context) {
        if (sInstance == null) {
            sContext = context;
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Stores the callback that exit will call, then starts two independent requests; only the
     * timestamp reply continues the sync chain, while the icon reply just caches the image.
     */
    public void syncLoginInformation(final IsyncLoginCallback isyncLoginCallback) {
        mCallback = isyncLoginCallback;
        getUserIconAsyncFromServer();
        getServerTimestamp();
    }

    /**
     * 从服务端获取用户头像
     */
    public void getUserIconAsyncFromServer() {
        String headImg = AppConfig.getConfig("personalPhoto");
        // The URL is the server base plus /data/file/ and the configured photo id, asking for the
        // image type.
        String iconUrl = HttpPostManager.getServerUrl(sContext) + "/data/file/" + headImg + "?type=image";
        HttpManager.getInstance().getHttpImage(iconUrl, mHandler, Consts.HTTP_GET_USER_ICON);
    }

    /**
     * 保存用户头像
     */
    public void saveUserIcon(Message msg) {
        // The bitmap arrives in the message bundle under icon_bitmap; a null one leaves the
        // previously cached Base64 value untouched.
        Bitmap headBmp = msg.getData().getParcelable("icon_bitmap");
        if (headBmp != null) {
            SharedPrefUtil.putString(sContext, "personal_photo_cache", BitmapUtil.bitmapToBase64(headBmp));
        }
    }

    /**
     * 获取服务器时间戳
     */
    public void getServerTimestamp() {
        // The reply arrives on mHandler as HTTP_GET_SERVER_TIMESTAMP, with the time or a negative
        // code in msg.obj.
        HttpManager.getInstance().getServerTimestamp(mHandler);
    }

    /**
     * Chooses between a full refresh and an upload-only pass. Example: stored timestamp 100 and
     * server 120 differ, so groups are fetched from the server; with both at 120 and no forced
     * flag, only local groups without a server id are uploaded.
     */
    public void checkUpdate(long serTime) {
        mLocTimestamp = SharedPrefUtil.getLong(PinkeApplication.getInstance().getApplicationContext(), "key_server_timestamp", -1);
        mServerTimestamp = serTime;
        // A forced-refresh flag in preferences overrides a matching timestamp; it is cleared right
        // away, so it applies to one sync only.
        boolean isNeedUpdate = SharedPrefUtil.getBoolean(PinkeApplication.getInstance().getApplicationContext(), "key_need_update", false);
        if (isNeedUpdate) {
            mIsNeedUpdate = true;
            //reset keyNeedUpdate
            SharedPrefUtil.putBoolean(PinkeApplication.getInstance().getApplicationContext(), "key_need_update", false);
            //获取服务器端分组信息
            getAllGroupInfoAsyncFromServer();
        } else if (serTime != mLocTimestamp) {
            mIsNeedUpdate = true;
            getAllGroupInfoAsyncFromServer();
        } else {
            ArrayList<GroupItem> uploadGroupItems = getUnUploadGroupItems(); //获取所有未上传到服务器的分组
            // 上传完成的回调按下标从 mGroupItemsArrayList 中取分组
            mGroupItemsArrayList = uploadGroupItems;
            upLoadAllGroupInfoAsyncToServer(uploadGroupItems);
        }
    }

    /**
     * 获取服务端分组信息
     */
    public void getAllGroupInfoAsyncFromServer() {
        HttpManager.getInstance().queryAllGroups(mHandler);
    }

    /**
     * 保存服务端分组信息
     */
    public void saveAllGroupInfoToDBFromServer(Message msg) {
        // Server groups are written in list order with orderIdx 0, 1, 2, and so on, so the local
        // order follows the server's order.
        ArrayList<GroupItem> groupItemsArrayList = (ArrayList<GroupItem>) msg.obj; //获取所有从服务端获取的分组
        if (groupItemsArrayList != null && !groupItemsArrayList.isEmpty()) {
            int i = 0;
            for (GroupItem item : groupItemsArrayList) {
                item.setOrderIdx(i++);
                DBManager.getInstance().syncLocalGroup(item);
            }
        }

    }

    /**
     * 获取未上传到服务器的分组信息
     */
    public ArrayList<GroupItem> getUnUploadGroupItems() {
        ArrayList<GroupItem> groupItemsArrayList = getAllGroupInfoFromDB(); //获取本地所有分组信息
        ArrayList<GroupItem> unUploadGroups = new ArrayList<>();
        if (groupItemsArrayList != null && !groupItemsArrayList.isEmpty()) {
            for (GroupItem item : groupItemsArrayList) {
                // An item counts as not uploaded when its id is empty or not exactly 24
                // characters; a 24-character id is taken as server-assigned.
                if (TextUtils.isEmpty(item.getGroupId()) || item.getGroupId().length() != 24) {
                    unUploadGroups.add(item);
                }
            }
        }
        return unUploadGroups;

    }

    /**
     * Filters the local list in place. Afterwards it holds only groups that match no server group
     * and were not deleted, that is, groups whose id is empty or at most 23 characters. Matched
     * groups are dropped because the server already has them; unmatched ones with a longer id are
     * removed from the database.
     */
    public void deleteGroupItemsByserver(Message msg, ArrayList<GroupItem> groupItemsArrayList_loc) {
        ArrayList<GroupItem> groupItemsArrayList_ser = (ArrayList<GroupItem>) msg.obj; //从服务端获取的所有分组信息
        ArrayList<GroupItem> needDeleteGroupItems = new ArrayList<>();
        boolean isServer;
        if (!groupItemsArrayList_loc.isEmpty()) {
            for (GroupItem item_loc : groupItemsArrayList_loc) {
                isServer = false;
                if (groupItemsArrayList_ser != null && !groupItemsArrayList_ser.isEmpty()) {
                    for (GroupItem item_ser : groupItemsArrayList_ser) {
                        // Relies on every server group having a non-null id, since equals is
                        // called on it.
                        if (item_ser.getGroupId().equals(item_loc.getGroupId())) {
                            isServer = true;
                            needDeleteGroupItems.add(item_loc);
                            break;
                        }
                    }
                }
                if (!isServer && !TextUtils.isEmpty(item_loc.getGroupId()) && item_loc.getGroupId().length() > 23) {
                    //isServer = false, 说明 服务端没有这个分组对应的实例。
                    //则在本地删除这个分组实例，以保持与服务端数据一致
                    DBManager.getInstance().deleteGroupOnDB(item_loc);
                    needDeleteGroupItems.add(item_loc);
                }
            }

            // Removal runs after the loop because changing a list while iterating it with for-each
            // throws ConcurrentModificationException.
            if (!needDeleteGroupItems.isEmpty()) {
                for (GroupItem item : needDeleteGroupItems) {
                    groupItemsArrayList_loc.remove(item);
                }
            }
        }

    }

    /**
     * Stamps every item in memory with the given time; nothing is written to the database here.
     */
    public void setGroupUpdateTime(ArrayList<GroupItem> groupItemsArrayList, long time) {
        if (groupItemsArrayList != null && !groupItemsArrayList.isEmpty()) {
            for (GroupItem item : groupItemsArrayList) {
                item.setUpdateTime(time);
            }
        }
    }

    public void setFavUpdateTime(ArrayList<FavoritesItem> favoritesItemsArrayList, long time) {
        if (favoritesItemsArrayList != null && !favoritesItemsArrayList.isEmpty()) {
            for (FavoritesItem item : favoritesItemsArrayList) {
                item.setUpdateTime(time);
            }
        }
    }

    /**
     * Applies the same in-place reconciliation as for groups. Matches are dropped, and unmatched
     * items with a 24-character id are deleted from the database. What is left are the unmatched
     * favorites whose id is empty or not 24 characters, which are the ones to upload. A null local
     * list is ignored.
     */
    public void deleteFavItemsByServer(Message msg, ArrayList<FavoritesItem> favoritesItemsArrayList_loc) {

        ArrayList<FavoritesItem> favoritesItemsArrayList_ser = (ArrayList<FavoritesItem>) msg.obj; //从服务端获取的所有收藏信息
        ArrayList<FavoritesItem> needDeleteFavItems = new ArrayList<>();
        boolean isServer;
        if (favoritesItemsArrayList_loc != null && !favoritesItemsArrayList_loc.isEmpty()) {
            for (FavoritesItem item_loc : favoritesItemsArrayList_loc) {
                isServer = false;
                if (favoritesItemsArrayList_ser != null && !favoritesItemsArrayList_ser.isEmpty()) {
                    for (FavoritesItem item_ser : favoritesItemsArrayList_ser) {
                        if (item_ser.getFavoriteId().equals(item_loc.getFavoriteId())) {
                            isServer = true;
                            needDeleteFavItems.add(item_loc);
                            break;
                        }
                    }
                }
                if (!isServer && !TextUtils.isEmpty(item_loc.getFavoriteId()) && item_loc.getFavoriteId().length() == 24) {
                    //isServer = false, 说明 服务端没有该收藏。
                    //则在本地删除这个收藏实例，以保持与服务端数据一致
                    DBManager.getInstance().deleteFavOnDB(item_loc);
                    needDeleteFavItems.add(item_loc);
                }
            }

            if (!needDeleteFavItems.isEmpty()) {
                for (FavoritesItem item : needDeleteFavItems) {
                    favoritesItemsArrayList_loc.remove(item);
                }
            }
        }
    }

    /**
     * Set by checkUpdate when a full refresh is chosen; checkUpdateFavorites reads it to pick its
     * path, and exit reads it to decide whether to save the timestamp.
     */
    private boolean mIsNeedUpdate = false;
    /**
     * 获取本地分组信息列表
     */
    public ArrayList<GroupItem> getAllGroupInfoFromDB() {
        return DBManager.getInstance().queryAllGroups(false);
    }

    /**
     * 把所有分组上传到服务端
     */
    public void upLoadAllGroupInfoAsyncToServer(ArrayList<GroupItem> allGroups) {
        // Each group is sent with request index i+1, so three groups produce replies with what 1,
        // 2 and 3 on upLoadAllGroupInfoFinishedHanedr. An empty or null list skips straight to the
        // favorites step.
        if (allGroups != null && !allGroups.isEmpty()) {
            uploadGroupsize = allGroups.size();
            for (int i = 0; i < allGroups.size(); i++) {
                HttpManager.getInstance().uploadGroup(allGroups.get(i), upLoadAllGroupInfoFinishedHanedr, i + 1);
            }
        } else {
            checkUpdateFavorites();
        }
    }

    public void checkUpdateFavorites() {
        // On a full refresh the server favorites are pulled first; otherwise only local favorites
        // lacking a server id are sent.
        if (mIsNeedUpdate) {
            getAllFavoritesInfoAsyncFromServer();
        } else {
            ArrayList<FavoritesItem> updateFavItems = getUnUploadFavItems(); //从数据库查询到服务器没有的favItem
            upLoadAllFavoritesInfoAsyncToServer(updateFavItems);
        }
    }

    /**
     * 获取未上传到服务器的收藏
     */
    public ArrayList<FavoritesItem> getUnUploadFavItems() {
        ArrayList<FavoritesItem> updateFavItems = getAllFavoritesInfoFromDB(); //获取本地所有收藏
        ArrayList<FavoritesItem> unUploadFavs = new ArrayList<>();
        if (updateFavItems != null && !updateFavItems.isEmpty()) {
            for (FavoritesItem item : updateFavItems) {
                if (TextUtils.isEmpty(item.getFavoriteId()) || item.getFavoriteId().length() != 24) {
                    unUploadFavs.add(item);
                }
            }
        }
        return unUploadFavs;

    }

    /**
     * 获取服务端所有收藏
     */
    public void getAllFavoritesInfoAsyncFromServer() {
        HttpManager.getInstance().queryAllFavorites(mHandler);
    }

    /**
     * 保存所有收藏
     */
    public void saveAllFavoritesInfoToDBFromServer(Message msg) {
        ArrayList<FavoritesItem> favoritesItemsArrayList = (ArrayList<FavoritesItem>) msg.obj;
        if (favoritesItemsArrayList != null && !favoritesItemsArrayList.isEmpty()) {
            for (int i=0;i<favoritesItemsArrayList.size(); i++) {
                // The group description is refreshed only when syncLocalFavorite reports success
                // for that favorite.
                boolean insertFavResult = DBManager.getInstance().syncLocalFavorite(favoritesItemsArrayList.get(i));
                if (insertFavResult) {
                    DBManager.getInstance().updateGroupDesc(favoritesItemsArrayList.get(i).getGroupId());
                }
            }
        }
    }

    /**
     * 从服务端获取各收藏的图标
     */
    public void getFavoritesIconAsyncFromServer(Message msg) {
        // Requests an image only for icons that are non-empty URLs; each reply comes back to
        // mHandler as HTTP_GET_FAVORITE_ICON.
        ArrayList<FavoritesItem> favoritesItemsArrayList = (ArrayList<FavoritesItem>) msg.obj;
        if (favoritesItemsArrayList != null && !favoritesItemsArrayList.isEmpty()) {
            for (FavoritesItem item : favoritesItemsArrayList) {
                if (!StringUtil.isNullOrEmpty(item.getIcon()) && HttpUtil.isUrl(item.getIcon())) {
                    HttpManager.getInstance().getHttpImage(item.getIcon(), mHandler, Consts.HTTP_GET_FAVORITE_ICON);
                }
            }
        }
    }

    /**
     * 保存从服务端获取的各收藏的图标
     */
    public void saveFavortiesIconFromServer(Message msg) {
        Bundle bundle = msg.getData();
        String iconUrl = bundle.getString("icon_url");
        Bitmap iconBmp = bundle.getParcelable("icon_bitmap");
        // The icon is cached in preferences as a Base64 string, keyed by its own URL.
        SharedPrefUtil.putString(sContext, iconUrl, BitmapUtil.bitmapToBase64(iconBmp));
    }

    /**
     * 获取本地收藏
     */
    public ArrayList<FavoritesItem> getAllFavoritesInfoFromDB() {
        return DBManager.getInstance().queryAllFavorites();
    }
    private Handler loginSyncFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The sync ends when the reply whose index equals the batch size arrives; replies with
            // lower indices are ignored here.
            if (msg.what == uploadFavoritesize) {
                exit(true);
            }
        }
    };

    /**
     * 把所有收藏上传到服务端
     */
    public void upLoadAllFavoritesInfoAsyncToServer(ArrayList<FavoritesItem> allFavoriteItems) {
        if (allFavoriteItems != null && !allFavoriteItems.isEmpty()) {
            uploadFavoritesize = allFavoriteItems.size();
            for (int i = 0; i < allFavoriteItems.size(); i++) {
                // Each favorite carries its 1-based index and its local id; with 4 favorites, the
                // reply with what 4 finishes the sync.
                HttpManager.getInstance().uploadFavorite(allFavoriteItems.get(i), loginSyncFinishHandler, i+1, allFavoriteItems.get(i).getId());
            }
        } else {
            //无需上传的收藏，同步结束
            exit(true);
        }
    }

    private Handler upLoadAllGroupInfoFinishedHanedr = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Indices outside 1..uploadGroupsize are ignored. For reply k, the group sent k-th is
            // looked up by name to get the id now stored for it. The favorites in that group are
            // then updated to that id.
            if (msg.what > 0 && msg.what <= uploadGroupsize) {
                String where = "group_name=?";
                // 根据分组名 name 去分组表获取groupId
                GroupItem groupItem = DBManager.getInstance().queryGroup(where, new String[]{mGroupItemsArrayList.get(msg.what - 1).getName()});
                //更新收藏表中的 groupid
                DBManager.getInstance().updateFavsByGroupOnDB(mGroupItemsArrayList.get(msg.what - 1), groupItem.getGroupId());
            }

            // The reply carrying the last index moves the chain on to favorites.
            if (msg.what == uploadGroupsize) {
                checkUpdateFavorites();
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Consts.HTTP_QUERY_ALL_GROUPS:
                    //同步完分组，然后把分组上传到服务端
                    saveAllGroupInfoToDBFromServer(msg);
                    // The local list is reloaded after the server groups were saved, then
                    // reconciled, so only groups still needing an upload remain when they are
                    // sent.
                    mGroupItemsArrayList = getAllGroupInfoFromDB();
                    deleteGroupItemsByserver(msg, mGroupItemsArrayList);
                    setGroupUpdateTime(mGroupItemsArrayList, System.currentTimeMillis());
                    upLoadAllGroupInfoAsyncToServer(mGroupItemsArrayList);
                    break;
                case Consts.HTTP_QUERY_ALL_FAVORITES:

                    saveAllFavoritesInfoToDBFromServer(msg);
                    ArrayList<FavoritesItem> favoritesItemsArrayList = getAllFavoritesInfoFromDB();
                    deleteFavItemsByServer(msg, favoritesItemsArrayList);
                    setFavUpdateTime(favoritesItemsArrayList, System.currentTimeMillis());
                    // Group descriptions are recalculated after favorites were merged and pruned,
                    // and before the remaining favorites are uploaded.
                    updateAllGroupDesc();
                    upLoadAllFavoritesInfoAsyncToServer(favoritesItemsArrayList);
                    break;
                case Consts.HTTP_GET_FAVORITE_ICON:
                    saveFavortiesIconFromServer(msg);
                    break;
                case Consts.HTTP_GET_USER_ICON:
                    saveUserIcon(msg);
                    break;
                case Consts.HTTP_GET_SERVER_TIMESTAMP:
                    // Failure is encoded as a negative value: -1 ends the sync unsuccessfully, and
                    // -2 first clears local data with a logout. Any other value is the server
                    // time.
                    if ((long) msg.obj == -1) {
                        exit(false);
                    } else if((long) msg.obj == -2) {
                        ToolUtil.clearDataWithLogout(sContext, false, null);
                        exit(false);
                    } else {
                        checkUpdate((long) msg.obj);
                    }
                    break;
            }
        }
    };

    public void updateAllGroupDesc() {
        // Groups with a server id are updated by id, and the rest by group name.
        ArrayList<GroupItem> groupItemsArrayList = DBManager.getInstance().queryAllGroups(true);
        if (!groupItemsArrayList.isEmpty()) {
            for (GroupItem groupItem : groupItemsArrayList) {
                if (!TextUtils.isEmpty(groupItem.getGroupId())) {
                    DBManager.getInstance().updateGroupDesc(groupItem.getGroupId());
                } else {
                    DBManager.getInstance().updateGroupDescByGpname(groupItem.getName());
                }
            }
        }
    }

    /**
     * The callback is invoked on both success and failure.
     */
    public void exit(boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onFinishedAyncServer();
        }

        //更新时间戳
        if (isSuccess && mIsNeedUpdate) {
            long locTime = SharedPrefUtil.getLong(PinkeApplication.getInstance().getApplicationContext(), "key_server_timestamp", -1);
            // The server timestamp is written only if the stored value still equals the one read
            // in checkUpdate. Example: read 100, still 100, server 120, so 120 is stored.
            if(locTime == mLocTimestamp) {
                if (mServerTimestamp != mLocTimestamp) {
                    SharedPrefUtil.putLong(PinkeApplication.getInstance().getApplicationContext(), "key_server_timestamp", mServerTimestamp);
                }
            }

            // Set after every successful full refresh, even when the timestamp was not rewritten.
            AppConfig.setRuntimeConfig("group_need_update", "true");
        }
    }

    /**
     * Implemented by callers of syncLoginInformation; exit calls it when the sync stops, whether
     * it succeeded or not.
     */
    public interface IsyncLoginCallback {
        void onFinishedAyncServer();
    }
}
