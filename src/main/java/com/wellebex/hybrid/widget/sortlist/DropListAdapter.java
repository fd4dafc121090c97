/*
 * Adapter for an editable list of strings in which each row can be deleted or dragged. getView
 * builds a new row on every call: a delete icon on the left, a drag handle on the right, the text
 * between them, and a hidden delete label at the right edge. Tapping the icon swaps the handle for
 * the label and records that choice in showDelBtn, keyed by position, so rebuilt rows keep it
 * until setData clears the map. Clicking the label reports onDelete, and insert swaps two entries
 * and then reports onMove, both through the optional EditInterface.
 */
package com.wellebex.hybrid.widget.sortlist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 拖动ListView适配器
 */
public class DropListAdapter extends BaseAdapter {
    /**
     * Backing array, used as passed; insert swaps its entries in place, so the caller's array
     * changes too.
     */
    protected String[]       mDatas;
    protected int            mDeleteIconRes;
    protected int            mDeleteTextBackgroundRes;
    protected int            mDeleteIconRes2;
    protected int            mDragIconRes;
    protected Context        mContext;
    /**
     * Position whose row is drawn invisible; -1 matches no row.
     */
    protected int            inVisiable        = -1;
    /**
     * Delete-mode flag for each position, keyed by the position as text; a missing key means
     * normal mode.
     */
    protected Map<String, Boolean> showDelBtn = new HashMap<String, Boolean>();

    protected static final int TIME       = 300;

    /**
     * Row height and delete-label width go straight into layout params, so they are measured in
     * pixels.
     */
    protected int            mItemHeight       = 56;
    protected int            mDeleteTextWidth  = 56;
    /**
     * Id given to each row's drag image; the content area is placed LEFT_OF this id, and rows
     * built before setDragId use 0.
     */
    protected int mDragId = 0;
    // 删除按钮的id，供中间内容RIGHT_OF定位
    private static final int DeleteIconID = -6709250;

    public DropListAdapter(Context context) {
        super();
        mContext = context;
    }
    private EditInterface mEditInterface;

    public EditInterface getEditInterface() {
        return mEditInterface;
    }

    public void setEditInterface(EditInterface editInterface) {
        this.mEditInterface = editInterface;
    }
    public void setDragId(int dragId) {
        mDragId = dragId;
    }

    public void setDeleteTextBackgroundRes(int deleteTextBackgroundRes) {
        this.mDeleteTextBackgroundRes = deleteTextBackgroundRes;
    }

    public void setDeleteIconRes(int deleteIconRes) {
        this.mDeleteIconRes = deleteIconRes;
    }

    public void setDeleteIconRes2(int delbtn2) {
        this.mDeleteIconRes2 = delbtn2;
    }

    public void setDragIconRes(int dragIconRes) {
        this.mDragIconRes = dragIconRes;
    }

    /**
     * 获得要显示的View
     */
    protected View getContentView(int position) {

        // Subclasses can override this to show other content; by default it is one padded TextView
        // that fills the middle area.
        TextView aTV = new TextView(mContext);
        aTV.setGravity(Gravity.CENTER_VERTICAL);
        aTV.setText(mDatas[position]);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        aTV.setLayoutParams(params);
        aTV.setPadding(3, 3, 3, 3);

        return aTV;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView is discarded and a new row is built each time, so all per-row
        // state must come from fields such as showDelBtn.
        convertView = new RelativeLayout(mContext);
        final RelativeLayout aRelativeLayout = ((RelativeLayout) convertView);
        // The row tag holds its position as text; the icon click handler reads it to key
        // showDelBtn.
        aRelativeLayout.setTag("" + position);
        aRelativeLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, mItemHeight));
        // 设置删除按钮
        final ImageView imgView = new ImageView(mContext);
        // A fixed id so the content area can be placed RIGHT_OF the delete icon.
        imgView.setId(DeleteIconID);
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = 6;
        imgView.setLayoutParams(params);
        imgView.setImageResource(mDeleteIconRes);
        aRelativeLayout.addView(imgView);

        // 设置拖动按钮
        final ImageView dragImg = new ImageView(mContext);
        dragImg.setId(mDragId);
        LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dragImg.setLayoutParams(params1);
        dragImg.setImageResource(mDragIconRes);
        aRelativeLayout.addView(dragImg);

        // 设置中间内容
        LinearLayout content = new LinearLayout(mContext);
        LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        params2.addRule(RelativeLayout.LEFT_OF, dragImg.getId());
        params2.addRule(RelativeLayout.RIGHT_OF, imgView.getId());
        params2.rightMargin = 5;
        content.setLayoutParams(params2);
        content.addView(getContentView(position));
        aRelativeLayout.addView(content);

        // 设置删除文字按钮
        final TextView deleteText = new TextView(mContext);
        deleteText.setTag("" + position);
        deleteText.setText("删除");
        deleteText.setGravity(Gravity.CENTER);
        // The label sits at the parent's right edge, where the drag handle also sits, so the code
        // shows only one of the two at a time.
        LayoutParams params3 = new RelativeLayout.LayoutParams(mDeleteTextWidth, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.rightMargin = 5;
        deleteText.setPadding(3, 3, 3, 3);
        deleteText.setLayoutParams(params3);
        aRelativeLayout.addView(deleteText);
        deleteText.setBackgroundResource(mDeleteTextBackgroundRes);
        deleteText.setTextSize(12);
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEditInterface!=null){
                    // The label's tag is the position as text, so onDelete receives the row's
                    // index.
                    mEditInterface.onDelete(Integer.parseInt(String.valueOf(v.getTag())));
                }
            }
        });

        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteText != null) {
                    // Toggle: the first tap enters delete mode and the second restores the drag
                    // handle; both paths record the new state so a rebuilt row matches.
                    if (deleteText.getVisibility() == View.GONE) {
                        deleteText.setVisibility(View.VISIBLE);
                        ((ImageView) v).setImageResource(mDeleteIconRes2);
                        dragImg.setVisibility(View.GONE);
                        String showStr = aRelativeLayout.getTag().toString();
                        showDelBtn.put(showStr, true);
                    } else {
                        dragImg.setVisibility(View.VISIBLE);
                        deleteText.setVisibility(View.GONE);
                        ((ImageView) v).setImageResource(mDeleteIconRes);
                        dragImg.setVisibility(View.VISIBLE);
                        String showStr = aRelativeLayout.getTag().toString();
                        showDelBtn.put(showStr, false);
                    }
                }
            }
        });

        String showStr = "" + position;
        // The null check comes first because unboxing a missing Boolean would throw.
        if (showDelBtn.get(showStr) != null && showDelBtn.get(showStr)) {
            imgView.setImageResource(mDeleteIconRes2);
            deleteText.setVisibility(View.VISIBLE);
            dragImg.setVisibility(View.GONE);
        } else {
            // 设置文字删除按钮
            imgView.setImageResource(mDeleteIconRes);
            deleteText.setVisibility(View.GONE);
            dragImg.setVisibility(View.VISIBLE);
        }

        // No reset to VISIBLE is needed because every row is new.
        if (position == inVisiable) {
            convertView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setInvisiable(int to) {
        inVisiable = to;
    }

    public int getCount() {
        // Null and empty data both report zero rows.
        if (mDatas != null && mDatas.length > 0) {
            return mDatas.length;
        }
        return 0;
    }

    public String getItem(int position) {
        if (mDatas != null && mDatas.length > 0) {
            // Positions past the end return null instead of throwing.
            if (mDatas.length > position)
                return mDatas[position];
        }
        return null;
    }

    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when it moves.
        return position;
    }

    public void setData(String[] datas) {
        this.mDatas = datas;
        // Clearing the flags drops delete mode for all rows, since the old positions may now hold
        // different items.
        showDelBtn.clear();
    }

    /**
     * 交换两个位置的条目并通知回调
     */
    protected void insert(int from, int to) {
        // Swaps rather than shifts: insert(2, 5) exchanges items 2 and 5, leaves 3 and 4 in place,
        // then calls onMove(2, 5). Both indexes must lie within the array. showDelBtn is not
        // swapped, so each flag stays with its position.
        String t = mDatas[from];
        mDatas[from] = mDatas[to];
        mDatas[to] = t;
        if(mEditInterface!=null){
            mEditInterface.onMove(from, to);
        }
    }

    public interface EditInterface {
        /**
         * 修改时，移动条目后回调
         *
         * @param from 开始位置
         * @param to   结束位置
         */
        void onMove(int from, int to);

        /**
         * 修改时，点击删除条目时回调
         *
         * @param from 条目位置
         */
        void onDelete(int from);
    }
}
