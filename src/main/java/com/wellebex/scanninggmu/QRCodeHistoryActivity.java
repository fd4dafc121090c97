/*
 * Lists saved scan results from the database and lets the user open, page through and delete them.
 * Each onResume calls loadDatas, which reads every row into mScanHis, wraps the rows in a fresh
 * adapter and resets the page to 1. Paging is turned on only when there are more than mPageCount
 * records. The pull callbacks move mSplitePages and replace the adapter's contents with one slice
 * of mScanHis. A delete from the adapter removes the row by id and reloads everything, and tapping
 * a row starts QRCodeResultActivity with the row's code and label as extras.
 */
package com.wellebex.scanninggmu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.scanninggmu.OtherOrCodeListAdapter.ICanDeleteItem;
import com.wellebex.scanninggmu.QRCodeResultActivity.ScanCodeCollect;
import com.wellebex.scanninggmu.candeleterefresh.QwCanDeleteRefreshListView;
import com.wellebex.scanninggmu.candeleterefresh.QwCanDeleteRefreshListView.CanDeleteRefreshListViewPullI;

import java.util.ArrayList;

/**
 * 二维码历史
 * 
 */
public class QRCodeHistoryActivity extends PageBaseActivity {
	
	
	public static final String TAG = QRCodeHistoryActivity.class.getName();

	private TextView mEmptyTV;
	private QwCanDeleteRefreshListView mCanDeleteRefreshLv;

	private OtherOrCodeListAdapter mOrCodeListAdapter;

	/**
	 * Current 1-based page into mScanHis; loadDatas sets it back to 1 on every reload.
	 */
	private int mSplitePages = 1;// 分页的页数 默认从1开始
	/**
	 * Page size, also the threshold above which loadDatas turns paging on and the divisor that
	 * getMore tests against.
	 */
	private int mPageCount = 10;// 每页的条数

	private Activity mThisActivity;
	
	/** 历史记录 */
	private ArrayList<ScanCodeCollect> mScanHis;
	
	@Override
	public void onCreate(Bundle saveStateBundle) {
		super.onCreate(saveStateBundle);
	}
	
	@Override
	protected void onSetContentView(Context context, ViewGroup root) {
		View.inflate(context, R.layout.scanninggmu_qr_code_index_activity, mLayout.getContent());
	}

	@Override
	public void onInitPage() {
		getHeader().setTitle("扫描历史");
		
		mThisActivity = this;

		listviewInit();
	}

	

	private void listviewInit() {

		mEmptyTV = (TextView) findViewById(R.id.empty);
		mCanDeleteRefreshLv = (QwCanDeleteRefreshListView) findViewById(R.id.refresh_list);
		mCanDeleteRefreshLv.setEmptyView(mEmptyTV);
		// 列表
		int divideC = mGmuConfig.getStyleColor("seperatorLineColor");
		int selectedC = mGmuConfig.getStyleColor("tableCellHighlightedColor");

		// The divider is a solid drawable in the separator colour, one dp high once converted to
		// pixels.
		ColorDrawable selectD = new ColorDrawable(divideC);
		if (selectD != null) {
			mCanDeleteRefreshLv.setDivider(selectD);
			mCanDeleteRefreshLv.setDividerHeight(GmuUtils.dip2px(getApplicationContext(),1));
		}
		ColorDrawable divideD = new ColorDrawable(divideC);
		if (divideD != null) {
			mCanDeleteRefreshLv.setSelector(selectD);
		}
		
		mCanDeleteRefreshLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				
					// The list position is reduced by one before the adapter lookup, so position 1
					// maps to the first record.
					Object model = mOrCodeListAdapter
							.getItem(position - 1);
					if (model instanceof ScanCodeCollect) {
						ScanCodeCollect ssCollect = (ScanCodeCollect) model;
						Intent intent = new Intent();
						//放一些不要屏幕上显示到intent中,供其他地方调用
						intent.putExtra("goto_page", TAG);
						//扫码结果
						intent.putExtra("scan_bar_code_result", ssCollect.value);
						//扫码结果Lable
						intent.putExtra("scan_bar_code_label", ssCollect.lable);
						intent.setClass(QRCodeHistoryActivity.this,
								QRCodeResultActivity.class);
						// The result screen reads scan_bar_code_result from this intent and looks
						// the label up again from the database.
						mThisActivity.startActivity(intent);
					} 
				}
		});

		mCanDeleteRefreshLv
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// 长按事件直接消费掉
						return true;
					}
				});
	}

	/**
	 * Reports whether another page may follow: true only when the adapter holds a non-zero
	 * multiple of mPageCount. With a page size of 10, counts of 10 or 20 give true, while 0 or 15
	 * give false, because a short page means the last slice is showing.
	 */
	public boolean getMore() {
		boolean tempBoolean = false;
		int tempCount = 0;
		if (mOrCodeListAdapter != null) {
			tempCount = mOrCodeListAdapter.getCount();
		}
		if (tempCount != 0 && tempCount % mPageCount == 0) {
			tempBoolean = true;
		}
		return tempBoolean;
	}

	/**下拉刷新和上拉加载更多回调接口*/
	private CanDeleteRefreshListViewPullI pullUpDownRefresh = new CanDeleteRefreshListViewPullI() {

		@Override
		public void pullUpRefreshData() {

			int totle = 0;
			if (mOrCodeListAdapter != null) {
				totle = mOrCodeListAdapter.getCount();
			}
			// Fewer than one full page is showing, so both the refresh and load-more indicators
			// are stopped and the page stays as it is.
			if (totle == 0 || totle < mPageCount) {
				mCanDeleteRefreshLv.stopRefresh();
				mCanDeleteRefreshLv.stopLoadMore();
				return;
			}
			mCanDeleteRefreshLv.stopRefresh();

			// Page 1 is the floor, so pulling here on the first page only stops the refresh
			// indicator.
			if (mSplitePages > 1) {
				mSplitePages = mSplitePages - 1;

				mCanDeleteRefreshLv
						.setFooterShowTxt("查看第" + mSplitePages + "页数据");
				turnUpPage(mSplitePages);
			}
		}

		@Override
		public void pullDownRefreshData() {

			int totle = 0;
			if (mOrCodeListAdapter != null) {
				totle = mOrCodeListAdapter.getCount();
			}
			// 如果数据条数为0 或者小于十条
			if (totle == 0 || totle < mPageCount) {
				mCanDeleteRefreshLv.stopRefresh();
				return;
			}
			mCanDeleteRefreshLv.stopLoadMore();
			// Advances only when the slice now showing is full; after a short last page getMore is
			// false and the page number stays put.
			if (getMore()) {
				mSplitePages = mSplitePages + 1;
				mCanDeleteRefreshLv
						.setFooterShowTxt("查看第" + mSplitePages + "页数据");

				turnDownPage(mSplitePages);
			} else {
				// 已经加载全部数据
				mCanDeleteRefreshLv.stopRefresh();
			}
		}

	};

	private ICanDeleteItem IcandeleteInter = new ICanDeleteItem() {

		@Override
		public void deleteItemDo(int id) {
			deleteItem(id);
		}

	};

	/**
	 * Deletes by the row id the adapter supplies. On success loadDatas rebuilds the full list from
	 * the database, which also resets paging to page 1; a failed delete changes nothing on screen.
	 */
	private void deleteItem(int id) {
		//删除数据库中的信息
		if (ScanningGMUActivity.DBHelper.getInstance(this).deleteData(id)) {
			GmuUtils.showToast(getApplication(), "删除成功!");
			//删除成功过后,刷新UI
			loadDatas();
		}
	}

	/**进行翻页*/
	private void turnDownPage(int spiltePage) {

		int totle = 0;
		if (mScanHis != null) {
			totle = mScanHis.size();
		}

		ArrayList<ScanCodeCollect> temp = new ArrayList<ScanCodeCollect>();
		if(mScanHis!=null&&mScanHis.size()>0){
			// Slice bounds for page n are 10(n-1) up to 10n, clipped to the total. With 25
			// records, page 2 shows indexes 10 to 19 and page 3, the last, shows 20 to 24. The
			// slice is copied into a new list, so the adapter does not hold a view backed by
			// mScanHis.
			if(mPageCount*spiltePage<totle){
				temp= new ArrayList<ScanCodeCollect>(mScanHis.subList(mPageCount*(spiltePage-1), mPageCount*spiltePage));
			}//最后一页
			else{
				//将所有剩下的显示出来
				temp= new ArrayList<ScanCodeCollect>(mScanHis.subList(mPageCount*(spiltePage-1), totle));
			}
		}
		// The adapter is given only the current page, which is why getMore later sees a count of
		// at most mPageCount.
		mOrCodeListAdapter.setAdapters(temp);

	}
	
	/**上翻一页*/
	private void turnUpPage(int spiltePage) {
		if (mOrCodeListAdapter != null) {
			 mOrCodeListAdapter.getCount();
			
		}
	}
	
	private void loadDatas() {
		Cursor cur = ScanningGMUActivity.DBHelper.getInstance(this).fetchAllData();
		// A new adapter is made even when the cursor is null, so in that case the list is cleared
		// and no delete callback is attached.
		mOrCodeListAdapter = new OtherOrCodeListAdapter(this, this,null);
		
		if (cur != null) {
			ArrayList<ScanCodeCollect> scanHisLists = new ArrayList<ScanCodeCollect>();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String hisContent;
				String id_s;
				String lable_s;
				// Columns are looked up by name on each row; an empty or null string leaves the
				// matching ScanCodeCollect field null.
				int hisIndex = cur.getColumnIndex("value");
				hisContent = cur.getString(hisIndex);
				
				int idIndex = cur.getColumnIndex("_id");
				id_s = cur.getString(idIndex);
				
				int lableIndex = cur.getColumnIndex("qr_label");
				lable_s = cur.getString(lableIndex);
				//扫码结果的类
				ScanCodeCollect scanCodeCollect = new ScanCodeCollect();
				if (!TextUtils.isEmpty(hisContent)) {
					scanCodeCollect.value = hisContent;
				}
				if (!TextUtils.isEmpty(id_s)) {
					scanCodeCollect.id = id_s;
				}
				if (!TextUtils.isEmpty(lable_s)) {
					scanCodeCollect.lable = lable_s;
				}

				scanHisLists.add(scanCodeCollect);
				cur.moveToNext();
			}
			// The cursor is closed once every row has been copied into ScanCodeCollect objects.
			cur.close();

			mOrCodeListAdapter.setAdapters(scanHisLists);
			mOrCodeListAdapter.setCanDeleteItem(IcandeleteInter);

			mScanHis = scanHisLists;

		}
		mCanDeleteRefreshLv.setAdapter(mOrCodeListAdapter);
		mSplitePages = 1;// 重新加载的是全部记录，页数回到第1页

		// Paging is enabled only when there is more than one page, for example 11 or more records
		// with a page size of 10. With fewer, both pull directions are switched off, and the
		// list's empty view handles the zero-record case.
		if(mScanHis != null&&mScanHis.size()>0&&mScanHis.size()>mPageCount ){
			mCanDeleteRefreshLv.setPullLoadEnable(true);
			mCanDeleteRefreshLv.setCanDeleteRefreshListViewPullI(pullUpDownRefresh);
			mEmptyTV.setVisibility(View.GONE);
		} else {
			mCanDeleteRefreshLv.setPullRefreshEnable(false);
			mCanDeleteRefreshLv.setPullLoadEnable(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here makes records saved from the result screen appear when the user comes
		// back.
		loadDatas();
	}
	


}
