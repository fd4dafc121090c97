package com.wellebex.sharegmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.IGMUAction;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.sharegmu.manager.ShareManager;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 功能描述:gmu://share 打开分享框，分享内容取自传入参数（title、content、url、image）
 */
public class ShareGmuAction implements IGMUAction {
    private static final String TAG = ShareGmuAction.class.getSimpleName();

    @Override
    public void execute(Context context, JSONObject inputParams, Bundle localArgs) {
        if (inputParams == null) {
            // A null input is treated as empty, so every optString below yields an empty string.
            inputParams = new JSONObject();
        }
        Bitmap bitmap = null;
        String image = inputParams.optString("image");
        if (!TextUtils.isEmpty(image)) {
            try {
                // GmuManager turns the image name into an asset path. Any failure leaves bitmap
                // null, and the share goes on without an image.
                InputStream icon = context.getAssets().open(GmuManager.getInstance().getGMUIconDirectory(image));
                bitmap = BitmapFactory.decodeStream(icon);
                icon.close();
            } catch (Exception e) {
                LogUtils.e(TAG, "load share image " + image, e);
            }
        }
        // The argument order here is title, url, content, then bitmap.
        ShareManager.getInstance().setShareParams(context, inputParams.optString("title"),
                inputParams.optString("url"), inputParams.optString("content"), bitmap);
        ShareManager.getInstance().showShareDialog();
    }
}
