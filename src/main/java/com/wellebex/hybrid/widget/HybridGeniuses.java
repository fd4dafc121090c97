/*
 * Builds a vertical search panel: an EditText above a ListView that fills the remaining height.
 * setKeyBoard makes a tap on the text field open a HybridKeyBoard in a PopupWindow at the bottom
 * of the screen, instead of the system keyboard. It also installs a TextWatcher, so text edits and
 * the keyboard's confirm key reach the GeniusesInterface listener. mIsShowing keeps a second popup
 * from opening until the keyboard's hide key clears it.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class HybridGeniuses extends LinearLayout {

	public EditText mSearchEditText;

	protected GeniusesInterface mTextListener;
	protected ListView mContentListView;
	protected Context mContext;
	/**
	 * True while the popup keyboard is open; set in displayMySofKeyBoard and cleared by the
	 * keyboard's onHide.
	 */
	protected boolean mIsShowing;
	public GeniusesInterface getTextListener() {
		return mTextListener;
	}

	public void setTextListener(GeniusesInterface textListener) {
		this.mTextListener = textListener;
	}
	
	/** EditText的状态监听对象 */
	protected TextWatcher mTextWatcher;

	
	public interface GeniusesInterface{
		
		public void onTextChanged(CharSequence last,CharSequence now);
		
		public void onTextOk(String now);
		
	}
	
	
	public HybridGeniuses(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }
	
	public HybridGeniuses(Context context) {
        super(context);
        initView(context);
    }
	
	
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mContentListView.setOnItemClickListener(listener);
	}

	private void initView(Context context) {
		this.setOrientation(VERTICAL);
		mContext = context;
		mSearchEditText = new EditText(context);
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		mSearchEditText.setLayoutParams(params);
		this.addView(mSearchEditText);
		
		mContentListView = new ListView(context);
		// Weight 1 with MATCH_PARENT lets the list take the height left under the search box.
		LinearLayout.LayoutParams contentParams  = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1.0f);
		mContentListView.setLayoutParams(contentParams);
		mContentListView.setDrawSelectorOnTop(false);
		mContentListView.setCacheColorHint(0);
		this.addView(mContentListView);
	}
	
	/**
	 * 初始化EditText的状态监听
	 */
	public void initWatcher() {
		// last holds the text from before each edit. afterTextChanged reports only when the new
		// text differs, so setting the same text again raises no event.
		mTextWatcher = new TextWatcher() {

			private int editStart;

			private int editEnd;

			private String last;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(s!=null)
					last = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String now = s.toString();
				if(mTextListener!=null){
					if(last!=null&&!last.equals(now))
						mTextListener.onTextChanged(last, now);
				}
			}

		};

		mSearchEditText.addTextChangedListener(mTextWatcher);

	}
	public void setAdapter(ListAdapter adapter){
		mContentListView.setAdapter(adapter);
		
	}
	
	
	/**
	 * Installs the watcher through initWatcher as well, adding one each time this runs.
	 */
	public void setKeyBoard(final Context context) {
		this.initWatcher();
		final EditText et = mSearchEditText;
		et.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				EditText et = (EditText) v;
				// Only the finger-up event is handled; other events return false and go to the
				// EditText's own touch handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The input type is TYPE_NULL while the touch is passed on, so the EditText
					// places its cursor without showing the system keyboard; the original type is
					// restored right after.
					int inType = et.getInputType();
					et.setInputType(InputType.TYPE_NULL);
					et.onTouchEvent(event);
					et.setInputType(inType);
					et.setCursorVisible(true);
					displayMySofKeyBoard();
					v.requestFocus();
					String text = et.getText().toString();
					// The cursor goes to the end because the popup keyboard only appends and
					// deletes at the end of the text.
					if (text != null && text.length() > 0)
						et.setSelection(text.length());
					result = true;
				}
				return result;
			}

			private void displayMySofKeyBoard() {
				// mIsShowing stops a second popup from opening while one is shown.
				if (!mIsShowing) {
					mIsShowing = true;
					// Passing false turns off key shuffling, so keys keep their fixed order.
					HybridKeyBoard keyboard = new HybridKeyBoard(context, false);
					// The last argument makes the popup not focusable, so the EditText keeps focus
					// while keys are tapped.
					final PopupWindow win = new PopupWindow(keyboard,
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
							false);
					keyboard.setHybridKeyBoardInterface(new HybridKeyBoard.HybridKeyBoardInterface() {

						@Override
						public void onOk() {
							if (mTextListener != null)
								mTextListener.onTextOk(mSearchEditText.getText().toString());
						}

						@Override
						public void onHide() {
							mIsShowing = false;
							win.dismiss();
						}
					});
					// The keyboard edits this EditText directly, so each key press also fires the
					// TextWatcher.
					keyboard.addEditViewListener(et);
					// 以View构造的PopupWindow没有背景
					if (win.getBackground() != null) {
						win.getBackground().setAlpha(245);
					}
					win.showAtLocation(et, Gravity.BOTTOM, 0, 0);
				}
			}
		});
	}
}
