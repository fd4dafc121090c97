/*
 * Bridges JavaScript calls to native QR scanning and generation. scan opens the scanning module
 * over the current activity. gen encodes text into a QR matrix and replies at once. A scan result
 * comes back later through scanResultCallback. Both replies go through one static plugin callback,
 * so gen and sendQRCodeResult do nothing until setPluginCallback has stored it.
 */
package com.wellebex.scanninggmu.JSAPI;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.wellebex.gmubase.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.scanninggmu.IScanningGMUCallback;
import com.wellebex.scanninggmu.ScanningGMUActivity;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class LightJSAPI implements IScanningGMUCallback {
	/**
	 * Static and shared by every instance, so the most recent setPluginCallback call decides where
	 * all results go, including those sent by the static sendQRCodeResult.
	 */
	private static IPluginCallback mPluginCallback = null;
	public static String JSON_KEY_START_FROM_JS = "start_from_js";
	public void setPluginCallback(IPluginCallback pluginCallback) {
		mPluginCallback = pluginCallback;
		// Registers this instance with the scanning activity, so a finished scan arrives in
		// scanResultCallback.
		ScanningGMUActivity.setScanningResultCallback(this);
	}

	public void scan(JSONObject target_JSON) {
		try {
			JSONObject inputParams = new JSONObject();
			
			JSONObject nativeBarInfoParam = new JSONObject();
			nativeBarInfoParam.put("show", "false");
			inputParams.put("navigationbar", nativeBarInfoParam);
			// Marks the launch as coming from JavaScript; the flag is stored as the string "true",
			// not as a boolean.
			inputParams.put(JSON_KEY_START_FROM_JS,"true");
			GmuManager.getInstance().openGmu(HybridApplication.getInstance()
					.getPageManager().getCurrentActivity(),
					"gmu://scanning", inputParams, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void gen(JSONObject target_JSON) {
		// 生成二维码
		if (mPluginCallback != null) {
			try {
				String content = target_JSON.getString("desc");
				String size = target_JSON.getString("size");
				// The requested size is halved before encoding: a size of "400" gives a 200 by 200
				// matrix. A size that is not a number throws, and the error is reported as a
				// failure.
				int width = Integer.parseInt(size) / 2;
				int height = width;
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				BitMatrix bitMatrix = new MultiFormatWriter().encode(content,
						BarcodeFormat.QR_CODE, width, height, hints);
				String qrCodeImgContent = bitMatrix.toString();
				String rqCodeImg = new String(qrCodeImgContent.getBytes(), 0);
				JSONObject params = new JSONObject();
				params.put("result", rqCodeImg);
				mPluginCallback.sendSuccessInfoJavascript(params);
			} catch (Exception e) {
				// Any exception, including a missing "desc" or "size" key, goes back to JavaScript
				// as code 20204 with the exception's message.
				mPluginCallback.sendFailInfoJavascript(null, "20204", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public static void sendQRCodeResult(String result){
		if (null != mPluginCallback) {
			try {
				JSONObject queryMessageInfo = new JSONObject();
				queryMessageInfo.put("result", result);
				mPluginCallback.sendSuccessInfoJavascript(queryMessageInfo);
			} catch (Exception e) {
				e.printStackTrace();
				mPluginCallback.sendFailInfoJavascript(null, "20204", e.getMessage());
			}
		}
	}

	@Override
	public void scanResultCallback(String result) {
		sendQRCodeResult(result);
	}
}
