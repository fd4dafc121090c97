package com.wellebex.scanninggmu.candeleterefresh;

/**
 * 操作SwipeLayout的事件扩展
 */
public interface SwipeLayoutOnListenerI {
    /**
     * 点击其它可滑动SwipeLayout
     */
    public void onLayout(SwipeBaseItem layout);
}
