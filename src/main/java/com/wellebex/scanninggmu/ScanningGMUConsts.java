/*
 * Holds the intent extra keys and Handler message codes that the scanning activity uses to hand a
 * decoded result to its result page.
 */
package com.wellebex.scanninggmu;

/**
 * @brief 扫码组件内部使用常量
 */
public class ScanningGMUConsts {

	/**
	 * The scanning activity sets this extra to its own class name when it opens the result page.
	 */
	public static final String JSON_KEY_GOTO_PAGE = "goto_page";
	public static final String JSON_KEY_SCAN_BAR_CODE_RESULT = "scan_bar_code_result";
	public static final String JSON_KEY_SCAN_BAR_CODE_LABEL = "scan_bar_code_label";

		/**** 二维码反馈 ****/
	public final static int MSG_SHOW_QR_CODE_RESULT = 256;

	/**
	 * These follow MSG_SHOW_QR_CODE_RESULT, since 256 is 0x100, so all seven codes stay distinct.
	 */
	public final static int MSG_REQUEST_DATA_WHAT = 0x101;
	public final static int MSG_SUBJECT_IS_NULL_POP_WINDOW = 0x102;
	public final static int MSG_SUBJECT_SIZE_LESS_POP_WINDOW = 0x103;
	public final static int MSG_CONTENT_IS_NULL_POP_WINDOW = 0x104;
	public final static int MSG_CONTENT_SIZE_LESS_POP_WINDOW = 0x105;
	public final static int MSG_FEEDBACK_SUCCESS = 0x106;
	
}
