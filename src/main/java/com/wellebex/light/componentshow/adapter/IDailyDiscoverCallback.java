package com.wellebex.light.componentshow.adapter;

import com.wellebex.light.componentshow.model.DiscoverItem;

/**
 * 每日揭晓模块定义的回调函数
 */
public interface IDailyDiscoverCallback {
    /**
     * 添加收藏
     * @param discoverItem ListView的item数据
     */
    void addCollectOperate(DiscoverItem discoverItem);

    /**
     * 移除收藏
     * @param discoverItem ListView的item数据
     */
    void delCollectOperate(DiscoverItem discoverItem);

}
