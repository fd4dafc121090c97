/*
 * Binds a list of favorite entries to the rows of a drag-sortable list and switches each row
 * between a normal mode and an edit mode. In normal mode a row shows an icon: a downloaded remote
 * image, or a bitmap taken from a per-position cache built from a stored base64 string, a drawable
 * resource or a URL-matched local icon. In edit mode the icon is hidden and the edit, move and
 * check areas are shown. Checkbox taps collect items in a selection list, which
 * delSelectedFavItems hands to background database tasks. insert reorders the list after a drag,
 * keeps the sort numbers in positional order, writes each changed row and uploads the changed
 * range. setFavoritesItems, addFavoritesItem and insert reset the position-indexed icon cache to
 * null.
 */
package com.wellebex.light.componentshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.HttpManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.util.BitmapUtil;
import com.wellebex.light.componentshow.util.HttpUtil;
import com.wellebex.light.componentshow.util.ImageDownloader;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;
import com.wellebex.light.componentshow.view.dslv.DragSortListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FavoritesListAdapter extends BaseAdapter {
    private static final String TAG = FavoritesListAdapter.class.getSimpleName();
    /**
     * Application context, used for inflating, resources and shared preferences; mActivityContext
     * is the caller's context and is cast to Activity for the downloader and the dialog's fragment
     * manager, so it must be an Activity.
     */
    private Context mContext;
    private Context mActivityContext;
    /**
     * Stored by reference, so add, insert and clear change the caller's list as well.
     */
    private List<FavoritesItem> mFavItems;
    /**
     * Membership is tested with contains and remove, so it relies on FavoritesItem equality.
     */
    private ArrayList<FavoritesItem> mSelectedFavItems;
    private boolean isEditMode;
    private ImageDownloader mDownloader;
    private DragSortListView mListView;
    private ConfirmDialogFragment mConfirmDialog;
    /**
     * One bitmap per list position, sized to the list when first needed; null means it must be
     * rebuilt, which is why order or size changes reset it.
     */
    private Bitmap[] cacheIcon;
    /**
     * Drag icon decoded once and shared by every row in edit mode.
     */
    private Bitmap editBitmap;

    public FavoritesListAdapter(Context activity, ArrayList<FavoritesItem> favItems, boolean isEditMode, DragSortListView listview) {
        this.mContext = PinkeApplication.getInstance().getApplicationContext();
        this.mActivityContext = activity;
        this.mFavItems = favItems;
        this.isEditMode = isEditMode;
        this.mSelectedFavItems = new ArrayList<>();
        this.mConfirmDialog = new ConfirmDialogFragment();
        this.mListView = listview;
    }

    /**
     * Leaves mFavItems unset; items are supplied later through setFavoritesItems.
     */
    public FavoritesListAdapter(Context activity, boolean isEditMode, DragSortListView listview) {
        this.mContext = PinkeApplication.getInstance().getApplicationContext();
        this.mActivityContext = activity;
        this.isEditMode = isEditMode;
        this.mSelectedFavItems = new ArrayList<>();
        this.mConfirmDialog = new ConfirmDialogFragment();
        this.mListView = listview;
    }

    /**
     * Only changes the flag; rows pick up the new mode the next time getView binds them.
     */
    public void setEditMode(boolean mode) {
        this.isEditMode = mode;
    }

    @Override
    public int getCount() {
        return mFavItems != null ? mFavItems.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mFavItems != null ? mFavItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change whenever items are reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        LogUtils.e("robin, getView", "convertView=" + convertView + ",position=" + position);

        // The ViewHolder is stored in the view's tag so recycled rows skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.favorites_item_layout, null);

            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.fav_icon_iv);
            viewHolder.contentArea = (LinearLayout) convertView.findViewById(R.id.fav_content_area);
            viewHolder.title = (TextView) convertView.findViewById(R.id.fav_title_tv);
            viewHolder.date = (TextView) convertView.findViewById(R.id.fav_date_tips_tv);
            viewHolder.lightTag = (LinearLayout) convertView.findViewById(R.id.fav_light_tag);
            viewHolder.authorPrefix = (TextView) convertView.findViewById(R.id.fav_author_prefix);
            viewHolder.author = (TextView) convertView.findViewById(R.id.fav_author_tips_tv);
            viewHolder.version = (TextView) convertView.findViewById(R.id.fav_version_tips_tv);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.fav_select_cb);
            viewHolder.moveArea = (RelativeLayout) convertView.findViewById(R.id.fav_move_rl);
            viewHolder.checkArea = (RelativeLayout) convertView.findViewById(R.id.fav_select_rl);
            viewHolder.editArea = (RelativeLayout) convertView.findViewById(R.id.fav_edit_rl);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final copy so the checkbox click listener can reach this row's views.
        final ViewHolder viewHolderTemp = viewHolder;

        viewHolder.title.setText(mFavItems.get(position).getTitle());
        // The date is held as a string of epoch milliseconds and parsed with Long.valueOf; a
        // non-numeric string throws NumberFormatException here.
        viewHolder.date.setText(new SimpleDateFormat("yyyy/MM/dd").format(Long.valueOf(mFavItems.get(position).getDate())));
        // 底部添加共享收藏标识
        if (!StringUtil.isNullOrEmpty(mFavItems.get(position).getVersion())) {
            viewHolder.version.setText(mFavItems.get(position).getVersion());
            viewHolder.lightTag.setVisibility(View.VISIBLE);
            // 底部添加分享人信息
            if (!isEditMode && !StringUtil.isNullOrEmpty(mFavItems.get(position).getAuthor())) {
                // The author is shown, formatted as a phone number, only outside edit mode and
                // only for items that carry a version.
                viewHolder.author.setText(ToolUtil.formatPhoneNumber(mFavItems.get(position).getAuthor()));
                viewHolder.author.setVisibility(View.VISIBLE);
                viewHolder.authorPrefix.setVisibility(View.VISIBLE);
            } else {
                viewHolder.author.setVisibility(View.GONE);
                viewHolder.authorPrefix.setVisibility(View.GONE);
            }
        } else {
            viewHolder.lightTag.setVisibility(View.GONE);
            viewHolder.author.setVisibility(View.GONE);
            viewHolder.authorPrefix.setVisibility(View.GONE);
        }

        // Edit mode stacks title and tags vertically; the title is cut to one line when the
        // version tag also needs space there.
        if (isEditMode) {
            viewHolder.contentArea.setOrientation(LinearLayout.VERTICAL);
            if (!StringUtil.isNullOrEmpty(mFavItems.get(position).getVersion())) {
                viewHolder.title.setMaxLines(1);
            } else {
                viewHolder.title.setMaxLines(2);
            }
        } else {
            viewHolder.title.setMaxLines(2);
            viewHolder.contentArea.setOrientation(LinearLayout.HORIZONTAL);
        }

        // 显示图标
        if (isEditMode) {
            viewHolder.icon.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            // Remote icons of non-shared favorites are downloaded; shared favorites (by URL
            // prefix) and non-URL icons come from getCacheIcon.
            if (HttpUtil.isUrl(mFavItems.get(position).getIcon())) {
                if (!mFavItems.get(position).getUrl().startsWith("https://favshare.example")) {
                    // The tag is the position, an underscore and the icon URL, for example
                    // position 3 gives "3_" plus the URL; the callback finds the view by this tag
                    // and parses the position back from the text before the first underscore.
                    viewHolder.icon.setTag(position + "_" + mFavItems.get(position).getIcon());

                    if (mDownloader == null) {
                        mDownloader = new ImageDownloader();
                    }

                    // A bitmap returned at once is shown directly; otherwise the placeholder stays
                    // until the callback runs.
                    Bitmap bitmap = mDownloader.imageDownload(mFavItems.get(position).getIcon(), viewHolder.icon, "/pinke",
                            (Activity) mActivityContext, new ImageDownloader.OnImageDownload() {
                                @Override
                                public void onDownloadSucc(Bitmap bitmap, String c_url, String tag) {
                                    // Returns null when the row has since been recycled for
                                    // another position and retagged, so a late download is dropped
                                    // rather than drawn on the wrong row.
                                    ImageView tempImage = (ImageView) mListView.findViewWithTag(tag);
                                    if (isEditMode) {
                                        if (tempImage != null) {
                                            // The tag is cleared so the same view is not matched
                                            // again by a later callback.
                                            tempImage.setTag("");
                                        }
                                    } else {
                                        if (tempImage != null) {
                                            // 如果下载图标失败，就直接显示本地匹配的图标
                                            if (bitmap != null) {
                                                tempImage.setImageBitmap(bitmap);
                                            } else {
                                                // For a tag starting "12_", index is 12 and that
                                                // item's URL picks the local fallback icon.
                                                int index = Integer.parseInt(tag.substring(0, tag.indexOf("_")));
                                                Log.e("onDownloadSucc:", "" + index);
                                                tempImage.setImageDrawable(HttpUtil.urlMatchIcon(mContext, mFavItems.get(index).getUrl()));
                                            }
                                            tempImage.setTag("");
                                        }
                                    }
                                }
                            }, position + "_" + mFavItems.get(position).getIcon(), true);

                    if (bitmap != null) {
                        viewHolder.icon.setImageBitmap(bitmap);
                    } else {
                        viewHolder.icon.setImageResource(R.drawable.preload_icon);
                    }
                } else {
                    viewHolder.icon.setImageBitmap(getCacheIcon(position));
                }
            } else {
                viewHolder.icon.setImageBitmap(getCacheIcon(position));
            }
        }

        viewHolder.editArea.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // Opens the edit screen route, passing the tapped item as a parcelable under
        // key_favorite_clicked.
        viewHolder.editArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putParcelable("key_favorite_clicked", mFavItems.get(position));
                GmuManager.getInstance().openGmu(mActivityContext, "gmu://fav_edit", null, params);
            }
        });
        viewHolder.moveArea.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        viewHolder.checkArea.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // Recycled views keep the previous row's state, so the checkbox is reset from the
        // selection list on every bind.
        viewHolder.checkBox.setSelected(mSelectedFavItems.contains(mFavItems.get(position)));
        // Toggles membership of this row's item and mirrors it on the checkbox at once, without a
        // full refresh.
        viewHolder.checkArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mSelectedFavItems.contains(mFavItems.get(position))) {
                    mSelectedFavItems.add(mFavItems.get(position));
                    viewHolderTemp.checkBox.setSelected(true);
                } else {
                    mSelectedFavItems.remove(mFavItems.get(position));
                    viewHolderTemp.checkBox.setSelected(false);
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces the list and drops the icon cache; the caller still has to refresh the list view.
     */
    public void setFavoritesItems(ArrayList<FavoritesItem> favoritesItems) {
        this.mFavItems = favoritesItems;
        cacheIcon = null;
    }

    /**
     * A duplicate (by equals) only shows the warning dialog; a new item is appended, and its
     * database insert posts DB_ADD_FAVORITE_ITEM to mHandler, which refreshes the list.
     */
    public void addFavoritesItem(FavoritesItem favItem) {
        if (mFavItems != null) {
            if (mFavItems.contains(favItem)) {
                showWarningDialog(mContext.getString(R.string.group_exist), false, "GroupExitsHint");
            } else {
                mFavItems.add(favItem);
                cacheIcon = null;
                DBAsyncTask.getNewInstance(mHandler, Consts.DB_ADD_FAVORITE_ITEM).execute(favItem);
            }
        }
    }

    /**
     * Starts two background tasks per selected item, one deleting it and one updating its group's
     * description by group id; neither mFavItems nor the selection list is changed here.
     */
    public void delSelectedFavItems() {
        for (int index = 0; index < mSelectedFavItems.size(); index++) {
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_DELETE_FAVORITE_ITEM).execute(mSelectedFavItems.get(index));
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_DESC_AFTER_DELETE).execute(mSelectedFavItems.get(index).getGroupId());
        }
    }

    /**
     * Removes the item at dragPoint, puts favItem at dropPoint, then reassigns sort numbers; an
     * empty groupTag updates the overall number, otherwise the per-group number.
     */
    public void insert(FavoritesItem favItem, int dragPoint, int dropPoint, String groupTag) {
        if (mFavItems != null) {
            FavoritesItem dragItem = mFavItems.get(dragPoint);
            mFavItems.remove(dragPoint);
            mFavItems.add(dropPoint, favItem);
            cacheIcon = null; // 图标按位置缓存，顺序变了需重新缓存
            if (TextUtils.isEmpty(groupTag)) {
                swapAllUniqueNumber(dragItem, dragPoint, dropPoint);
            } else {
                swapUniqueNumber(dragItem, dragPoint, dropPoint);
            }
        }
    }

    /**
     * Makes every position in the changed range keep its old number. Example: items A,B,C,D with
     * numbers a,b,c,d, dragged from 3 to 1, give A,D,B,C; the loop sets D=b and B=c, then position
     * 3 (C) gets the saved d, so the result is A a, D b, B c, C d.
     */
    private void swapAllUniqueNumber(FavoritesItem dragItem, int dragPoint, int dropPoint) {
        // 整理allUniqueNumber
        long tempAllUniqueNumber = dragItem.getAllUniqueNumber();
        // Each loop walks away from dropPoint and reads a neighbor not yet overwritten; the value
        // that would be lost is the one saved from dragItem.
        if (dragPoint > dropPoint) {
            for (int i = dropPoint; i < dragPoint; i++) {
                mFavItems.get(i).setAllUniqueNumber(mFavItems.get(i + 1).getAllUniqueNumber());
                // 发生更新时间后的刷新逻辑
                mFavItems.get(i).setUpdateTime(System.currentTimeMillis());
                // Each changed row is written through DBManager directly on the calling thread.
                DBManager.getInstance().updateFavoriteSort(mFavItems.get(i));
            }
        } else {
            for (int i = dropPoint; i > dragPoint; i--) {
                mFavItems.get(i).setAllUniqueNumber(mFavItems.get(i - 1).getAllUniqueNumber());
                // 发生更新时间后的刷新逻辑
                mFavItems.get(i).setUpdateTime(System.currentTimeMillis());
                DBManager.getInstance().updateFavoriteSort(mFavItems.get(i));
            }
        }
        // dragItem's number equals the number that was at dragPoint before the move, so that
        // position gets it back.
        mFavItems.get(dragPoint).setAllUniqueNumber(tempAllUniqueNumber);
        // 发生更新时间后的刷新逻辑
        mFavItems.get(dragPoint).setUpdateTime(System.currentTimeMillis());
        DBManager.getInstance().updateFavoriteSort(mFavItems.get(dragPoint));

        // 通过接口上传排序发生变化的区间
        HttpManager.getInstance().uploadDragAndTop(mFavItems.subList(Math.min(dragPoint, dropPoint), Math.max(dragPoint, dropPoint) + 1));
    }

    /**
     * Same shifting as swapAllUniqueNumber, applied to the per-group number when a group tag is
     * given.
     */
    private void swapUniqueNumber(FavoritesItem dragItem, int dragPoint, int dropPoint) {
        // 整理uniqueNumber
        long tempUniqueNumber = dragItem.getUniqueNumber();
        if (dragPoint > dropPoint) {
            for (int i = dropPoint; i < dragPoint; i++) {
                mFavItems.get(i).setUniqueNumber(mFavItems.get(i + 1).getUniqueNumber());
                // 发生更新时间后的刷新逻辑
                mFavItems.get(i).setUpdateTime(System.currentTimeMillis());
                DBManager.getInstance().updateFavoriteSort(mFavItems.get(i));
            }
        } else {
            for (int i = dropPoint; i > dragPoint; i--) {
                mFavItems.get(i).setUniqueNumber(mFavItems.get(i - 1).getUniqueNumber());
                // 发生更新时间后的刷新逻辑
                mFavItems.get(i).setUpdateTime(System.currentTimeMillis());
                DBManager.getInstance().updateFavoriteSort(mFavItems.get(i));
            }
        }
        mFavItems.get(dragPoint).setUniqueNumber(tempUniqueNumber);
        // 发生更新时间后的刷新逻辑
        mFavItems.get(dragPoint).setUpdateTime(System.currentTimeMillis());
        DBManager.getInstance().updateFavoriteSort(mFavItems.get(dragPoint));

        // 通过接口上传排序发生变化的区间
        HttpManager.getInstance().uploadDragAndTop(mFavItems.subList(Math.min(dragPoint, dropPoint), Math.max(dragPoint, dropPoint) + 1));
    }

    /**
     * Empties the shared list but leaves the icon cache and the selection untouched.
     */
    public void clear() {
        if (mFavItems != null) {
            mFavItems.clear();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FavoritesItem> getFavItems() {
        return mFavItems;
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public ArrayList<FavoritesItem> getSelectedFavItems() {
        return mSelectedFavItems;
    }

    /**
     * 设置ImageView的选择颜色
     */
    public Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Wraps the drawable so the tint list can be applied on all API levels supported by the
        // support library.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    // 加载警告对话框
    private void showWarningDialog(String msg, boolean isShowBtn, String tag) {
        // One dialog fragment is reused; a new request is ignored while it is showing, otherwise
        // its arguments are replaced and it is shown again.
        if (mConfirmDialog.getDialog() == null || !mConfirmDialog.getDialog().isShowing()) {
            Bundle params = new Bundle();
            params.putString(ConfirmDialogFragment.KEY_DESC, msg);
            params.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, isShowBtn);
            mConfirmDialog.setArguments(params);
            mConfirmDialog.show(((Activity) mActivityContext).getFragmentManager(), tag);
        }
    }

    /**
     * 缓存系统匹配/扩展图标
     */
    private Bitmap getCacheIcon(int index) {
        // In edit mode always returns the shared drag icon; otherwise returns the cached bitmap
        // for this position, building it on first use.
        Bitmap bitmap = null;
        if (isEditMode) {
            if (editBitmap == null) {
                editBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.drag_icon);
            }
            bitmap = editBitmap;
        } else if (!mFavItems.isEmpty()) {
            if (cacheIcon == null) {
                // Sized to the list at this moment; later growth without a reset leaves new
                // positions out of range.
                cacheIcon = new Bitmap[mFavItems.size()];

                for (int i = 0; i < cacheIcon.length; i++) {
                    cacheIcon[i] = null;
                }
            }
            // An out-of-range index is only logged, and null is returned.
            if (index >= cacheIcon.length) {
                LogUtils.e(TAG, "getCacheIcon: index" + index + " > " + cacheIcon.length);
            } else {
                if (cacheIcon[index] == null) {
                    // 不为空即是系统图标或者扩展图标
                    if (!StringUtil.isNullOrEmpty(mFavItems.get(index).getIcon())) {
                        // 图标为链接
                        if (HttpUtil.isUrl(mFavItems.get(index).getIcon())) {
                            // Icon bitmaps are kept in shared preferences as base64 strings keyed
                            // by the icon text.
                            String base64Code = SharedPrefUtil.getString(mContext, mFavItems.get(index).getIcon(), "");
                            // With no stored string, or for a shared favorite, the icon is matched
                            // from the item's URL; the cast assumes urlMatchIcon yields a
                            // BitmapDrawable.
                            if (TextUtils.isEmpty(base64Code) || mFavItems.get(index).getUrl().startsWith("https://favshare.example")) {
                                // 无缓存或为共享收藏时，根据收藏的Url去获取本地对应匹配的图标
                                cacheIcon[index] = ((BitmapDrawable) HttpUtil.urlMatchIcon(mContext, mFavItems.get(index).getUrl())).getBitmap();
                            } else {
                                // 非空Code
                                cacheIcon[index] = BitmapUtil.uniformIconStyle(BitmapUtil.base64ToBitmap(base64Code));
                            }
                        } else {
                            // 扩展图标
                            if(!TextUtils.isEmpty(SharedPrefUtil.getString(mContext, mFavItems.get(index).getIcon(), ""))){
                                cacheIcon[index] = BitmapUtil.uniformIconStyle(BitmapUtil.base64ToBitmap(SharedPrefUtil.getString(mContext, mFavItems.get(index).getIcon(), "")));
                            }else {
                                // A non-URL icon with no stored string is taken as a drawable
                                // resource name in the app package; getIdentifier gives 0 when no
                                // such resource exists.
                                int id = mContext.getResources().getIdentifier(mFavItems.get(index).getIcon(), "drawable", mContext.getPackageName());
                                cacheIcon[index] = BitmapUtil.uniformIconStyle(BitmapFactory.decodeResource(mContext.getResources(), id));
                            }
                        }
                    } else {
                        // 图标为空时根据Url匹配本地图标
                        cacheIcon[index] = ((BitmapDrawable) HttpUtil.urlMatchIcon(mContext, mFavItems.get(index).getUrl())).getBitmap();
                    }

                }
                bitmap = cacheIcon[index];
            }
        }

        return bitmap;
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the adapter;
     * only DB_ADD_FAVORITE_ITEM triggers a refresh, and other codes fall through to the base
     * handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case Consts.DB_ADD_FAVORITE_ITEM:
                    notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Holds the row's views once found, so binding a recycled row needs no further lookups.
     */
    static class ViewHolder {
        private ImageView icon; // 收藏图标
        private LinearLayout lightTag; // Light暗标签
        private TextView title; // 收藏标题
        private LinearLayout contentArea; // 标题内容区域
        private TextView author; // 作者信息
        private TextView date; // 收藏时间
        private TextView version; // 收藏版本
        private ImageView checkBox; // 收藏重选
        private RelativeLayout moveArea; // 移动图标
        private RelativeLayout checkArea; // 重选框
        private RelativeLayout editArea; // 编辑内容区
        /**
         * Label shown and hidden together with the author text.
         */
        private TextView authorPrefix;
    }
}
