/*
 * Backs a list of scanned-code records whose rows can be swiped open to show a delete control.
 * getView inflates a new row and wires its swipe listeners once through initialize, or for a
 * recycled row rewrites the stored positions through updateConvertView, and then fillValues binds
 * the record text and its id to the delete views. Swipe callbacks record which positions are open,
 * one at a time or as a set depending on mode, and onLayout opens or closes each row to match that
 * record. A tap on the delete control parses the tagged id and hands it to the ICanDeleteItem set
 * by the owner.
 */
package com.wellebex.scanninggmu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.scanninggmu.candeleterefresh.Mode;
import com.wellebex.scanninggmu.candeleterefresh.SwipeBaseAdapter;
import com.wellebex.scanninggmu.candeleterefresh.SwipeBaseItem;
import com.wellebex.scanninggmu.candeleterefresh.SwipeLayoutOnListenerI;
import com.wellebex.scanninggmu.candeleterefresh.SwipeOnListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OtherOrCodeListAdapter extends SwipeBaseAdapter {
	/**
	 * setAdapters assigns the caller's list directly rather than copying it, so later changes to
	 * that list show after the view refreshes.
	 */
	private ArrayList<QRCodeResultActivity.ScanCodeCollect> mDataBeans = new ArrayList<QRCodeResultActivity.ScanCodeCollect>();
	private Context mContext;
	private LayoutInflater mInflater;
	private Handler mHandler;
	private Activity mActivity;
	public final static String TAG = OtherOrCodeListAdapter.class.getName();

	public Mode mode = Mode.Single;
	public final int INVALID_POSITION = -1;
	/**
	 * In Single mode only openPosition is used, with -1 meaning no row is open; in Multiple mode
	 * only openPositions is used.
	 */
	protected int openPosition = INVALID_POSITION;
	protected Set<Integer> openPositions = new HashSet<Integer>();
	/**
	 * Each row layout passed through initialize, which closeAllExcept walks to close the other
	 * rows.
	 */
	protected Set<SwipeBaseItem> mShownLayouts = new HashSet<SwipeBaseItem>();
	
	public OtherOrCodeListAdapter(Context c, Activity act, Handler handler) {
		mContext = c;
		mActivity = act;
		mHandler = handler;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private ICanDeleteItem canDeleteItem;
	 
    public interface ICanDeleteItem{
    	/**
    	 * 子类初始化的时候给子类进行实现
    	 */
        void deleteItemDo(int id);
    }
 
    public ICanDeleteItem getCanDeleteItem() {
        return canDeleteItem;
    }
    public void setCanDeleteItem(ICanDeleteItem canDeleteItem) {
        this.canDeleteItem = canDeleteItem;
    }

	/**
	 * 删除item对应的子项，子类可初始化ICanDeleteItem方法进行调用
	 */
	private void deleteItem(int id){
		// The ICanDeleteItem must be set before a delete tap reaches this call.
		this.canDeleteItem.deleteItemDo(id);
	}
	
	@Override
	public int getCount() {
		return this.mDataBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mDataBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Listeners are attached only when a row is first inflated; recycled rows keep theirs and
		// only their positions change, so each row carries a single pair of listeners.
		if (convertView == null) {
			convertView = generateView(position, parent);
			initialize(convertView, position);
		} else {
			updateConvertView(convertView, position);
		}
		fillValues(position, convertView);
		return convertView;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return mInflater.inflate(R.layout.scanninggum_qrcode_lv_item, parent, false);
	}

	@Override
	public void initialize(View target, int position) {
		int resId = getSwipeLayoutResourceId(position);
		SwipeLayoutOnListener swipeLayoutOnListener = new SwipeLayoutOnListener(position);
		SwipeBaseItem swipeBaseItemLayout = (SwipeBaseItem) target.findViewById(resId);
		if (swipeBaseItemLayout == null)
			throw new IllegalStateException("沒有找到当前操作的Item视图");
		SwipeActionOnListener swipeActionOnListener = new SwipeActionOnListener(position);
		swipeBaseItemLayout.addSwipeListener(swipeActionOnListener);
		swipeBaseItemLayout.addOnLayoutListener(swipeLayoutOnListener);
		// The listeners are stored on the swipe view with the layout id as tag key, so
		// updateConvertView can find them again when the row is recycled.
		swipeBaseItemLayout.setTag(resId, new ValueBox(position, swipeActionOnListener, swipeLayoutOnListener));
		mShownLayouts.add(swipeBaseItemLayout);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.CanDeleteRefreshLvSwipeItem;
	}

	@Override
	public void updateConvertView(View target, int position) {
		int resId = getSwipeLayoutResourceId(position);
		SwipeBaseItem swipeLayout = (SwipeBaseItem) target.findViewById(resId);
		if (swipeLayout == null) {
			throw new IllegalStateException("沒有找到当前操作的Item视");
		}
		// Since the listeners hold the position, updating them here makes swipe events on a
		// recycled row change the open state of its new position.
		ValueBox valueBox = (ValueBox) swipeLayout.getTag(resId);
		valueBox.onActionListener.setPosition(position);
		valueBox.onLayoutListener.setPosition(position);
		valueBox.position = position;
		Log.d(TAG, "updateConvertView=" + position);
	}

	@Override
	public void fillValues(int position, View convertView) {
		SwipeBaseItem item = (SwipeBaseItem)convertView.findViewById(R.id.CanDeleteRefreshLvSwipeItem);
		LinearLayout swipeItemTrashLL = (LinearLayout)convertView.findViewById(R.id.CanDeleteRefreshLvSwipeItemTrashLL);
		ImageView swipeItemTrashIv = (ImageView)convertView.findViewById(R.id.CanDeleteRefreshLvSwipeItemTrashIv);
		TextView sOrCodeTv = (TextView)convertView.findViewById(R.id.OrCodeTv);
		
		swipeItemTrashLL.setOnClickListener(canDeleteListener);
		swipeItemTrashIv.setOnClickListener(canDeleteListener);
		
		if(null!=this.mDataBeans){
			QRCodeResultActivity.ScanCodeCollect bean = this.mDataBeans.get(position);
			// The id goes on both the strip and the icon so a tap on either resolves the same
			// record; the click handler reads the tag back as a String.
			swipeItemTrashLL.setTag(bean.id);
			swipeItemTrashIv.setTag(bean.id);
			sOrCodeTv.setText(bean.value);
		}
	}
	
	private View.OnClickListener canDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A missing, empty or unparsable id leaves id at -1 and shows a toast instead of
			// deleting; any other value, 0 included, is passed to deleteItem.
			String idStr = (String)v.getTag();
			int id = -1;
			if(!TextUtils.isEmpty(idStr)){
				try {
					id = Integer.parseInt(idStr);
				}catch (Exception exception){
					exception.printStackTrace();
				}
			}
			if(id != -1){
				deleteItem(id);
			}else{
				GmuUtils.showToast(v.getContext(), "当前记录不存在!");
			}
		}
	};
	
	@Override
	public List<Integer> getOpenItems() {
		if (mode == Mode.Multiple) {
			return new ArrayList<Integer>(openPositions);
		} else {
			// In Single mode the list always has one element, which is -1 when nothing is open.
			return Arrays.asList(openPosition);
		}
	}

	@Override
	public Mode getMode() {
		return mode;
	}

	@Override
	public void setMode(Mode mode) {
		this.mode = mode;
		// Changing mode discards all open state and forgets every tracked row layout, so
		// closeAllExcept no longer reaches rows created before the change.
		openPositions.clear();
		mShownLayouts.clear();
		openPosition = INVALID_POSITION;
	}

	@Override
	public boolean isOpen(int position) {
		return mode == Mode.Multiple ? openPositions.contains(position) : openPosition == position;
	}

	private void closeAllExcept(SwipeBaseItem layout) {
		for (SwipeBaseItem s : mShownLayouts) {
			if (s != layout)
				s.close();
		}
	}

	class ValueBox {
		SwipeActionOnListener onActionListener;
		SwipeLayoutOnListener onLayoutListener;
		int position;

		ValueBox(int position, SwipeActionOnListener action, SwipeLayoutOnListener layout) {
			onActionListener = action;
			onLayoutListener = layout;
			this.position = position;
		}

	}

	class SwipeLayoutOnListener implements SwipeLayoutOnListenerI {
		private int position;

		SwipeLayoutOnListener(int position) {
			this.position = position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void onLayout(SwipeBaseItem v) {
			// Runs when the row is laid out, so a recycled view snaps open or closed, with both
			// flags false, to the state recorded for its current position.
			if (isOpen(position)) {
				v.open(false, false);
			} else {
				v.close(false, false);
			}
		}
	}

	class SwipeActionOnListener extends SwipeOnListener {
		private int position;

		SwipeActionOnListener(int position) {
			this.position = position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClose(SwipeBaseItem layout) {
			if (mode == Mode.Multiple) {
				// In Single mode closing clears openPosition whatever position it held.
				openPositions.remove(position);
			} else {
				openPosition = INVALID_POSITION;
			}
		}

		@Override
		public void onStartOpen(SwipeBaseItem layout) {
			// In Single mode other rows close as soon as a swipe starts, and again in onOpen
			// before this position becomes the one open row.
			if (mode == Mode.Single) {
				closeAllExcept(layout);
			}
		}

		@Override
		public void onOpen(SwipeBaseItem layout) {
			if (mode == Mode.Multiple) {
				openPositions.add(position);
			} else {
				closeAllExcept(layout);
				openPosition = position;
			}
		}

	}
	
	public void setAdapters( ArrayList<QRCodeResultActivity.ScanCodeCollect> dataBeans ){
		// Only replaces the list; this method does not itself notify the list view of the change.
		this.mDataBeans = dataBeans;
	}

}
