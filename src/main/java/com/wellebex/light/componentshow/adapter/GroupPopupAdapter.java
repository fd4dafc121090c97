/*
 * Supplies the group popup rows. Each row reuses convertView or inflates the item layout, then
 * shows the name of the group at that position in the inherited mGroupDatas.
 */
package com.wellebex.light.componentshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.light.componentshow.R;

/**
 * 分组弹出框中的分组列表
 */
public class GroupPopupAdapter extends GroupBaseAdapter {

    public GroupPopupAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_popup_item_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.popup_item_name)).setText(mGroupDatas.get(position).getName());
        return convertView;
    }
}
