/*
 * A dialog pinned to the bottom of the screen at full width, showing share actions as a grid of
 * icon and name cells. Items are appended with addActionItem, which refreshes the grid, and each
 * cell's click calls its item's own listener. Layout and view IDs are looked up by name through
 * ResUtil, so the named resources must exist in the app.
 */
package com.wellebex.sharegmu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:底部弹出的分享框，宫格显示图标和名称
 */
public class ActionSheetDialog extends Dialog {
    private Context mContext;
    private TextView mTitleView;
    private GridView mGridView;
    private List<ActionItem> mItems = new ArrayList<>();
    /**
     * The adapter reads mItems directly, so the list and the adapter refresh must change together,
     * as in addActionItem.
     */
    private ActionItemAdapter mAdapter = new ActionItemAdapter();

    public ActionSheetDialog(Context context) {
        super(context);
        mContext = context;
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayout(context, "hlsdg_share_dialog"));
        mTitleView = (TextView) findViewById(ResUtil.getID(context, "share_title"));
        mGridView = (GridView) findViewById(ResUtil.getID(context, "share_gridView"));
        mGridView.setAdapter(mAdapter);
        // Tapping outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);

        // 从底部弹出，宽度铺满
        Window window = getWindow();
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void addActionItem(ActionItem item) {
        // Items are shown in insertion order; duplicates are allowed.
        mItems.add(item);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 分享框中的一项
     */
    public class ActionItem {
        private String mName;
        private int mIcon;
        /**
         * Returned as the adapter's item id, independent of the grid position.
         */
        private int mIndex;
        private View.OnClickListener mListener;

        public ActionItem(String name, int icon, int index, View.OnClickListener listener) {
            mName = name;
            mIcon = icon;
            mIndex = index;
            mListener = listener;
        }
    }

    private class ActionItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).mIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, and every field is set again below, including the click
            // listener, so a reused cell never keeps another item's action.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(ResUtil.getLayout(mContext, "hlsdg_share_diaglog_gridview_item"), parent, false);
            }
            ActionItem item = mItems.get(position);
            ((ImageView) convertView.findViewById(ResUtil.getID(mContext, "itemImage"))).setImageResource(item.mIcon);
            ((TextView) convertView.findViewById(ResUtil.getID(mContext, "itemName"))).setText(item.mName);
            // The listener covers the whole cell, so a tap on the icon or the name triggers it.
            // The dialog is not dismissed here.
            convertView.setOnClickListener(item.mListener);
            return convertView;
        }
    }
}
