/*
 * Contract that every share widget fulfils. init reads configuration such as an app key from JSON,
 * setParams supplies the content, share sends it, and getName and getIcon describe the entry.
 */
package com.wellebex.sharegmu.widget;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * 功能描述:分享控件的接口类型
 */
public interface IShareWidget {

    /**
     * 初始化分享控件
     * @param context
     */
    void init(Context context,JSONObject jsonObject);

    /**
     * 设置分享信息
     * @param context
     */
    void setParams(Context context,String title,String url,String desc,Bitmap bitmap);
    /**
     * 进行分享操作
     */
    void share();

    String getName();

    int getIcon();

}
