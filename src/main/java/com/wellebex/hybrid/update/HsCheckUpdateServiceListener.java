/*
 * Callback interface that reports progress, a failure as an HsCheckUpdateException, or success
 * with a result object.
 */
package com.wellebex.hybrid.update;

/*
 * HsCheckUpdateService（Hybrid 下载升级服务）状态监听回调
 */
public interface HsCheckUpdateServiceListener {

	void onProgress(long value, long max);

	void onError(HsCheckUpdateException e);

	void onSuccess(Object data);
}
