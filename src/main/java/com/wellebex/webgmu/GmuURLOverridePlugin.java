package com.wellebex.webgmu;

import com.wellebex.gmubase.manager.GmuManager;

import org.apache.cordova.CordovaPlugin;

/**
 * GMU地址处理
 */
public class GmuURLOverridePlugin extends CordovaPlugin {

	@Override
	public boolean onOverrideUrlLoading(String url) {
		// 判断是否是GMU打开的地址
		if (url.startsWith("gmu://")) {
			GmuManager.getInstance().openGmu(webView.getContext(), url);// 打开GMU

			return true;
		}

		return false;
	}

}
