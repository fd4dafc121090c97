/*
 * Contract for list adapters whose rows contain a SwipeBaseItem. Subclasses build rows, attach
 * listeners to the swipe item found through getSwipeLayoutResourceId, fill in data, and track
 * which positions are open under the current Mode.
 */
package com.wellebex.scanninggmu.candeleterefresh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 带滑动删除项(SwipeBaseItem)的列表适配器基类
 */
public abstract class SwipeBaseAdapter extends BaseAdapter {

	/** 生成新的列表项视图 */
	public abstract View generateView(int position, ViewGroup parent);

	/** 新视图生成后，给其中的滑动项挂上监听 */
	public abstract void initialize(View target, int position);

	/** 列表项中滑动项(SwipeBaseItem)的 id */
	public abstract int getSwipeLayoutResourceId(int position);

	/** 复用视图时更新其位置 */
	public abstract void updateConvertView(View target, int position);

	/** 填充数据 */
	public abstract void fillValues(int position, View convertView);

	public abstract List<Integer> getOpenItems();

	public abstract Mode getMode();

	public abstract void setMode(Mode mode);

	public abstract boolean isOpen(int position);
}
