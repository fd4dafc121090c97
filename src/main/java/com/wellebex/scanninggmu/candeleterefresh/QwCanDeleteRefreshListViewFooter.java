/*
 * Footer row for the list. It inflates a layout with a label and a progress bar and exposes the
 * inner row's bottom margin as the pull-up distance. The list sets that margin while dragging and
 * reads it on release to decide whether to load more. setState switches which parts are visible
 * and what the label says.
 */
package com.wellebex.scanninggmu.candeleterefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.scanninggmu.R;

public class QwCanDeleteRefreshListViewFooter extends LinearLayout {
    private View mCanDeleteRefreshLvFooterView;
    private View mCanDeleteRefreshLvFooterProgressBar;
    private TextView mCanDeleteRefreshLvFooterLableTv;

    /**
     * Label text for the normal and ready states; the loading state keeps whatever text was there
     * before.
     */
    public final static String FOOTER_LABL_NORMAL = "查看更多";
    public final static String FOOTER_LABL_READ = "松开载入更多";

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    public QwCanDeleteRefreshListViewFooter(Context context) {
	super(context);
	initView(context);
    }

    public QwCanDeleteRefreshListViewFooter(Context context,
	    AttributeSet attrs) {
	super(context, attrs);
	initView(context);
    }

    private void initView(Context context) {
	// The layout is inflated without a parent and then added, so explicit params are set to make
	// it fill the footer's width.
	LinearLayout moreView = (LinearLayout) LayoutInflater.from(context)
		.inflate(R.layout.can_delete_refresh_listview_footer, null);
	addView(moreView);
	moreView.setLayoutParams(new LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	mCanDeleteRefreshLvFooterView = moreView
		.findViewById(R.id.CanDeleteRefreshFooterRl);
	mCanDeleteRefreshLvFooterProgressBar = moreView
		.findViewById(R.id.CanDeleteRefreshFooterProgressBar);
	mCanDeleteRefreshLvFooterLableTv = (TextView) moreView
		.findViewById(R.id.CanDeleteRefreshFooterLableTv);
    }

    public void setState(int state) {
	// Both parts are hidden first, so each state turns on only what it needs; an unknown state
	// leaves both hidden.
	mCanDeleteRefreshLvFooterProgressBar.setVisibility(View.INVISIBLE);
	mCanDeleteRefreshLvFooterLableTv.setVisibility(View.INVISIBLE);
	switch (state) {
	case STATE_NORMAL:
	    mCanDeleteRefreshLvFooterLableTv.setVisibility(View.VISIBLE);
	    mCanDeleteRefreshLvFooterLableTv.setText(FOOTER_LABL_NORMAL);
	    break;
	case STATE_READY:
	    mCanDeleteRefreshLvFooterLableTv.setVisibility(View.VISIBLE);
	    mCanDeleteRefreshLvFooterLableTv.setText(FOOTER_LABL_READ);
	    break;
	case STATE_LOADING:
	    // Shows the label but keeps the text from the previous state.
	    mCanDeleteRefreshLvFooterLableTv.setVisibility(View.VISIBLE);
	    break;
	default:
	    break;
	}
    }

    public void setBottomMargin(int height) {
	// Zero or negative heights are ignored, so the margin stays as it was.
	if (height > 0) {
	    // The cast requires the inner row's parent to be a LinearLayout.
	    LayoutParams lp = (LayoutParams) mCanDeleteRefreshLvFooterView
		    .getLayoutParams();
	    lp.bottomMargin = height;
	    mCanDeleteRefreshLvFooterView.setLayoutParams(lp);
	}
    }

    public int getBottomMargin() {
	LayoutParams lp = (LayoutParams) mCanDeleteRefreshLvFooterView
		.getLayoutParams();
	return lp.bottomMargin;
    }

    public void hide() {
	LayoutParams lp = (LayoutParams) mCanDeleteRefreshLvFooterView
		.getLayoutParams();
	// A height of zero collapses the row; show sets it back to wrap_content.
	lp.height = 0;
	mCanDeleteRefreshLvFooterView.setLayoutParams(lp);
    }

    public void show() {
	LayoutParams lp = (LayoutParams) mCanDeleteRefreshLvFooterView
		.getLayoutParams();
	lp.height = LayoutParams.WRAP_CONTENT;
	mCanDeleteRefreshLvFooterView.setLayoutParams(lp);
    }

    public void setFooterTxt(String showTxt) {
	// The text is replaced only while the label is visible, so the call does nothing in states
	// that hide it.
	if (mCanDeleteRefreshLvFooterLableTv.getVisibility() == View.VISIBLE) {
	    mCanDeleteRefreshLvFooterLableTv.setText(showTxt);
	}
    }

}
