/*
 * Shares the screenshot, plus optional text, through the system share sheet with an ACTION_SEND
 * intent. After checking the bitmap, it saves the image to a fixed external file. It then attaches
 * that file as the stream and starts the activity from mContext. It needs no app key, so init does
 * nothing.
 */
package com.wellebex.sharegmu.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.sharegmu.utils.BitmapUtils;
import com.wellebex.sharegmu.utils.MessageUtils;

import java.io.File;

import org.json.JSONObject;

public class MoreShareWidget extends AbstractShareWidget implements IShareWidget {
    private static final String TAG = MoreShareWidget.class.getSimpleName();
    /**
     * Fixed path at the root of external storage. Every share overwrites it.
     */
    private static final String MORE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/shot_more_share.png";

    public MoreShareWidget(String widgetName) {
        this.mWidgetName = widgetName;
    }

    public MoreShareWidget(String widgetName, int widgetIcon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = widgetIcon;
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {
    }

    @Override
    public void share() {
        if(mBitmap == null){//截图为空
            MessageUtils.showToast(mContext, "获取分享截图失败");
            Log.e(TAG, "mBitmap is null");
        }else if(mBitmap.isRecycled()){//截图已被回收
            MessageUtils.showToast(mContext, "分享截图已被回收");
            Log.e(TAG,"mBitmap is recycled");
        }else {
            // Must finish before the intent is sent, because the receiver reads the image from
            // this file.
            BitmapUtils.saveBitmapToFile(mBitmap,MORE_IMAGE_PATH);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");

            // Text is added only if the title or the description is non-empty. For example, title
            // "T" with a null description gives "T\n". If both are empty, no EXTRA_TEXT is added.
            if(!TextUtils.isEmpty(mTitle) || !TextUtils.isEmpty(mDesc)){
                String title = "";
                title += TextUtils.isEmpty(mTitle)?"":mTitle;
                title += "\n";
                title += TextUtils.isEmpty(mDesc)?"":mDesc;
                intent.putExtra(Intent.EXTRA_TEXT, title);
            }
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(MORE_IMAGE_PATH)));
            mContext.startActivity(intent);
        }

    }
}
