/*
 * Shows the personal edit screen and drives the avatar change. A tap on the header area or the
 * avatar checks the login flag and the network, then either opens a bottom sheet offering camera
 * or gallery, or opens the login module with a start page carrying the device id. The picked or
 * captured image goes through the system crop activity, which writes to the file uri kept in
 * mCutPicUri. The crop result is uploaded through HttpManager and cached as Base64 in shared
 * preferences so updateImageHead can redraw it. Upload replies reach mHandler, which chains the
 * returned photo id into a profile update and stores it in AppConfig when that update succeeds.
 */
package com.wellebex.light.componentshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.widget.GMUBaseActivity;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.manager.HttpManager;
import com.wellebex.light.componentshow.util.BitmapUtil;
import com.wellebex.light.componentshow.util.SharedPrefUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页面--编辑模块
 *
 */
public class PersonalEditActivity extends GMUBaseActivity implements View.OnClickListener {

    /**
     * Log tag used when building the login start page fails in the click handlers.
     */
    private static final String TAG = PersonalEditActivity.class.getSimpleName();

    private String free_login_code;
    /**
     * Photo id from the image upload reply. The upload case of mHandler sets it and the later
     * update case reads it, so it must hold its value between the two messages.
     */
    private String headPhotoId;

    /**
     * Directory relative to the external storage root. ShowPickDialog creates it, and the camera
     * branch of onActivityResult writes thumbnails into it.
     */
    String CACHE = "/pinke/img/headimg";

    private RelativeLayout perc_one_main;


    private RelativeLayout perc_one_BindPhone;
    private RelativeLayout perc_one_nickName;
    private ImageView imageHead;

    private Button btn_Camera, btn_Gallery,
            btn_Cancel;
    private String head_path;
    private String jmiuser_id;
    private String jmiuser_name;
    private String jmifree_login_code;
    //    保存的用户信息
    private String user_name;
    private String nick_name;
    private String user_id;

    private TextView perc_one_tv_UserName;
    private TextView perc_one_tv_BindPhone;

    /**
     * Crop destination. startPhotoZoom sets it before starting the crop activity, and
     * onActivityResult case 3 reads it. It is null until the first crop starts, which the case 3
     * check guards.
     */
    private Uri mCutPicUri;

    /**
     * 打开个人编辑页面
     * @param context 上下文
     * @param params  传入的参数
     * @param bundle  可以放传递到下一个界面的参数（可放任意对象，放入实现Serializable接口）
     * @return 是否有相应界面展示
     */
    public static boolean openGMU(Context context, JSONObject params, Bundle bundle) {
        // The context must be an Activity, because any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        intent.setClass(activity,PersonalEditActivity.class);
        if(params != null){
            // The params are passed on as their JSON text, not as the JSONObject. The bundle is
            // written to here, so a caller that gives params must also give a bundle.
            bundle.putSerializable("bundle_key_gmu_input_params", params.toString());
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Returns true on every path; there is no case where the screen is not shown.
        return true;
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup contentView) {
        // 将内容布局添加到页面中
        mLayout.getContent().addView(
                View.inflate(context, R.layout.activity_personal_edit_layout, null));

        // Read once at setup; onResume reads the same config key again for display.
        nick_name = AppConfig.getConfig("nickName");
        LogUtils.d("xyutest", "user_id--" + user_id + "--free_login_code--" + free_login_code);
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();
    }

    @Override
    protected void onInitPage() {

    }
    /*
     * 设置点击事件
     */
    private void initEvent() {
        imageHead.setOnClickListener(this);

        perc_one_main.setOnClickListener(this);

        perc_one_nickName.setOnClickListener(this);

    }

    /*
     * 初始化view
     */
    private void initView() {
        imageHead = (ImageView) findViewById(R.id.perc_one_headImage);
        perc_one_main = (RelativeLayout) findViewById(R.id.perc_one_main);
        perc_one_nickName = (RelativeLayout) findViewById(R.id.perc_one_nickName);

        perc_one_tv_UserName = (TextView) findViewById(R.id.perc_one_tv_UserName);

        // Draws the cached avatar as soon as the views exist, before any upload happens.
        updateImageHead();
    }

    /**
     * 更新当前头像到View上
     */
    public void updateImageHead() {
        Context context = PinkeApplication.getInstance().getApplicationContext();
        String base64Icon = SharedPrefUtil.getString(context, "personal_photo_cache", "");
        // If decoding yields no bitmap, the else branch falls back to the bundled login icon.
        Bitmap bitmap = BitmapUtil.base64ToBitmap(base64Icon);
        if (bitmap != null) {
            imageHead.setImageDrawable(BitmapUtil.roundBitmap(bitmap));
        } else {
            // 头像没有缓存头像，使用默认头像
            imageHead.setImageResource(R.drawable.login_icon);
        }
    }

    /**
     * 缓存头像到偏好配置中
     *
     * @param headBmp 头像数据
     */
    public void saveImageHead(Bitmap headBmp) {
        Context context = PinkeApplication.getInstance().getApplicationContext();
        // Writes under the same key that updateImageHead reads. Calling this before
        // updateImageHead is what makes a new avatar appear.
        SharedPrefUtil.putString(context, "personal_photo_cache", BitmapUtil.bitmapToBase64(headBmp));
    }

    @Override
    public void onClick(View v) {
        // Only the three views wired in initEvent send clicks here; any other id falls through to
        // the default branch.
        switch (v.getId()) {
            case R.id.perc_one_main:
                perc_One_Main();
                break;
            case R.id.perc_one_headImage:
                perc_One_headImage();
                break;
            case R.id.perc_one_nickName:
                perc_One_nickName();
                break;

            default:
                break;
        }
    }

    /*
    * 更新头像【弹出框】
    */
    private void ShowPickDialog() {
        // Created up front so the camera branch can write its thumbnail file into this directory.
        File path = new File(Environment.getExternalStorageDirectory() + CACHE);
        if (!path.exists()) {
            path.mkdirs();
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout =
                inflater.inflate(R.layout.photo_choose_dialog, null);// 获取自定义布局

        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.PopupAnimation); // 添加动画

        // Dialog设置
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0; // 设置Dialog位置
        // Setting y to the display height pushes the dialog to the bottom edge. Together with the
        // full width, the dialog behaves as a bottom sheet.
        wl.y = getWindowManager().getDefaultDisplay().getHeight(); // 将Dialog放到屏幕底部
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the changed position and size attributes to the dialog window.
        dialog.onWindowAttributesChanged(wl);

        // 设置点击Dialog外部任意区域关闭Dialog
        dialog.setCanceledOnTouchOutside(true);

        // The buttons come from the dialog's inflated layout, not from the activity layout, so
        // they are looked up on layout.
        btn_Camera = (Button) layout.findViewById(R.id.btn_Camera);
        btn_Gallery = (Button) layout.findViewById(R.id.btn_Gallery);
        btn_Cancel = (Button) layout.findViewById(R.id.btn_Cancel);
        dialog.show();
        btn_Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出相机拍照界面
                dialog.dismiss();
                // No output uri is passed, so the camera returns either a content uri or a
                // thumbnail in the "data" extra; case 2 handles both.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 2);
            }
        });
        btn_Gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent =
                        new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 sends the picked image to the gallery branch of onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /*
        * 相册、相机对应的事件处理程序
        */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 1 (gallery) and 2 (camera) both end in startPhotoZoom, which issues request 3
        // for the crop result.
        switch (requestCode) {
            // 如果是直接从相册获取
            case 1:
                // The gallery branch does not check resultCode. A cancelled pick arrives with null
                // data and stops here.
                if (data == null) {
                    return;
                }
                if (data.getData() == null) {
                    return;
                }
                startPhotoZoom(data.getData());

                break;
            // 如果是调用相机拍照时

            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A uri returned by the camera app is cropped directly. Without one, the
                        // thumbnail bitmap in the extras is saved to a file first.
                        Uri uri = data.getData();
                        if (uri != null) {
                            startPhotoZoom(uri);
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                Bitmap bitmap = (Bitmap) extras.get("data");
                                // The timestamp makes each capture a new file, for example CACHE +
                                // "/<millis>head_icon.jpg" under the storage root.
                                head_path = Environment.getExternalStorageDirectory() + CACHE + "/"
                                        + System.currentTimeMillis() + "head_icon.jpg";
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(head_path);
                                    // Writes JPEG at quality 60 out of 100 to the stream opened
                                    // above.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                } catch (FileNotFoundException e) {
                                    LogUtils.e("exception_", "调用相机拍照",e);
                                } finally {
                                    // Flushing and closing in finally means the file is complete
                                    // before isFileExit and the crop read it.
                                    try {
                                        if (out != null) {
                                            out.flush();
                                            out.close();
                                        }
                                    } catch (IOException e) {
                                        LogUtils.e("exception_", "Person_IOException",  e);
                                    }
                                }

                                // The crop is started only when the saved file exists at
                                // head_path.
                                if (isFileExit(head_path)) {

                                    File f = new File(head_path);
                                    if (Uri.fromFile(f) != null) {
                                        startPhotoZoom(Uri.fromFile(f));
                                    }

                                }
                            }
                        }
                    }
                }
                break;
            // 剪裁结果
            case 3:
                // A result without a crop destination is ignored, since there is no file to upload
                // or show.
                if (resultCode == RESULT_OK && mCutPicUri != null) {
                    // Uploads the cropped file by its path. The reply comes back to mHandler as
                    // HTTP_UPLOAD_IMG_HEAD.
                    HttpManager.getInstance().uploadImgHead(mHandler, mCutPicUri.getPath());
                    try {
                        // Decodes the same cropped file locally and caches it. The avatar updates
                        // right away, without waiting for the upload reply.
                        Bitmap headBitmap = MediaStore.Images.Media
                                .getBitmap(getContentResolver(), mCutPicUri);
                        saveImageHead(headBitmap);
                        updateImageHead();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    public String getCuttingPicPath() {
        String path;
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            path = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg";
        } else {
            path = "file:///" + PinkeApplication.getInstance().getApplicationContext().getFilesDir().toString() + "/small.jpg";
        }
        return path;
    }

    /*
     * 调用剪裁界面对图片进行剪裁
    */
    public void startPhotoZoom(Uri uri) {
        // The destination is recomputed on every crop, so a change in storage state between crops
        // picks the right directory.
        mCutPicUri = Uri.parse(getCuttingPicPath());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a square crop scaled to 100 by 100 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("output", mCutPicUri);
        // The output extra plus return-data false means the cropped image is written to mCutPicUri
        // rather than returned in the intent; case 3 reads it from there.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 3);
    }

    /**
     * Receives the network results. Created during activity construction on the main thread, so
     * handleMessage runs there and can show Toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 头像图片上传结果
                case Consts.HTTP_UPLOAD_IMG_HEAD:
                    // The upload reply carries the photo id as a String, or null when the upload
                    // failed.
                    headPhotoId = (String) msg.obj;
                    if (headPhotoId != null) {
                        // 上传头像成功
                        String param = "photo=" + headPhotoId;
                        // Second request, sent as the form parameter "photo=<id>". Its result
                        // returns as HTTP_UPDATE_HEAD_DATA.
                        HttpManager.getInstance().updateImgHeadData(mHandler, param);
                    } else {
                        Toast.makeText(PersonalEditActivity.this, "上传头像失败  ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 头像资料更新结果
                case Consts.HTTP_UPDATE_HEAD_DATA:
                    // The update reply must carry a non-null Boolean, because the cast unboxes it.
                    boolean success = (boolean) msg.obj;
                    if (success) {
                        // Stores the id saved from the preceding upload message. Nothing is stored
                        // and no message is shown when the update fails.
                        AppConfig.setConfig("personalPhoto", headPhotoId);
                        Toast.makeText(PersonalEditActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void FreshUserhead(String userId, String opt) {
    }

    /**
     * 从PackageInfo 获取版本名称
     *
     * @return 返回应用的版本名称
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = null;
        try {
            // Looks up the app's own package with no extra flags.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("exception_", "homeActivity_NameNotFoundException_Exception",  e);
        }
        // Falls back to an empty string when the package lookup failed.
        return packInfo != null ? packInfo.versionName : "";
    }

    /**
     * 下载头像图片，目前只输出日志
     *
     * @param path 图片的路径
     */
    public void downheadImage(final String path, final String headpath) {
        // Only writes a debug log; the path arguments are not used.
        LogUtils.d("downheadImage", "个人中心页面--下载活动图片方法");
    }

    /**
     * 判断文件是否存在，不存在时以该路径创建目录
     *
     * @param picpath
     * @return 存在则返回true 不存在 返回false
     */
    public boolean isFileExit(String picpath) {
        // Returns whether the path existed at call time. When it was missing, mkdirs creates a
        // directory at that very path, so a second call returns true.
        File f = new File(picpath);
        Boolean isexit;
        if (f.exists()) {
            isexit = true;
        } else {
            isexit = false;
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return isexit;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the displayed nickname on every resume, so a change made on the nickname
        // screen shows on return.
        perc_one_tv_UserName.setText(AppConfig.getConfig("nickName"));
    }


    /**
     * PerC_One:点击个人信息区域，首先判断是否登录
     * 如果未登录，需要跳转到登录界面。
     * 如果登录，弹出更换头像的选择框。
     */
    public void perc_One_Main() {
        // The network is checked before the login flag, and both branches stop with a Toast when
        // it is down.
        Boolean isInternetPresent = NetworkManager.getInstance().isNetworkConnected();
        // The login flag is kept as the string "true"; any other value, including a missing one,
        // counts as logged out.
        if ("true".equals(AppConfig.getConfig("is_login"))) {
            if (!isInternetPresent) {
                Toast.makeText(getApplicationContext(), "网络连接异常，请检测网络", Toast.LENGTH_SHORT).show();
            } else {
                ShowPickDialog();
            }
        } else {
            if (!isInternetPresent) {
                Toast.makeText(getApplicationContext(), "网络连接异常，请检测网络", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject params = new JSONObject();
                try {
                    String webUrl = "https://passport.lightyy.com/index.html";
                    // 设置webview登录页面的 URLhttps://passport.lightyy.com/index.html
                    String path = "?device_uid="
                            + AppConfig.getDeviceUUID()
                            + "&callback=https://passport.lightyy.com/index.html&isPinKe";
                    String url = webUrl + path;
                    params.put("startPage", url);
                } catch (JSONException e) {
                    com.wellebex.gmubase.utils.LogUtils.e(TAG, "loginOperation: " + Log.getStackTraceString(e));
                }
                // Opens the login module through its gmu route, with the built URL as its start
                // page.
                GmuManager.getInstance().openGmu(getActivity(), "gmu://login", params, null);
            }
        }
    }

    /**
     * PerC_One:点击一级页面的  昵称栏
     * 如果已经登录，跳转到编辑-个人信息二级页面中
     * 如果未登录 跳转到 登录界面
     */
    public void perc_One_nickName() {
        // Unlike the avatar and header handlers, this path opens screens without checking the
        // network first.
        if ("true".equals(AppConfig.getConfig("is_login"))) {
            // Logged-in users go to the nickname edit route with no params; onResume then shows
            // the new nickname.
            GmuManager.getInstance().openGmu(getActivity(), "gmu://personal_edit_nickname", null, null);
        } else {
            JSONObject params = new JSONObject();
            try {
                String webUrl = "https://passport.lightyy.com/index.html";
                // 设置webview登录页面的 URLhttps://passport.lightyy.com/index.html
                String path = "?device_uid="
                        + AppConfig.getDeviceUUID()
                        + "&callback=https://passport.lightyy.com/index.html&isPinKe";
                String url = webUrl + path;
                params.put("startPage", url);
            } catch (JSONException e) {
                com.wellebex.gmubase.utils.LogUtils.e(TAG, "perc_One_nickName: " + Log.getStackTraceString(e));
            }
            GmuManager.getInstance().openGmu(getActivity(), "gmu://login", params, null);
        }
    }

    /**
     * PerC_One:点击个人头像，首先判断是否登录
     * 如果未登录，需要跳转到登录界面。
     * 如果登录，弹出更换头像的选择框。
     */
    public void perc_One_headImage() {
        // Follows the same login, network and login-page logic as perc_One_Main, so both tap
        // targets behave alike.
        Boolean isInternetPresent = NetworkManager.getInstance().isNetworkConnected();
        if ("true".equals(AppConfig.getConfig("is_login"))) {
            if (!isInternetPresent) {
                Toast.makeText(getApplicationContext(), "网络连接异常，请检测网络", Toast.LENGTH_SHORT).show();
            } else {
                ShowPickDialog();
            }
        } else {
            if (!isInternetPresent) {
                Toast.makeText(getApplicationContext(), "网络连接异常，请检测网络", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject params = new JSONObject();
                try {
                    String webUrl = "https://passport.lightyy.com/index.html";
                    // 设置webview登录页面的 URLhttps://passport.lightyy.com/index.html
                    String path = "?device_uid="
                            + AppConfig.getDeviceUUID()
                            + "&callback=https://passport.lightyy.com/index.html&isPinKe";
                    String url = webUrl + path;
                    params.put("startPage", url);
                } catch (JSONException e) {
                    com.wellebex.gmubase.utils.LogUtils.e(TAG, "loginOperation: " + Log.getStackTraceString(e));
                }
                // Both offline branches above stop with a Toast, so the login module is opened
                // only when the network is up.
                GmuManager.getInstance().openGmu(getActivity(), "gmu://login", params, null);
            }
        }
    }
}
