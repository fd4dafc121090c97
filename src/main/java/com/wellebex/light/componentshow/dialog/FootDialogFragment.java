/*
 * Shows a full-width dialog pinned to the bottom of the screen with the "show_name" and "url"
 * arguments. The collect button dismisses it and then passes the arguments to the callback set
 * through setCallback. The close button and an outside touch only dismiss it.
 */
package com.wellebex.light.componentshow.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.wellebex.light.componentshow.R;

/**
 * 底部的URL侦测框：检测到剪切板上的链接，询问是否收藏。
 * 参数："url"、"show_name"及checkURL返回的各项；点击收藏按钮回调IFootDialogCallback。
 */
public class FootDialogFragment extends DialogFragment {

    private IFootDialogCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.transparentFrameWindowStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.foot_dialog_layout, container, false);
        // Missing arguments fall back to an empty Bundle, so both text views show an empty string.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.foot_name_tv)).setText(args.getString("show_name", ""));
        ((TextView) view.findViewById(R.id.foot_url_tv)).setText(args.getString("url", ""));

        view.findViewById(R.id.foot_collect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (mCallback != null) {
                    // Passes getArguments() itself, not the fallback Bundle, so the callback
                    // receives null when no arguments were set.
                    mCallback.footCallbackOperate(getArguments());
                }
            }
        });
        view.findViewById(R.id.foot_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 显示在屏幕底部，宽度充满
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.PopupAnimation);
        }
    }

    /**
     * 设置收藏按钮的回调
     * @param callback 回调
     */
    public void setCallback(IFootDialogCallback callback) {
        mCallback = callback;
    }
}
