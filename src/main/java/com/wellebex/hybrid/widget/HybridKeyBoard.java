/*
 * Builds an on-screen keyboard from plain Buttons in nested LinearLayouts, showing either a letter
 * layout or a digit layout. Each layout ends with a row of switch, delete, hide and confirm keys.
 * One click listener reads the pressed button's text. Function labels change the layout type or
 * case, edit the attached EditText, or call the HybridKeyBoardInterface, and any other label is
 * appended to the EditText. Every rebuild removes all rows and, when shuffling is on, reshuffles
 * the key array in place.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 混合键盘
 * 
 *
 */
public class HybridKeyBoard extends LinearLayout {

	/**
	 * When true, every rebuild puts the letter or digit keys in a new random order.
	 */
	protected boolean isShuffle = true;

	public enum KeyBoardType {
		NUM, EN
	}

	public enum KeyBoardCase {
		LowerCase, UpperCase
	}

	class Key {
		public String key;

		public int marginTop;

		public int marginBottom;

		public int marginRight;

		public int marginLeft;
	}

	/**
	 * generateRow reads only Keys, making one Button per entry.
	 */
	class Row {
		public int marginTop;

		public int marginBottom;

		public int marginRight;

		public int marginLeft;

		public String[] Keys;
	}

	public interface HybridKeyBoardInterface {
		
		public void onOk();
		public void onHide();
	}
	
	private HybridKeyBoardInterface mEventListener;

	private EditText mEditText;
	private LinearLayout mKeyboardLayout;
	private KeyBoardType mKeyBoardType = KeyBoardType.EN;

	private KeyBoardCase mKeyBoardCase = KeyBoardCase.LowerCase;
	/**
	 * Shuffled and case-converted in place, so order and case carry over to the next rebuild.
	 */
	private String[] mEnKeys = new String[] { "a", "b", "c", "d", "e", "f",
			"g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
			"t", "u", "v", "w", "x", "y", "z" };

	private String[] mNumKeys = new String[] { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9" };

	private Context mContext;

	/**
	 * One LayoutParams object is shared by every row and button. Weight 1 gives each button an
	 * equal share of its row's width and each row an equal share of the height.
	 */
	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.MATCH_PARENT, 1.0f);

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String text = "";
			Button btn = (Button) v;
			text = btn.getText().toString();
			// Keys are recognised by their label text. Letter and digit labels are single
			// characters, so they cannot match a function label.
			if (text.equals("切换")) {
				// Toggles the layout type and rebuilds; the case setting is kept for when the
				// letter layout returns.
				if (mKeyBoardType == KeyBoardType.EN) {
					mKeyBoardType = KeyBoardType.NUM;
				} else {
					mKeyBoardType = KeyBoardType.EN;
				}
				generateKeyBoard();
			} else if (text.equals("删除")) {
				if (mEditText != null) {
					// Removes the last character of the whole text, not the one at the cursor, and
					// puts the cursor at the end.
					text = mEditText.getText().toString();
					if (text.length() > 0) {
						text = text.substring(0, text.length() - 1);
						mEditText.setText(text);
						mEditText.setSelection(text.length());
					}
				}

			} else if (text.equals("隐藏")) {
				if(mEventListener!=null){
					mEventListener.onHide();
				}
				
			} else if (text.equals("确定")) {
				if(mEventListener!=null){
					mEventListener.onOk();
				}
			} else if (text.equals("大写")) {
				// The case keys rebuild the letter layout directly, which also reshuffles it when
				// shuffling is on.
				mKeyBoardCase = KeyBoardCase.UpperCase;
				generateEnKeyBoard();
			} else if (text.equals("小写")) {
				mKeyBoardCase = KeyBoardCase.LowerCase;
				generateEnKeyBoard();
			} else {
				if (mEditText != null) {
					// Letters and digits are appended to the end of the text, whatever the cursor
					// position.
					text = mEditText.getText() + text;
					mEditText.setText(text);
					mEditText.setSelection(text.length());
				}
			}
		}

	};

	public HybridKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initKeyBoard(context);
	}

	public HybridKeyBoard(Context context) {
		super(context);
		initKeyBoard(context);
	}

	public HybridKeyBoard(Context context, boolean isShuffle) {
		super(context);
		// The shuffle flag must be set before initKeyBoard, because that call builds the first
		// layout.
		this.isShuffle = isShuffle;
		initKeyBoard(context);
	}

	private void initKeyBoard(Context context) {
		mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Starts on the letter layout, because mKeyBoardType defaults to EN.
		generateKeyBoard();
	}
	
	public void setHybridKeyBoardInterface(HybridKeyBoardInterface eventListener){
		mEventListener = eventListener;
	}
	
	public void addEditViewListener(EditText editText){
		mEditText = editText;
	}
	
	private void generateKeyBoard() {

		if (KeyBoardType.NUM == mKeyBoardType) {
			generateNumKeyBoard();
		} else if (KeyBoardType.EN == mKeyBoardType) {
			generateEnKeyBoard();
		} else {
			// 默认展示数字keyboard
			generateNumKeyBoard();
		}

	}

	private void generateEnKeyBoard() {
		this.removeAllViews();
		// mKeyboardLayout is this view itself, so rows are added directly to the keyboard.
		mKeyboardLayout = this;
		mKeyboardLayout.setOrientation(VERTICAL);
		// All 26 letters are shuffled before the case conversion.
		if (this.isShuffle) {
			ShuffleArrayFisherYates(mEnKeys, mEnKeys.length);
		}

		// caseText labels the key that switches to the other case: the lowercase label while
		// uppercase is shown, and the uppercase label otherwise.
		String caseText = "小写";
		if (this.mKeyBoardCase == KeyBoardCase.UpperCase) {
			for (int index = 0; index < mEnKeys.length; index++) {
				mEnKeys[index] = mEnKeys[index].toUpperCase();
			}
		} else {
			for (int index = 0; index < mEnKeys.length; index++) {
				mEnKeys[index] = mEnKeys[index].toLowerCase();
			}
			caseText = "大写";
		}

		// The 26 letters split 9 + 9 + 8. The first two rows take indices 0–8 and 9–17, and the
		// third row takes 18–25 after the case key at position 0.
		Row firstRow = new Row();
		// 第一行
		firstRow.Keys = new String[9];
		for (int index = 0; index < 9; index++) {
			firstRow.Keys[index] = mEnKeys[index];
		}
		mKeyboardLayout.addView(generateRow(firstRow));
		// 第二行
		Row secondRow = new Row();
		secondRow.Keys = new String[9];
		for (int index = 0; index < 9; index++) {
			secondRow.Keys[index] = mEnKeys[index + 9];
		}
		mKeyboardLayout.addView(generateRow(secondRow));

		// 第三行
		Row thirdRow = new Row();
		thirdRow.Keys = new String[9];
		for (int index = 0; index < 8; index++) {
			thirdRow.Keys[index + 1] = mEnKeys[index + 18];
		}
		thirdRow.Keys[0] = caseText;
		mKeyboardLayout.addView(generateRow(thirdRow));

		// 功能行
		addUtilBtn();
	}

	private void addUtilBtn() {
		Row lastRow = new Row();
		lastRow.Keys = new String[] { "切换", "删除", "隐藏", "确定" };
		mKeyboardLayout.addView(generateRow(lastRow));
	}

	private void generateNumKeyBoard() {
		this.removeAllViews();

		mKeyboardLayout = this;

		mKeyboardLayout.setOrientation(VERTICAL);
		if (this.isShuffle) {
			ShuffleArrayFisherYates(mNumKeys, mNumKeys.length);
		}

		// 第一行
		Row firstRow = new Row();
		// The 10 digits split 4 + 3 + 3, taking indices 0–3, 4–6 and 7–9.
		firstRow.Keys = new String[4];
		for (int index = 0; index < 4; index++) {
			firstRow.Keys[index] = mNumKeys[index];
		}
		mKeyboardLayout.addView(generateRow(firstRow));
		// 第二行
		Row secondRow = new Row();
		secondRow.Keys = new String[3];
		for (int index = 0; index < 3; index++) {
			secondRow.Keys[index] = mNumKeys[index + 4];
		}
		mKeyboardLayout.addView(generateRow(secondRow));

		// 第三行
		Row thirdRow = new Row();
		thirdRow.Keys = new String[3];
		for (int index = 0; index < 3; index++) {
			thirdRow.Keys[index] = mNumKeys[index + 7];
		}
		mKeyboardLayout.addView(generateRow(thirdRow));

		// 功能行
		Row lastRow = new Row();
		lastRow.Keys = new String[] { "切换", "删除", "隐藏", "确定" };
		mKeyboardLayout.addView(generateRow(lastRow));
	}

	private View generateRow(Row row) {
		LinearLayout rowLayout = new LinearLayout(mContext);
		rowLayout.setLayoutParams(params);

		String[] keys = row.Keys;
		for (int index = 0; index < keys.length; index++) {

			String key = keys[index];
			Button btn = new Button(mContext);
			btn.setLayoutParams(params);
			btn.setText(key);
			rowLayout.addView(btn);
			btn.setOnClickListener(mOnClickListener);
		}
		return rowLayout;
	}

	/**
	 * Fisher–Yates shuffle in place. For each position from len-1 down to 1, it picks j from 0 to
	 * that position and swaps the two entries. Example: len 10 gives nine swaps, the first with j
	 * in 0..9 and the last with j in 0..1.
	 */
	private void ShuffleArrayFisherYates(String[] arr, int len) {
		if (len == 0)
			return;
		String temp;
		int j;
		while (--len > 0) {
			// Math.random is below 1, so j ranges from 0 to len inclusive.
			j = (int) (Math.random() * (len + 1));
			temp = arr[len];
			arr[len] = arr[j];
			arr[j] = temp;
		}
	}

}
