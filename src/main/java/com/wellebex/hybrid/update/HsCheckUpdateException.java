/*
 * Carries a numeric error code and a text description for failures during check and update, plus a
 * static table that maps each known code to its message. Callers fill code and des through the
 * setters, and getExceptionInfo looks up the text for a code.
 */
package com.wellebex.hybrid.update;

import java.util.Arrays;

/*
 * 提供Hybrid
 * 下载升级过程中所产生的exception集合
 */
public class HsCheckUpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int code_1001 = 0x1001;
	public static final int code_1002 = 0x1002;
	public static final int code_2001 = 0x2001;
	public static final int code_2002 = 0x2002;
	public static final int code_3001 = 0x3001;
	public static final int code_3002 = 0x3002;
	public static final int code_4001 = 0x4001;
	public static final int code_4002 = 0x4002;
	public static final int code_4003 = 0x4003;
	public static final int code_4004 = 0x4004;

	public static final String des_1001 = "check参数检查出错!";
	public static final String des_1002 = "update参数检查出错!";
	public static final String des_2001 = "文件检查不通过，已终止!";
	public static final String des_2002 = "检查全部文件，有文件不通过!";
	public static final String des_3001 = "检查阶段发生网络错误!";
	public static final String des_3002 = "更新阶段发生网络错误!";
	public static final String des_4001 = "Manifest文件大小不匹配!";
	public static final String des_4002 = "更新包文件大小不匹配!";
	public static final String des_4003 = "解压文件错误!";
	public static final String des_4004 = "拷贝Assets文件失败!";

	/**
	 * Kept in ascending order and aligned index by index with descs, because getExceptionInfo
	 * depends on both.
	 */
	private static int[] codes = new int[] { code_1001, code_1002, code_2001,
			code_2002, code_3001, code_3002, code_4001, code_4002, code_4003,
			code_4004 };

	private static String[] descs = new String[] { des_1001, des_1002,
			des_2001, des_2002, des_3001, des_3002, des_4001, des_4002,
			des_4003, des_4004 };

	public HsCheckUpdateException() {
	};

	public int code;

	public String des;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public static String getExceptionInfo(int code_) {
		String exception = "";
		// The sort leaves codes unchanged, since the constants already ascend from 0x1001 to
		// 0x4004. descs is never reordered, so only this order keeps index i matching. Example:
		// 0x3002 is found at index 5 and yields des_3002, while an unknown code gives a negative
		// index and an empty string.
		Arrays.sort(codes);
		int index = Arrays.binarySearch(codes, code_);
		if (index > -1 && index < descs.length) {
			exception = descs[index];
		}
		return exception;
	}

}
