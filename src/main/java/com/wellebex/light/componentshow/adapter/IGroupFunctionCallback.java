package com.wellebex.light.componentshow.adapter;

import com.wellebex.light.componentshow.model.GroupItem;

/**
 * 自选模块定义的回调函数
 */
public interface IGroupFunctionCallback {
    /**
     * 需要打开相关自选页面的回调
     * @param groupItem 自选分组
     */
    void openGroupDetail(GroupItem groupItem);

    /**
     * 刷新包含所有自选的采集个数显示
     * @param desc 条目个数描述
     */
    void refreshAllCollectDesc(String desc);

    /**
     * 刷新包含默认自选的采集个数显示
     * @param desc 条目个数描述
     */
    void refreshDefaultCollectDesc(String desc);

}
