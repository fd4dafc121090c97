/*
 * Builds the rows of a table shown in a list: each row is a horizontal layout with a fixed part
 * for the first column and a second part holding the remaining columns, and that second part is
 * scrolled by the shared offsetX so every row shifts sideways together. Rows come from a
 * two-dimensional DataElement array set through setDatas; getView turns one inner array into one
 * row. A DataElement is either one cell or, when it carries a nested array, a vertical stack of
 * sub-cells. Column width, border width and padding feed layout params that are cached and shared
 * by every row built afterwards.
 */
package com.wellebex.hybrid.widget.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

/**
 * 内容适配器
 */
public class DataAdapter extends BaseAdapter {

	/**
	 * Adapter-wide font size; values of zero or less leave the TextView default, and a positive
	 * per-element size overrides it.
	 */
	private float textSize = -1;

	// 单元格布局参数
	private LayoutParams layoutParams;

	private Context mContext;
	private int mColumnWidth;
	// 行高
	private int mRowHeight = 40;
	// 横向移动的差距
	private int offsetX = 0;
	// 边框颜色、背景资源和宽度
	private int mBorderColor = 0;
	private int mBorderResId = 0;
	private int mBorderWidth = 1;
	/**
	 * Used only by getMaxLength to estimate the full table width.
	 */
	private int mTotalColumn;

	private TruncateAt mTruncateAt = TruncateAt.MARQUEE;

	/**
	 * @param mContext
	 * @param totalColumn
	 *            总列数
	 */
	public DataAdapter(Context mContext, int totalColumn) {
		// The border color defaults to black. Layout params are built here with mColumnWidth still
		// 0, so the column width starts at 120.
		this.mContext = mContext;
		this.mTotalColumn = totalColumn;
		mBorderColor = mContext.getResources().getColor(android.R.color.black);
		initLayoutParams();
	}

	public int getRowHeight() {
		return mRowHeight;
	}

	public void setRowHeight(int mRowHeight) {
		this.mRowHeight = mRowHeight;
	}

	public void setTruncateAt(TruncateAt mTruncateAt) {
		this.mTruncateAt = mTruncateAt;
	}

	public int getBorderColor() {
		return mBorderColor;
	}

	public void setBorderColor(int mBorderColor) {
		this.mBorderColor = mBorderColor;
	}

	public int getBorderResId() {
		return mBorderResId;
	}

	public void setBorderResId(int mBorderResId) {
		this.mBorderResId = mBorderResId;
	}

	public int getBorderWidth() {
		return mBorderWidth;
	}

	public void setBorderWidth(int mBorderWidth) {
		this.mBorderWidth = mBorderWidth;
	}

	private void initLayoutParams() {
		if (mColumnWidth <= 0) {
			mColumnWidth = 120;
		}
		layoutParams = new LinearLayout.LayoutParams(mColumnWidth, LayoutParams.MATCH_PARENT, 1.0f);

		// The fixed part holds a border, a cell and another border, so it is one column wide plus
		// two borders: 120 + 1 * 2 = 122 by default.
		fixedLayoutParams = new LinearLayout.LayoutParams(mColumnWidth + mBorderWidth * 2, LayoutParams.MATCH_PARENT);

	}

	/**
	 * Replaces the shared params with new objects, so only rows created after this call pick up
	 * the new width.
	 */
	public void setColumnWidth(int mColumnWidth) {
		this.mColumnWidth = mColumnWidth;
		layoutParams = new LinearLayout.LayoutParams(mColumnWidth, LayoutParams.MATCH_PARENT);
		fixedLayoutParams = new LinearLayout.LayoutParams(mColumnWidth + mBorderWidth * 2, LayoutParams.MATCH_PARENT);
	}

	/**
	 * A cell with a nested array becomes a vertical layout whose sub-cells share its height
	 * equally by weight; otherwise it becomes a single-line TextView using the shared
	 * layoutParams. In both cases a positive element text size wins over the adapter size because
	 * it is applied last, and every cell opens the detail dialog on click.
	 */
	private View createView(DataElement el) {
		View view = null;
		DataElement[] datas = el.dataElements;
		if (datas != null) {
			LinearLayout linearLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth, LayoutParams.MATCH_PARENT);
			linearLayout.setLayoutParams(params);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER);
			for (int j = 0; j < datas.length; j++) {
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(mColumnWidth,
						LayoutParams.MATCH_PARENT, 1.0f);
				TextView textViewTemp = new TextView(mContext);
				textViewTemp.setEllipsize(mTruncateAt);
				textViewTemp.setLayoutParams(params2);
				textViewTemp.setGravity(datas[j].gravity);
				setCellBgColor(textViewTemp, datas[j]);
				textViewTemp.setSingleLine(true);
				textViewTemp.setOnClickListener(mItemOnClickListener);
				if (textSize > 0) {
					textViewTemp.setTextSize(textSize);
				}
				if (datas[j].textSize > 0) {
					textViewTemp.setTextSize(datas[j].textSize);
				}
				linearLayout.addView(textViewTemp);
			}
			view = linearLayout;
		} else {
			view = new TextView(mContext);
			view.setLayoutParams(layoutParams);
			((TextView) view).setSingleLine(true);
			((TextView) view).setGravity(el.gravity);
			if (textSize > 0) {
				((TextView) view).setTextSize(textSize);
			}
			if (el.textSize > 0) {
				((TextView) view).setTextSize(el.textSize);
			}
			((TextView) view).setOnClickListener(mItemOnClickListener);
			((TextView) view).setClickable(true);
			((TextView) view).setFocusable(true);
			((TextView) view).setEllipsize(mTruncateAt);

			setCellBgColor((TextView) view, el);
		}
		return view;
	}

	/**
	 * A one-pixel-wide (by default) vertical divider; a background resource takes precedence over
	 * the color, and when both are 0 it gets no background.
	 */
	protected View getBorder() {
		View border = new View(mContext);
		LinearLayout.LayoutParams params = new LayoutParams(mBorderWidth, LayoutParams.MATCH_PARENT);
		border.setLayoutParams(params);
		if (mBorderResId != 0) {
			border.setBackgroundResource(mBorderResId);
		} else if (mBorderColor != 0) {
			border.setBackgroundColor(mBorderColor);
		}
		return border;
	}

	/**
	 * 单元格字号：元素设置了字号用元素的，否则用适配器的，与createView一致
	 */
	private void setCellTextSize(TextView tv, DataElement el) {
		if (el.textSize > 0) {
			tv.setTextSize(el.textSize);
		} else if (textSize > 0) {
			tv.setTextSize(textSize);
		}
	}

	/**
	 * An element color wins over a resource; when neither is set the background is reset to 0,
	 * clearing what a recycled view showed before.
	 */
	private void setCellBgColor(TextView tv, DataElement el) {
		if (el.bgColor != 0) {
			tv.setBackgroundColor(el.bgColor);
		} else if (el.bgResId != 0) {
			tv.setBackgroundResource(el.bgResId);
		}else{
			tv.setBackgroundColor(0);
		}
	}

	LinearLayout fixedLayout = null;

	LinearLayout dragLayout = null;

	private int top = 0;
	private int bottom = 0;
	private int left = 0;
	private int right = 0;

	// 固定列数
	private int mFixColumnCount = 1;

	/**
	 * Fixed id given to the scrolling part of every row.
	 */
	private static final int DragID = -6709249;

	private int padding;

	/**
	 * 之前的总列数
	 */
	int preIndex = 0;

	/**
	 * Shows the clicked cell's full text in a dialog, since cells are single-line and may be
	 * truncated.
	 */
	private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v instanceof TextView) {
				new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_menu_agenda)// 设置图标
						.setMessage(((TextView) v).getText())// 设置内容
						.setTitle("查看详情").setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置确定按钮
							@Override
							public void onClick(DialogInterface dialog, int which) {// 处理确定按钮点击事件
								dialog.dismiss();
							}
						}).show();
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Placeholder count, replaced by the row's length whenever content exists.
		int columnCount = 2;
		DataElement[] content = null;
		try {
			content = getContent(position);
			if (content != null) {
				columnCount = content.length;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			// Any index error while reading the row is reported as a RuntimeException.
			throw new RuntimeException("the sortMap size error");
		}
		// A row with a different column count cannot reuse the cached scrolling width or the
		// recycled view, so both are dropped and rebuilt.
		if (columnCount != preIndex) {
			// 如果不同了 强制将dragLayoutParams 置为空
			dragLayoutParams = null;
			// 并且强制convertView不可用
			convertView = null;
		}
		preIndex = columnCount;

		// A position with no data is an error rather than an empty row.
		if (content == null) {
			throw new RuntimeException("no fileds has been set!!");
		}
		// The tag stores the column count the view was built for, so a recycled row of another
		// shape is rebuilt instead of being filled wrongly.
		if (convertView == null || (Integer) convertView.getTag() != preIndex) {
			/**
			 * 总的layout [ 固定的layout ,滚动的 layout ]
			 */
			convertView = new LinearLayout(mContext);
			convertView.setTag(preIndex);
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight));
			convertView.setPadding(left, top, right, bottom);
			((LinearLayout) convertView).setGravity(Gravity.CENTER_VERTICAL);

			fixedLayout = new LinearLayout(mContext);
			fixedLayout.setLayoutParams(fixedLayoutParams);

			TextView textViewUp = new TextView(mContext);
			textViewUp.setEllipsize(TruncateAt.END);
			textViewUp.setLayoutParams(layoutParams);
			textViewUp.setSingleLine(true);
			textViewUp.setGravity(content[0].gravity);
			textViewUp.setOnClickListener(mItemOnClickListener);
			setCellBgColor(textViewUp, content[0]);

			// The fixed part is always built from content[0] only.
			fixedLayout.addView(getBorder());
			fixedLayout.addView(createView(content[0]));
			fixedLayout.addView(getBorder());

			dragLayout = new LinearLayout(mContext);
			dragLayout.setId(DragID);
			dragLayout.setLayoutParams(getDragLayoutparams(content.length));

			// Columns from mFixColumnCount onward go into the scrolling part, each followed by a
			// border.
			for (int i = mFixColumnCount; i < content.length; i++) {
				dragLayout.addView(createView(content[i]));
				dragLayout.addView(getBorder());
			}
			((LinearLayout) convertView).addView(fixedLayout);
			((LinearLayout) convertView).addView(dragLayout);
		}
		convertView.setPadding(left, top, right, bottom);
		// Re-read both parts from the row itself, because a recycled row's parts differ from the
		// ones last built.
		fixedLayout = (LinearLayout) ((LinearLayout) convertView).getChildAt(0);
		dragLayout = (LinearLayout) ((LinearLayout) convertView).getChildAt(1);

		// Applies the shared horizontal offset so a recycled row lines up with the rows already on
		// screen.
		dragLayout.scrollTo(offsetX, 0);
		int i = 0;
		// Borders are plain Views, so i moves forward only on TextView or LinearLayout children
		// and stays aligned with the content index.
		for (int j = 0; j < fixedLayout.getChildCount() && i < content.length; j++) {
			if (fixedLayout.getChildAt(j) instanceof TextView) {
				TextView tempTextView = (TextView) fixedLayout.getChildAt(j);
				tempTextView.setText(content[i].getContent());
				tempTextView.setTextColor(content[i].getColor());
				setCellTextSize(tempTextView, content[i]);
				setCellBgColor(tempTextView, content[i]);
				i++;
			} else {
				if (fixedLayout.getChildCount() != 0 && fixedLayout.getChildAt(j) instanceof LinearLayout) {
					LinearLayout l = (LinearLayout) fixedLayout.getChildAt(j);
					// Sub-cell m is filled from nested element m, so the nested array needs at
					// least as many entries as the stacked layout has children.
					for (int m = 0; m < l.getChildCount(); m++) {
						TextView textView = (TextView) l.getChildAt(m);
						textView.setText(content[i].dataElements[m].getContent());
						setCellTextSize(textView, content[i].dataElements[m]);
						textView.setTextColor(content[i].dataElements[m].getColor());

						setCellBgColor(textView, content[i].dataElements[m]);
					}

					i++;
				}
			}

		}

		// The scrolling part starts at the first non-fixed column, matching how it was built.
		i = mFixColumnCount;
		for (int k = 0; i < content.length && k < dragLayout.getChildCount(); k++) {
			if (dragLayout.getChildAt(k) instanceof TextView) {
				TextView textView = ((TextView) dragLayout.getChildAt(k));
				textView.setText(content[i].getContent());
				setCellTextSize(textView, content[i]);
				textView.setTextColor(content[i].getColor());
				setCellBgColor(textView, content[i]);

				i++;
			} else {
				if (dragLayout.getChildCount() != 0 && dragLayout.getChildAt(k) instanceof LinearLayout) {
					LinearLayout l = (LinearLayout) dragLayout.getChildAt(k);
					for (int m = 0; m < l.getChildCount(); m++) {
						TextView textView = (TextView) l.getChildAt(m);
						textView.setText(content[i].dataElements[m].getContent());
						setCellTextSize(textView, content[i].dataElements[m]);
						textView.setTextColor(content[i].dataElements[m].getColor());

						setCellBgColor(textView, content[i].dataElements[m]);

					}

					i++;
				}

			}

		}

		return convertView;

	}

	private LinearLayout.LayoutParams dragLayoutParams;
	private LayoutParams fixedLayoutParams;

	/**
	 * Cached until the column count changes. Each non-fixed column takes a column width plus one
	 * border, minus a quarter of the padding: width 120, border 1 and padding 8 with 4 columns
	 * give (120 + 1 - 2) * 3 = 357.
	 */
	private LayoutParams getDragLayoutparams(int length) {
		if (dragLayoutParams == null) {
			dragLayoutParams = new LinearLayout.LayoutParams((mColumnWidth + mBorderWidth - padding / 4)
					* (length - 1), LayoutParams.MATCH_PARENT);
		}
		return dragLayoutParams;
	}

	public void setOffsetX(int offset) {
		this.offsetX = offset;
	}

	public int getOffsetX() {
		return this.offsetX;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built from getContent, so no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mContent == null ? 0 : mContent.length;
	}

	public void setTextSize(float contentTextSize) {
		this.textSize = contentTextSize;

	}

	DataElement[][] mContent;

	/**
	 * Returns null for a negative or too-large position or when no data is set.
	 */
	protected DataElement[] getContent(int pos) {
		return mContent != null && pos >= 0 && mContent.length > pos ? mContent[pos] : null;
	}

	private int mMeasuredWidth;

	/**
	 * How far the table can scroll sideways: the full width of all columns and borders plus side
	 * padding, minus the visible width. With 5 columns of 120, border 1, a visible width of 400
	 * and no padding this is 600 + 7 - 400 = 207; it is 0 when the columns fit.
	 */
	public int getMaxLength() {
		return mTotalColumn * mColumnWidth > mMeasuredWidth ? (mTotalColumn * mColumnWidth + (mTotalColumn + 2)
				* mBorderWidth)
				- mMeasuredWidth + right + left : 0;
	}

	/**
	 * Default text is "--" and the default text color is 0, a fully transparent color, unless one
	 * is given.
	 */
	public static class DataElement {
		String content = "--";
		protected int bgColor = 0;
		protected int bgResId = 0;
		float textSize = 0;
		int gravity = Gravity.CENTER;
		/**
		 * When set, the cell is drawn as a vertical stack with one sub-cell per entry.
		 */
		DataElement[] dataElements = null;

		public DataElement() {

		}

		public DataElement(String content) {
			this.content = content;
		}

		public void setGravity(int gravity) {
			this.gravity = gravity;
		}

		public DataElement(String content, int color) {
			this(content);
			this.color = color;
		}

		public DataElement(String content, float textSize) {
			this(content);
			this.textSize = textSize;
		}

		public DataElement(String content, float textSize, int color) {
			this(content, color);
			this.textSize = textSize;
		}

		/**
		 * @return 背景色 0 代表 未设置
		 */
		public int getBgColor() {
			return bgColor;
		}

		public void setBgColor(int bgColor) {
			this.bgColor = bgColor;
		}

		public int getBgResId() {
			return bgResId;
		}

		public void setBgResId(int bgResId) {
			this.bgResId = bgResId;
		}

		/**
		 * @return 内容
		 */
		public String getContent() {
			return content;
		}

		public void setDataElementList(DataElement[] dataElements) {
			this.dataElements = dataElements;
		}

		public DataElement[] getDataElementList() {
			return dataElements;
		}

		public void setContent(String content) {
			this.content = content;
		}

		int color;

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public float getTextSize() {
			return textSize;
		}

		public void setTextSize(float textSize) {
			this.textSize = textSize;
		}
	}

	/**
	 * Every cell gets black text. Null or empty input leaves the previous data unchanged.
	 */
	public void setDatas(String[][] dataArray) {
		if (dataArray != null && dataArray.length > 0) {
			mContent = new DataElement[dataArray.length][];
			for (int i = 0; i < dataArray.length; i++) {
				DataElement[] dataEls = new DataElement[dataArray[i].length];
				mContent[i] = dataEls;
				for (int j = 0; j < dataEls.length; j++) {
					dataEls[j] = new DataElement(dataArray[i][j], mContext.getResources()
							.getColor(android.R.color.black));
				}
			}
		}
	}

	/**
	 * Stores the given array itself, so later edits to it show up on the next getView.
	 */
	public void setDatas(DataElement[][] dataArray) {
		mContent = dataArray;
	}

	/**
	 * Applied to every row in getView, and left and right also widen getMaxLength.
	 */
	public void setPadding(int top, int bottom, int left, int right) {
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}

	/**
	 * 按 padding 的四分之一缩减各布局的宽度
	 */
	public void setWidthPadding(int i) {
		padding = i;
		if (layoutParams != null) {
			layoutParams.width -= i / 4 + 1;
		}
		if (layoutParams != null) {
			fixedLayoutParams.width -= i / 4 + 1;
		}
		if (dragLayoutParams != null) {
			dragLayoutParams.width -= i / 4 + 1;
		}
	}

	/**
	 * Visible width of the table, used only by getMaxLength.
	 */
	public void setWidth(int measuredWidth) {
		this.mMeasuredWidth = measuredWidth;
	}
}
