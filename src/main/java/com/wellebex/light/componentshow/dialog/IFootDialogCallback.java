package com.wellebex.light.componentshow.dialog;

import android.os.Bundle;

/**
 * URL侦测框的收藏按钮回调
 */
public interface IFootDialogCallback {
    /**
     * 点击收藏按钮后的操作
     * @param bundle 侦测框的参数（url、show_name及检测结果）
     */
    void footCallbackOperate(Bundle bundle);
}
