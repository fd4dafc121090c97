/*
 * Binds a list of favorite items to a ListView using two row layouts: date-separator rows for
 * items whose title equals the date-tab key, and content rows that show title, version, sharer,
 * description, counts, author and icon. setFavItems replaces the list and either drops or grows a
 * per-position bitmap array, which getCacheIcon fills lazily from a base64 string stored in shared
 * preferences or from an icon matched to the item URL. Other http icons go through
 * ImageDownloader. The row ImageView is tagged "position_iconUrl" so the asynchronous callback can
 * find a view that still shows that row through findViewWithTag. The context must be an Activity
 * because it is cast for the downloader.
 */
package com.wellebex.light.componentshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.util.BitmapUtil;
import com.wellebex.light.componentshow.util.HttpUtil;
import com.wellebex.light.componentshow.util.ImageDownloader;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class PublicFavListAdapter extends BaseAdapter {
    private static final String TAG = PublicFavListAdapter.class.getSimpleName();

    /**
     * VIEW_TYPE is what getViewTypeCount returns, and BaseAdapter needs every value from
     * getItemViewType to be below it, so TYPE_1 and TYPE_2 must stay in 0..VIEW_TYPE-1.
     */
    final int VIEW_TYPE = 2;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;

    private Context mContext;
    private View mItemView;
    private List<FavoritesItem> mFavItems;
    private ListView mListView;
    private ImageDownloader mDownloader;
    /**
     * One slot per list position, indexed like mFavItems. It is null until the first getCacheIcon
     * call and again after a forced refresh, and a filled slot is reused on every later bind.
     */
    private Bitmap[] cacheIcon;
    /**
     * 构造函数
     *
     * @param context
     * @param listView
     */
    public PublicFavListAdapter(Context context, ListView listView) {
        // The list starts null, so getCount returns 0 until setFavItems is called. The ListView is
        // kept only so download callbacks can look up tagged icon views.
        mContext = context;
        mListView = listView;
    }

    @Override
    public int getCount() {
        return null != mFavItems ? mFavItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != mFavItems ? mFavItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With no data the type defaults to 0, the date layout. An item titled with the date-tab
        // key gives 0 and any other title gives 1.
        int ret = 0;
        if (null != mFavItems) {
            if (Consts.KEY_DISCOVER_DATE_TAB.equals(mFavItems.get(position).getTitle())) {
                ret = TYPE_1;
            } else {
                ret = TYPE_2;
            }
        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // ListView only recycles a view of the same view type, so a reused holder's isDate already
        // matches its layout and a new row is inflated only when nothing can be recycled.
        if (convertView == null) {
            if (getItemViewType(position) == TYPE_1) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.date_item_layout, null);
                holder = new ViewHolder();

                holder.isDate = true;
                holder.postion = position;
                holder.divider = convertView.findViewById(R.id.date_divide_view);
                holder.date = (TextView) convertView.findViewById(R.id.date_tv);

                convertView.setTag(holder);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.public_fav_item_layout, null);
                holder = new ViewHolder();

                holder.isDate = false;
                holder.postion = position;
                holder.shareUser = (TextView) convertView.findViewById(R.id.public_share_name);
                holder.lightName = (TextView) convertView.findViewById(R.id.public_light_name);
                holder.version = (TextView) convertView.findViewById(R.id.public_version_tv);
                holder.icon = (ImageView) convertView.findViewById(R.id.public_icon_iv);
                holder.title = (TextView) convertView.findViewById(R.id.public_title_tv);
                holder.desc = (TextView) convertView.findViewById(R.id.public_desc_tv);
                holder.browse = (TextView) convertView.findViewById(R.id.public_preview_num);
                holder.authorArea = (LinearLayout) convertView.findViewById(R.id.public_author_area);
                holder.author = (TextView) convertView.findViewById(R.id.public_author_tv);
                holder.shareNum = (TextView) convertView.findViewById(R.id.public_share_num);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.isDate) {
            // The share time is turned into a Long and formatted as epoch milliseconds with the
            // default locale and time zone, so 0 shows as 1970/01/01 in UTC.
            holder.date.setText(new SimpleDateFormat("yyyy/MM/dd").format(Long.valueOf(mFavItems.get(position).getShareTime())));
        } else {
            // Version and light-name labels are shown and hidden together, so a row without a
            // version hides both.
            if (!StringUtil.isNullOrEmpty(mFavItems.get(position).getVersion())) {
                holder.version.setText(mFavItems.get(position).getVersion());
                holder.version.setVisibility(View.VISIBLE);
                holder.lightName.setVisibility(View.VISIBLE);

            } else {
                holder.version.setVisibility(View.GONE);
                holder.lightName.setVisibility(View.GONE);
            }
            holder.title.setText(mFavItems.get(position).getTitle());

            // A non-URL icon, or a URL icon on an item whose URL starts with the group-share
            // prefix, is taken from the position cache; only other URL icons are downloaded.
            // getUrl must not be null here.
            if (HttpUtil.isUrl(mFavItems.get(position).getIcon())) {
                if (mFavItems.get(position).getUrl().startsWith(Consts.KEY_GROUP_SHARE_URL)) {
                    holder.icon.setImageBitmap(getCacheIcon(position));
                } else {
                    // The tag joins position and icon URL, so a recycled view rebound to another
                    // row gets a new tag and a late callback for its old row no longer finds it.
                    holder.icon.setTag(position + "_" + mFavItems.get(position).getIcon());
                    if (null == mDownloader) {
                        mDownloader = new ImageDownloader();
                    }
                    Bitmap icon = null;

                    // If imageDownload returns a bitmap it is shown at once; if it returns null a
                    // placeholder is shown until the callback replaces it. The same tag is passed
                    // as the last-but-one argument so the callback can find the view.
                    icon = mDownloader.imageDownload(mFavItems.get(position).getIcon(), holder.icon, "/pinke", (Activity) mContext, new ImageDownloader.OnImageDownload() {

                        @Override
                        public void onDownloadSucc(final Bitmap bitmap, final String c_url, final String tag) {
                            Log.e("dana, onDownloadSucc:", "tag=" + tag);
                            final ImageView imv = (ImageView) mListView.findViewWithTag(tag);
                            if (imv != null) {
                                if (bitmap != null) {
                                    imv.setImageBitmap(bitmap);
                                } else {
                                    // A failed download falls back to the icon matched from the
                                    // URL, styled by uniformIconStyle; the cast needs that
                                    // drawable to be a BitmapDrawable.
                                    imv.setImageBitmap(BitmapUtil.uniformIconStyle(((BitmapDrawable) HttpUtil.urlMatchIcon(mContext, c_url)).getBitmap()));
                                }
                                // Once cleared, the tag no longer matches, so later lookups with
                                // the same tag skip this view.
                                imv.setTag("");
                            }

                        }
                    }, position + "_" + mFavItems.get(position).getIcon(), true);
                    if (icon != null) {
                        holder.icon.setImageBitmap(icon);
                    } else {
                        holder.icon.setImageResource(R.drawable.preload_icon);
                    }
                }
            } else {
                holder.icon.setImageBitmap(getCacheIcon(position));
            }

            holder.shareUser.setText(mFavItems.get(position).getShareUser());
            if (TextUtils.isEmpty(mFavItems.get(position).getDesc())) {
                holder.desc.setText("暂无简介");
            } else {
                holder.desc.setText(mFavItems.get(position).getDesc());
            }
            // For 12 collects and 340 views the text reads "收藏 12 · 浏览 340".
            holder.shareNum.setVisibility(View.VISIBLE);

            String collectAndBrowse = "收藏 ";
            collectAndBrowse += mFavItems.get(position).getCollectNum();
            collectAndBrowse += " · ";
            // 浏览数不足100时显示固定值
            collectAndBrowse += mFavItems.get(position).getBrowseNum() < 100 ? "浏览 156" : "浏览 " + mFavItems.get(position).getBrowseNum();
            holder.shareNum.setText(collectAndBrowse);

            if (StringUtil.isNullOrEmpty(mFavItems.get(position).getAuthor())) {
                holder.authorArea.setVisibility(View.GONE);
            } else {
                // The author is shown through ToolUtil.formatPhoneNumber. A null or empty author
                // hides the whole area, so a recycled row does not keep an old name.
                holder.author.setText(ToolUtil.formatPhoneNumber(mFavItems.get(position).getAuthor()));
                holder.authorArea.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * 设置列表数据
     *
     * @param favItems
     * @param forceRefresh 是否清空图标缓存
     */
    public void setFavItems(List<FavoritesItem> favItems, boolean forceRefresh) {
        // A forced refresh drops the cache so every cached icon is rebuilt on the next bind.
        // Otherwise the array only grows, keeping slots by index: with 5 slots and 8 new items,
        // slots 0-4 are kept and 5-7 are null. A shorter list keeps the old array, whose extra
        // slots go unused, so a non-forced call assumes earlier items keep their positions.
        if (forceRefresh) {
            if (null != cacheIcon) {
                cacheIcon = null;
            }
        } else {
            if (null != mFavItems && null != cacheIcon) {
                int oldLen = cacheIcon.length;
                int newLen = favItems.size();
                if (newLen > oldLen) {
                    Bitmap[] tempCacheIcon = new Bitmap[favItems.size()];
                    for (int i = 0; i < newLen; i++) {
                        if (i < oldLen) {
                            tempCacheIcon[i] = cacheIcon[i];
                        } else {
                            tempCacheIcon[i] = null;
                        }
                    }
                    cacheIcon = tempCacheIcon;
                }
            }
        }
        mFavItems = favItems;
    }

    /**
     * Allocates the array lazily at the current list size. It returns null for an empty list, and
     * for an index past the array it logs and returns null. mFavItems must be non-null because
     * isEmpty is called on it.
     */
    private Bitmap getCacheIcon(int index) {
        Bitmap bitmap = null;
        if (!mFavItems.isEmpty()) {
            if (null == cacheIcon) {
                cacheIcon = new Bitmap[mFavItems.size()];
                for (int i = 0; i < cacheIcon.length; i++) {
                    cacheIcon[i] = null;
                }
            }
            if (index >= cacheIcon.length) {
                LogUtils.e(TAG, "getCacheIcon: index" + index + " > " + cacheIcon.length);
            } else {
                if (null == cacheIcon[index]) {
                    if (!StringUtil.isNullOrEmpty(mFavItems.get(index).getIcon())) {
                        // The icon string is used as the preference key. A stored base64 value is
                        // decoded and styled only when the item is not a group-share URL;
                        // otherwise the URL-matched drawable is used as-is, without
                        // uniformIconStyle.
                        String base64Icon = SharedPrefUtil.getString(mContext, mFavItems.get(index).getIcon(), "");
                        if (!TextUtils.isEmpty(base64Icon) && !mFavItems.get(index).getUrl().startsWith(Consts.KEY_GROUP_SHARE_URL)) {
                            cacheIcon[index] = BitmapUtil.uniformIconStyle(BitmapUtil.base64ToBitmap(base64Icon));
                        } else {
                            cacheIcon[index] = ((BitmapDrawable) HttpUtil.urlMatchIcon(mContext, mFavItems.get(index).getUrl())).getBitmap();
                        }
                    } else {
                        cacheIcon[index] = ((BitmapDrawable) HttpUtil.urlMatchIcon(mContext, mFavItems.get(index).getUrl())).getBitmap();
                    }
                }
                bitmap = cacheIcon[index];
            }
        }
        return bitmap;
    }

    /**
     * One holder per inflated row, stored as the view tag. Date rows set only date and divider,
     * and content rows leave those two null.
     */
    private class ViewHolder {
        /**
         * 年月
         */
        public TextView date;
        /**
         * 收藏人姓名
         */
        public TextView shareUser;
        /**
         * 收藏到哪个轻应用
         */
        public TextView lightName;

        public TextView version;
        public TextView title;
        public TextView desc;
        public TextView browse;
        public LinearLayout authorArea;
        public TextView author;
        /**
         * 收藏按钮
         */
        public ImageView collect;
        /**
         * 图标
         */
        public ImageView icon;
        /**
         * 是否是年月
         */
        public boolean isDate;
        /**
         * 收藏数和浏览数
         */
        public TextView shareNum;
        public View divider;
        public int postion;
        public RelativeLayout appInfo;
    }


}
