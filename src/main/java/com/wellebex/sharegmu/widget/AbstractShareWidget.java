/*
 * Holds the state every share widget uses: a display name, an icon, an app key, and the content to
 * share (context, title, URL, description, bitmap). setParams must run before a subclass's share,
 * because share reads only these fields. Equality and hashing use only the name, so two widgets of
 * the same runtime class with equal names count as one entry in a set or map.
 */
package com.wellebex.sharegmu.widget;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 功能描述:分享控件基类
 */
public abstract class AbstractShareWidget {
    protected int mWidgetIcon;//分享控件的图标
    protected String mWidgetName;//分享控件的名称，如微信，QQ
    protected String mAppKey;//每个分享控件的appKey，也可以是appId

    protected Context mContext;
    protected String mTitle;
    protected String mDesc;
    protected String mUrl;
    protected Bitmap mBitmap;

    public void setParams(Context context, String title, String url, String desc, Bitmap bitmap){
        mContext = context;
        mTitle = title;
        mUrl = url;
        mDesc = desc;
        mBitmap = bitmap;
    }

    public String getName() {
        return mWidgetName;
    }

    public int getIcon() {
        return mWidgetIcon;
    }

    /**
     * 覆写equals
     */
    @Override
    public boolean equals(Object obj) {
        if(obj != null && getClass() == obj.getClass()){//传进来的obj不为空，并且与运行时类属于同一类型
            AbstractShareWidget shareWidget = (AbstractShareWidget)obj;
            // Throws NullPointerException if this widget's name is null, as does hashCode. Widgets
            // of different subclasses are never equal, even with the same name.
            return getName().equals(shareWidget.getName());
        }
        return false;
    }

    /**
     * 覆写hashCode
     */
    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
