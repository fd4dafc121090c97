package com.wellebex.light.componentshow.dialog;

/**
 * 确认框的确认按钮回调
 */
public interface IConfirmDialogCallback {
    /**
     * 点击确认按钮后的操作
     */
    void callbackOperate();
}
