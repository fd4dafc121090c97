/*
 * Lets the user edit the stored nickname. The screen is filled from the "nickName" config value,
 * and the header's right button, labelled 保存, starts validation. A valid name is sent through
 * HttpManager with mHandler as the reply target. The reply comes back as a String under
 * Consts.HTTP_UPDATE_NICK_NAME and is parsed by updateUserinfo, which on success writes the name
 * back to the same config key and closes the page. The name field keeps the text captured at save
 * time, which ties the request to the later config write, and validation problems are reported
 * through one reused ConfirmDialogFragment.
 */
package com.wellebex.light.componentshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.GMUBaseActivity;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.manager.HttpManager;

import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  修改昵称
 */
public class PersonalEditNickNameActivity extends GMUBaseActivity implements View.OnClickListener {

    /**
     * Inclusive bounds on name.length() checked in modify_Info_tv_Save; for example "a" (length 1)
     * or a 16-character name opens the warning dialog instead of sending.
     */
    private int NICKNAME_MIN_NUM = 2;
    private int NICKNAME_MAX_NUM = 15;
    private ImageButton modify_cancle;
    private EditText modify_info_edit_nickname;
    /**
     * Captured by modify_Info_tv_Save and stored by updateUserinfo on success, so the saved value
     * is what was sent, not whatever the field shows when the reply arrives.
     */
    private String name;

    /**
     * A single dialog instance serves every warning; showWarningDialog checks whether it is
     * already showing before giving it new arguments.
     */
    protected ConfirmDialogFragment mConfirmDialog = new ConfirmDialogFragment();

    /**
     * 打开原生页面
     *
     * @param context      上下文
     * @param param        参数
     * @param extraData    其他信息
     * @return 是否打开成功
     */
    public static boolean openGMU(Context context, JSONObject param, Bundle extraData) {
        // The cast requires context to be an Activity. When param is non-null its String form is
        // written into extraData, so extraData must be non-null in that case. The method returns
        // true whenever startActivity does not throw.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        intent.setClass(activity, PersonalEditNickNameActivity.class);
        if (null != param) {
            extraData.putSerializable("bundle_key_gmu_input_params", param.toString());
        }
        intent.putExtras(extraData);
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup parentView) {
        // The layout must be inflated before initView looks up the views, and initView must run
        // before initEvent attaches listeners to them.
        mLayout.getContent().addView(View.inflate(context, R.layout.activity_personal_edit_nickname_layout, null));
        initView();
        initEvent();
    }

    @Override
    protected void onInitPage() {
        getHeader().getRightBtn1().setVisibility(View.VISIBLE);
        getHeader().getRightBtn1().setText("保存");
    }

    private void initEvent() {
        modify_cancle.setOnClickListener(this);
        modify_info_edit_nickname.addTextChangedListener(textWatcher);
    }

    private void initView() {
        modify_cancle = (ImageButton) findViewById(R.id.modify_cancle);
        modify_info_edit_nickname = (EditText) findViewById(R.id.modify__info_edit_nickname);
        // Prefills the stored nickname and places the cursor after its last character so typing
        // appends.
        modify_info_edit_nickname.setText(AppConfig.getConfig("nickName"));
        modify_info_edit_nickname.setSelection(modify_info_edit_nickname.getText().length());
    }

    @Override
    public void onRight1ButtonClicked(View view) {
        //设置保存点击事件
        modify_Info_tv_Save();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The clear button only empties the field; nothing is saved until 保存 is pressed.
            case R.id.modify_cancle:
                modify_info_edit_nickname.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Created while the activity is built, so handleMessage runs on that thread; a
     * HTTP_UPDATE_NICK_NAME message must carry the raw response String in obj, or the cast fails.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Consts.HTTP_UPDATE_NICK_NAME:
                    updateUserinfo((String) msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = modify_info_edit_nickname.getText().toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /*
          * 过滤非法的昵称
      */
    public static Boolean StringFilter(String str) throws PatternSyntaxException {
        // Examples: "ab_c" and "昵称1" pass, "_abc", "abc_" and "a-b" fail.
        String regEx = "^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$";
        //检查整个昵称是否合法：仅含汉字、字母、数字、下划线，且下划线不在首尾
        if (str.length() > 0 && !str.matches(regEx)) {
            //不合法
            return false;
        } else {
            // An empty string also lands here and returns true, so callers must reject empty input
            // themselves, as modify_Info_tv_Save does before calling this.
            return true;
        }
    }

    public boolean isphoneNumber(String phone) {
        // Matches exactly 11 characters: '1', one character from the bracket class, then nine
        // digits; for example "13812345678" matches, while any other length fails.
        String regExp = "^1[3/|4/|5/|7/|8][0-9]\\d{8}$";
        if (phone.matches(regExp)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getHeader().getRightBtn1().setVisibility(View.VISIBLE);
        getHeader().setTitle("修改昵称");
    }

    //昵称修改

    private void ChangeNickName() {

    }

    /**
     * 获取版本号名称
     *
     * @return 当前应用的版本号名称
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("exception_", "homeActivity_NameNotFoundException_Exception", e);
        }
        // Returns an empty string when the package lookup fails.
        return packInfo != null ? packInfo.versionName : "";
    }

    public void modify_Info_tv_Save() {
        // Checks run in a fixed order and the first failure stops the save: network, empty text,
        // length and character rules, then the phone-number pattern; only when all pass is the
        // request made.
        Boolean isInternetPresent = NetworkManager.getInstance().isNetworkConnected();
        name = modify_info_edit_nickname.getText().toString();
        if (isInternetPresent != true) {
            Toast.makeText(getApplicationContext(), "网络连接异常，请检测网络", Toast.LENGTH_SHORT).show();
        } else {
            if ("".equals(name)) {
                Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            } else if ((name.length() > NICKNAME_MAX_NUM) || (name.length() < NICKNAME_MIN_NUM) || (StringFilter(name) != true)) {
                showWarningDialog("昵称是(2到15位)汉字、字母、数字、下划线组成，下划线不能开头或结尾！",
                        getString(R.string.delete), false, "DeleteWarningHint");
            } else {
                //验证是否是手机号
                if (isphoneNumber(name)) {//是手机号
                    showWarningDialog("昵称修改不能填写手机号码",
                            getString(R.string.delete), false, "DeleteWarningHint");
                } else {
                    // Sent as a key=value string; the reply returns through mHandler to
                    // updateUserinfo.
                    String param = "nick_name=" + name;
                    HttpManager.getInstance().updateNickname(mHandler, param);
                }
            }
        }
    }

    //解析返回的用户信息
    public void updateUserinfo(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            // A missing err_no, or on the error path a missing data object or error_info, throws
            // JSONException, which is only logged and leaves the page open.
            int err_no = jsonObject.getInt("err_no");
            if (err_no == 0) {
                //保存成功退出
                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
                // Writes the key initView reads, so reopening the page shows the new name.
                AppConfig.setConfig("nickName", name);
                finish();
            } else {
                //获取错误信息
                JSONObject data = jsonObject.getJSONObject("data");
                String errorInfo = data.getString("error_info");
                if (!"".equals(errorInfo) && errorInfo != null) {
                    Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            LogUtils.e("updateUserinfo", "MOdiffyACtivity_ChangeNickName", e);
        }
    }

    /**
     * 显示告警框
     *
     * @param content 标题
     * @param btnText 按钮文字
     * @param showBtn 是否需要显示按钮
     * @param tag     TAG
     */
    protected void showWarningDialog(String content, String btnText,
                                     boolean showBtn, String tag) {
        // Skips when the dialog is currently showing, so repeated save taps do not show the same
        // fragment instance twice; otherwise its arguments are replaced and it is shown under the
        // given tag.
        if (null == mConfirmDialog.getDialog()
                || !mConfirmDialog.getDialog().isShowing()) {
            Bundle bundle = new Bundle();
            bundle.putString(ConfirmDialogFragment.KEY_DESC, content);
            bundle.putString(ConfirmDialogFragment.KEY_BTN_TEXT, btnText);
            bundle.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, showBtn);
            mConfirmDialog.setArguments(bundle);
            mConfirmDialog.show(getFragmentManager(), tag);
        }
    }
}
