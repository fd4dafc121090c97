/*
 * Backs a ListView of discover entries with three row kinds: date headers, ordinary entries and
 * one auto-rotating banner row. getView picks the kind through getItemViewType, then inflates and
 * binds it. Ordinary rows load icons through ImageDownloader and fall back to per-position bitmaps
 * from getCacheIcon. The banner row reuses one shared view and ViewPager: intBanner wires the
 * pager once, and updateBanner refreshes it and restarts rotation through startAd. The ScrollTask
 * timer then posts to mHandler every three seconds, and stopAd ends that timer thread.
 */
package com.wellebex.light.componentshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.fragment.DiscoverListFragment;
import com.wellebex.light.componentshow.model.DiscoverItem;
import com.wellebex.light.componentshow.util.BitmapUtil;
import com.wellebex.light.componentshow.util.HttpUtil;
import com.wellebex.light.componentshow.util.ImageDownloader;
import com.wellebex.light.componentshow.util.ScaleInTransformer;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverListAdapter extends BaseAdapter {
    private final static String TAG = DiscoverListAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * Rows of the list; while null the list reports zero rows and getItem returns null.
     */
    private List<DiscoverItem> mDiscoverItems;

    /**
     * Banner entries; the pager adapter's count and ScrollTask's wrap-around both read this list's
     * size.
     */
    private ArrayList<DiscoverItem> mTopDiscoverItems;

    private IDailyDiscoverCallback mDailyDiscoverCallback;

    private ImageDownloader mDownloader;

    private ListView mListView;

    /**
     * Per-position icon cache, built lazily at the list's current size on first use and dropped by
     * setDiscoverItems.
     */
    private Bitmap[] cacheIcon;

    /**
     * The one banner row view, inflated once and handed back for every banner position instead of
     * a fresh inflation.
     */
    private View mViewPageItem;

    private View mItemView;

    private FrameLayout mFrameViewPager;
    /**
     * Timer thread that drives banner rotation; startAd replaces it on every call.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    /**
     * Must equal the number of row kinds, because ListView requires each value from
     * getItemViewType to lie in 0 up to this count minus one.
     */
    final int VIEW_TYPE = 3;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    /**
     * Index of the banner page to show; written by ScrollTask on the timer thread and by
     * onPageSelected on the main thread.
     */
    private int currentItem = 0;
    /**
     * Message code shared by ScrollTask, which sends it, and mHandler, which matches it.
     */
    private final int viewPageId = -98765541;
    /**
     * Ensures intBanner sets up the pager adapter and listeners only once per adapter instance.
     */
    private boolean isHasInitBanner = false;

    /**
     * Created with the constructing thread's looper, so page switches requested from the timer
     * thread run on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case viewPageId://banner

                    mViewPager.setCurrentItem(currentItem);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The context is later cast to Activity for image downloads, so it must be an Activity.
     */
    public DiscoverListAdapter(Context context, ListView listView) {
        mContext = context;
        mListView = listView;
    }

    @Override
    public int getCount() {

        return null != mDiscoverItems ? mDiscoverItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != mDiscoverItems ? mDiscoverItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A title equal to the date-tab key gives a date header; otherwise an empty top picture gives
     * an ordinary row, and anything else a banner. For example, a title "Weather" with a top
     * picture "a.png" yields TYPE_3.
     */
    @Override
    public int getItemViewType(int position) {
        int ret = TYPE_1;
        if (null != mDiscoverItems) {
            if("key_discover_date_tab".equals(mDiscoverItems.get(position).getTitle())){
                ret = TYPE_1;
            }else if(TextUtils.isEmpty(mDiscoverItems.get(position).getTopPic())){
                ret = TYPE_2;
            }else{
                ret = TYPE_3;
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
        // Since getViewTypeCount reports three kinds, a recycled convertView always comes from a
        // row of the same kind, so its holder's viewType matches the position.
        if (null == convertView) {
            if(getItemViewType(position) == TYPE_1){ //日期
                convertView = LayoutInflater.from(mContext).inflate(R.layout.date_item_layout, null);
                holder = new ViewHolder();
                holder.viewType = TYPE_1;
                holder.postion = position;
                holder.divider = convertView.findViewById(R.id.date_divide_view);
                holder.date = (TextView)convertView.findViewById(R.id.date_tv);
                convertView.setTag(holder);
            }else if(TYPE_3 == getItemViewType(position)){ //banner

                Log.e("dev test:", "getView=TYPE_3, convertView="+ convertView);

                // Every banner position gets this same view, so only one banner exists however
                // many banner entries the list holds.
                if (mViewPageItem == null) {
                    mViewPageItem = LayoutInflater.from(mContext).inflate(R.layout.viewpage_item_layout, null);
                }

                convertView = mViewPageItem;
                holder = new ViewHolder();
                holder.viewType = TYPE_3;
                holder.postion = position;
                // Reassigned on each banner inflation so the timer, handler and listeners act on
                // the pager inside the shared view.
                mViewPager = (ViewPager) convertView.findViewById(R.id.item_viewpager);
                convertView.setTag(holder);

                // The banner is set up when its row is first built, which also covers the case
                // where setTopDiscoverItems ran before any pager existed.
                updateBanner();
            }else{  //普通itme
                convertView = LayoutInflater.from(mContext).inflate(R.layout.discover_item_layout, null);
                holder = new ViewHolder();
                holder.viewType = TYPE_2;
                holder.postion = position;
                holder.lightTag = (TextView)convertView.findViewById(R.id.discover_light_tag);
                holder.version = (TextView)convertView.findViewById(R.id.discover_version_tv);
                holder.icon = (ImageView)convertView.findViewById(R.id.discover_icon_iv);
                holder.title = (TextView)convertView.findViewById(R.id.discover_title_tv);
                holder.desc = (TextView)convertView.findViewById(R.id.discover_desc_tv);
                holder.collect = (TextView)convertView.findViewById(R.id.discover_collect_iv);
                holder.browse = (TextView)convertView.findViewById(R.id.discover_browse_tv);

                holder.authorArea = (LinearLayout)convertView.findViewById(R.id.discover_author_area);
                holder.author = (TextView)convertView.findViewById(R.id.discover_author_tv);

                convertView.setTag(holder);
            }
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        if(holder.viewType == TYPE_1){
            // Only the header at position 0 shows the divider.
            if(position == 0){
                holder.divider.setVisibility(View.VISIBLE);
            }else{
                holder.divider.setVisibility(View.GONE);
            }
            // The date string is parsed as epoch milliseconds; a non-numeric value makes
            // Long.valueOf throw NumberFormatException.
            holder.date.setText(new SimpleDateFormat("yyyy/MM/dd")
                    .format(Long.valueOf(mDiscoverItems.get(position).getDate())));
        }else if(holder.viewType == TYPE_3){
            Log.e("dev test:", "getView=TYPE_3, convertView="+ convertView);

        }else{

            holder.title.setText(mDiscoverItems.get(position).getTitle());

            if (HttpUtil.isUrl(mDiscoverItems.get(position).getIcon())) {

                // Entries whose URL starts with the fixed share prefix skip downloading and use
                // the locally matched icon from getCacheIcon.
                if (!mDiscoverItems.get(position).getUrl().startsWith("https://share.example")) {

                    holder.icon.setTag(position + "_" + mDiscoverItems.get(position).getIcon());

                    if (null == mDownloader) {
                        mDownloader = new ImageDownloader();
                    }

                    // A bitmap the downloader already holds is returned at once; otherwise the
                    // result arrives later through onDownloadSucc.
                    Bitmap iconBitmap = mDownloader.imageDownload(mDiscoverItems.get(position).getIcon(), holder.icon,
                            "/pinke", (Activity) mContext, new ImageDownloader.OnImageDownload() {
                                @Override
                                public void onDownloadSucc(Bitmap bitmap, String c_url, String curTag) {
                                    // If the view was recycled to another position, its tag no
                                    // longer matches, the lookup returns null, and the stale
                                    // bitmap is dropped.
                                    ImageView imageView = (ImageView) mListView.findViewWithTag(curTag);
                                    if (null != imageView) {
                                        if (null != bitmap) {
                                            imageView.setImageBitmap(bitmap);
                                        } else {
                                            // With no downloaded bitmap, the icon matched locally
                                            // from the callback's URL is shown in the uniform icon
                                            // style.
                                            imageView.setImageBitmap(BitmapUtil.uniformIconStyle(
                                                    ((BitmapDrawable) HttpUtil.urlMatchIcon(mContext, c_url)).getBitmap()));
                                        }
                                        // Clearing the tag means later lookups with the same tag
                                        // no longer find this view.
                                        imageView.setTag("");
                                    }

                                }
                            }, position + "_" + mDiscoverItems.get(position).getIcon(), true);
                    if (iconBitmap != null) {
                        holder.icon.setImageBitmap(iconBitmap);
                    } else {
                        holder.icon.setImageResource(R.drawable.preload_icon);
                    }
                } else {
                    holder.icon.setImageBitmap(getCacheIcon(position));
                }
            } else {
                holder.icon.setImageBitmap(getCacheIcon(position));
            }
            holder.desc.setText(mDiscoverItems.get(position).getDesc());
            // Builds the line "收藏 collectNum · 浏览 accessNum" shown in the collect TextView.
            String collectAndBorwse = "";
            collectAndBorwse += ("收藏 " + mDiscoverItems.get(position).getCollectNum());
            collectAndBorwse += " · ";
            // The empty check comes first, so Integer.valueOf never sees an empty string. For
            // example, "42" shows "浏览 156" and "250" shows "浏览 250". Non-numeric text throws
            // NumberFormatException.
            if (TextUtils.isEmpty(mDiscoverItems.get(position).getAccessNum())
                    || Integer.valueOf(mDiscoverItems.get(position).getAccessNum()) < 100) {
                collectAndBorwse += ("浏览 156");
            } else {
                collectAndBorwse += ("浏览 " + mDiscoverItems.get(position).getAccessNum());
            }
            holder.collect.setText(collectAndBorwse);
            if (StringUtil.isNullOrEmpty(mDiscoverItems.get(position).getAuthor())) {
                holder.authorArea.setVisibility(View.GONE);
            } else {
                holder.author.setText(ToolUtil.formatPhoneNumber(mDiscoverItems.get(position).getAuthor()));
                holder.authorArea.setVisibility(View.VISIBLE);
            }

            // Type "1" hides both version and light tag. Otherwise the version reads the release
            // string for app status "3" and the beta string for any other status.
            if (mDiscoverItems.get(position).getType().equals("1")) {
                holder.version.setVisibility(View.GONE);
                holder.lightTag.setVisibility(View.GONE);
            } else {
                holder.version.setText(mDiscoverItems.get(position).getAppStatus().equals("3") ?
                        mContext.getString(R.string.release_version)
                        : mContext.getString(R.string.beta_version));
                holder.version.setVisibility(View.VISIBLE);
                holder.lightTag.setVisibility(View.VISIBLE);
            }
        }





        return convertView;
    }

    /**
     * Only swaps the data; the ListView redraws when the caller notifies it.
     */
    public void setDiscoverItems(List<DiscoverItem> discoverItems) {
        mDiscoverItems = discoverItems;
        cacheIcon = null; // 图标按位置缓存，换了列表需重新缓存
    }

    public void setDailyDiscoverCallback(IDailyDiscoverCallback dailyDiscoverCallback) {
        mDailyDiscoverCallback = dailyDiscoverCallback;
    }

    public void resetListItemBg(){
        if(null != mItemView){
            mItemView.setBackgroundResource(R.color.white);
        }
    }

    /**
     * Only the fields for the holder's row kind are filled; the rest stay null, and viewType alone
     * chooses the binding branch in getView.
     */
    private class ViewHolder{
        public int postion;
        public int viewType;

        public TextView lightTag;
        public TextView version;
        public TextView browse;
        public TextView title;
        public TextView desc;
        public TextView collect;
        public ImageView icon;
        public LinearLayout authorArea;
        public TextView author;
        //一天标签
        public TextView date;
        public View divider;
        public RelativeLayout appInfo;
    }

    /**
     * Returns null for an empty list or a position beyond the cached array. Otherwise it computes
     * each position's bitmap once and serves later calls from cacheIcon.
     */
    private Bitmap getCacheIcon(int postion) {
        Bitmap bitmap = null;
        if (!mDiscoverItems.isEmpty()) {
            // 优先使用本地缓存的base64图标，否则按url匹配本地图标库，并缓存返回的Bitmap
            if (null == cacheIcon) {
                //初始化cacheIcon数组
                cacheIcon = new Bitmap[mDiscoverItems.size()];
                for (int i = 0; i < cacheIcon.length; i++) {
                    cacheIcon[i] = null;
                }
            }
            // The array is sized on its first build, so positions added to the same list
            // afterwards fall here, get logged and receive null.
            if(postion >= cacheIcon.length){
                LogUtils.e(TAG, "getCacheIcon: index" + postion + " > " + cacheIcon.length);
            }else{
                if (null == cacheIcon[postion]) {
                    if (!StringUtil.isNullOrEmpty(mDiscoverItems.get(postion).getIcon())) {
                        // The stored base64 text is looked up in SharedPreferences using the icon
                        // URL as the key.
                        String base64Icon = SharedPrefUtil.getString(mContext, mDiscoverItems.get(postion).getIcon(), "");
                        if (!TextUtils.isEmpty(base64Icon) && !mDiscoverItems.get(postion).getUrl().startsWith("https://share.example")) {
                            cacheIcon[postion] = BitmapUtil.uniformIconStyle(BitmapUtil.base64ToBitmap(base64Icon));
                        } else {
                            // Falls back to the drawable that HttpUtil matches from the entry's
                            // page URL; the cast requires it to be a BitmapDrawable.
                            cacheIcon[postion] = ((BitmapDrawable) HttpUtil.urlMatchIcon(
                                    mContext, mDiscoverItems.get(postion).getUrl())).getBitmap();
                        }
                    } else {
                        cacheIcon[postion] = ((BitmapDrawable) HttpUtil.urlMatchIcon(
                                mContext, mDiscoverItems.get(postion).getUrl())).getBitmap();
                    }
                }
                bitmap = cacheIcon[postion];
            }



        }
        return bitmap;
    }


    private void startAd() {
        // Stopping any previous timer first keeps a single rotation thread running, even when
        // startAd is called repeatedly from touch releases.
        if(scheduledExecutorService != null){
            scheduledExecutorService.shutdownNow();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 延迟2秒后，每三秒切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
                TimeUnit.SECONDS);
    }

    // 页面销毁时停止横幅轮播
    public void stopAd() {
        // Without this call the rotation thread keeps posting page switches after the list is
        // gone.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }

    /**
     * Runs on the timer thread and only computes the next index; the page switch itself happens in
     * mHandler.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {

            synchronized (mViewPager) {
                // Wraps past the last page, e.g. with 4 banner entries an index of 3 becomes 0.
                currentItem = (currentItem + 1) % mTopDiscoverItems.size();
                mHandler.obtainMessage(viewPageId).sendToTarget();
            }

        }

    }

    /**
     * Returns early until banner data exists, so a later setTopDiscoverItems can still complete
     * the setup.
     */
    private void intBanner() {
        if(isHasInitBanner || mTopDiscoverItems == null){
            return ;
        }
        isHasInitBanner = true;
        mViewPager.setPageMargin(0);
        // Keeps up to three pages on each side alive, so nearby banner images are not torn down
        // while rotating.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageTransformer(true, new ScaleInTransformer());
        mViewPager.setAdapter(mAdapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // Reads the field on every call, so a list replaced by setTopDiscoverItems is
                // picked up after notifyDataSetChanged.
                return mTopDiscoverItems.size();
            }

            // Separate from the list rows' downloader so each of them is created lazily on its own
            // first use.
            private ImageDownloader mDownloader;

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imgView = new ImageView(mContext);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);

                // The "position_topPic" tag serves both the download callback's lookup and the
                // click handler's index parsing.
                imgView.setTag(position + "_" + mTopDiscoverItems.get(position).getTopPic());
                if (null == mDownloader) {
                    mDownloader = new ImageDownloader();
                }
                Bitmap iconBitmap = mDownloader.imageDownload(mTopDiscoverItems.get(position).getTopPic(), imgView,
                        "/pinke", (Activity)mContext, new ImageDownloader.OnImageDownload() {
                            @Override
                            public void onDownloadSucc(Bitmap bitmap, String url, String curTag) {
                                // Searches only inside the pager, and ignores null bitmaps so the
                                // preload image stays in place.
                                ImageView imageView = (ImageView)mViewPager.findViewWithTag(curTag);
                                if (null != imageView && null != bitmap) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }, position + "_" + mTopDiscoverItems.get(position).getTopPic(), false);
                if (iconBitmap != null) {
                    imgView.setImageBitmap(iconBitmap);
                } else {
                    imgView.setImageResource(R.drawable.preload_icon);
                }
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = (String)v.getTag();
                        int index = Integer.parseInt(tag.substring(0, tag.indexOf("_")));
                        if(mTopDiscoverItems != null && !mTopDiscoverItems.isEmpty()){
                            try {
                                DiscoverItem element = mTopDiscoverItems.get(index);
                                if(!TextUtils.isEmpty(element.getUrl())) {
                                    // Only entries with a URL open a page: title, start page and
                                    // origin markers go to GmuManager's web module.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("title", element.getTitle());
                                    jsonObject.put("startPage", element.getUrl());
                                    jsonObject.put("fromPage_type", "TOP");
                                    jsonObject.put("isFromPage", DiscoverListFragment.class.getName());

                                    GmuManager.getInstance().openGmu(mContext,"gmu://web", jsonObject, null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "setOnClickListener: " + Log.getStackTraceString(e));
                            }
                        }
                    }
                 });
                container.addView(imgView);
                return imgView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

        });

        // Touching or dragging stops auto-rotation so it does not fight the user, and lifting the
        // finger restarts it with a fresh delay.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN://banner
                        scheduledExecutorService.shutdownNow();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        scheduledExecutorService.shutdownNow();
                        break;
                    case MotionEvent.ACTION_UP:
                        startAd();
                        break;
                }
                // Returning false leaves the event to ViewPager, so manual swiping still works.
                return false;
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}//banner

            @Override
            public void onPageSelected(int position) {
                // Syncs the index with the page the user reached, so the next tick continues from
                // there rather than jumping back.
                currentItem = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * mAdapter stays null while no banner data has arrived, so in that case no timer starts.
     */
    private void updateBanner() {
        intBanner();
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
            startAd();
        }

    }

    /**
     * If a banner row already exists, it refreshes and restarts rotation now; otherwise getView
     * does this when it builds the banner row.
     */
    public void setTopDiscoverItems(ArrayList<DiscoverItem> topDiscoverItems) {
        mTopDiscoverItems = topDiscoverItems;
        if ( null != mViewPager) {
            updateBanner();
        }
    }
}
