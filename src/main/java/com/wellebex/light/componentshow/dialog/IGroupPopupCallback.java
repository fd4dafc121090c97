package com.wellebex.light.componentshow.dialog;

/**
 * 分组选择弹出框的回调
 */
public interface IGroupPopupCallback {
    /**
     * 选择分组后的操作
     * @param groupItem 选中的分组（GroupItem），默认分组时为null
     */
    void callbackOperate(Object groupItem);
}
