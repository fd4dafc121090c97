package com.wellebex.scanninggmu;

/**
 *  @desc    : 调用showScanningGMU插件方法，并在打开scanningGMU成功后，填写此回调接口
 */
public interface IScanningGMUCallback {
    /**
     * 扫描到结果后调用
     * @param resultJsStr  json化的结果
     */
    void	scanResultCallback(String resultJsStr );
}
