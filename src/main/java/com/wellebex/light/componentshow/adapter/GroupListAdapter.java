/*
 * Read-only adapter that shows each group's name and item-count text. setGroupItems keeps the
 * caller's list without notifying, so callers must call notifyDataSetChanged afterwards. getView
 * reuses rows through a ViewHolder stored in each row's tag.
 */
package com.wellebex.light.componentshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.view.SlideDeleteView;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    private final static String TAG = GroupListAdapter.class.getSimpleName();

    /**
     * Null until setGroupItems is called; getCount then reports 0, so no rows are requested.
     */
    private List<GroupItem> mGroupItems;
    private Context mContext;

    public GroupListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mGroupItems != null ? mGroupItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mGroupItems != null ? mGroupItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            // Inflated with no parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_list_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.mName = (TextView) convertView.findViewById(R.id.group_item_name);
            viewHolder.mDesc = (TextView) convertView.findViewById(R.id.group_item_num);
            // The holder is kept in the tag so that recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mName.setText(mGroupItems.get(position).getName());
        // A missing or empty description shows a count of zero using the collects format.
        if(StringUtil.isNullOrEmpty(mGroupItems.get(position).getDesc())) {
            viewHolder.mDesc.setText(String.format(mContext.getString(R.string.collects), 0));
        }
        else {
            String name = mGroupItems.get(position).getDesc();
            // Changes the unit word in the stored text, so "3采集" is shown as "3项".
            if(name.contains("采集")) {
                name = name.replace("采集", "项");
            }
            viewHolder.mDesc.setText(name);
        }
        return convertView;
    }

    public void setGroupItems(List<GroupItem> groupItems) {
        mGroupItems = groupItems;
    }

    /**
     * Only mName and mDesc are filled in by this adapter.
     */
    static class ViewHolder {
        TextView mName;
        TextView mDesc;
        ImageView mShare;
        SlideDeleteView mSlideDeleteView;
        RelativeLayout mDeleteLayout;
    }

}
