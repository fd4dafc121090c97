/*
 * Holds process-wide static settings for the scanning module: skin CSS paths, screen size and
 * scaling ratios, density-based unit conversion, location and assorted client strings. All are
 * plain mutable statics with no synchronization, so callers set fields such as SCREEN_W, isPad and
 * density before calling initRADIO_X_Y or the converters. The skin index num is shared by
 * getNextCss and setCssNum.
 */
package com.wellebex.scanninggmu;

import android.content.SharedPreferences;

/**
 * @desc : 扫描GMU的相关配置
 */
public class ActivityStore {

	public static boolean sharekOpen = false;

	public static SharedPreferences preference;// 主要用来存放usekey
	public static final String valueStore = "userKey.plist";// 用来存放userKey.plist
	public static final String localFileStore = "cache.plist";// 用来存放cache.plist
	public static final String funcList = "funcList.hsml";// 用来存放funcList.hsml到共享
	public static final String manifestObject = "android.manifest";
	public static String csspath;
	public static int num = 0;
	public static boolean mac = true;
	public static boolean launchZxing = false;

	public static String[] storeCsspathList;
	public static boolean md5open;
	public static int guideFlag = 0;// 是否是第一次打开应该 0 是第一次，1不是第一次；
	public static String huecolor;
	
	public static float SCREEN_W = 320;	//原始屏幕宽
	public static float SCREEN_H = 480;	//原始屏幕高
	public static float REAL_SCREEN_W = 0;  //实际屏幕宽
	public static float REAL_SCREEN_H = 0;  //实际屏幕高
	public static boolean isPad = false;	//是否是pad
	
	public static float RADIO_X = 1;			//屏幕宽度缩放比率
	public static float RADIO_Y = 1;			//屏幕高度缩放比率
	
	//纬度
	public static double latitude = 0;
	//经度
	public static double longitude = 0;
	
	public static float androidStandardWidth = 320; //android标准屏幕宽度
	public static float androidStandardHeight = 480; //Android标准屏幕高度
	
	public static float apadStandardWidth = 1280;	//apad标准屏幕宽度
	public static float apadStandardHeight = 800;	//pad标准屏幕高度
	
	public static boolean standard = true;//是否标准屏
	
	public static boolean debugon = false;
	
	public static long killThreadMillTime = 0;//当前线程时间
	public static float density = 1;

	public static boolean feedback = false;
	public static boolean keyboardrandom=false;//判断是否开启随机键盘
	public static String framescheme="none";
	
	public static String netType = "unknow";//联网类型
	public static String loginPwdrsa=null;//登录密码rsa
	public static String tradePwdrsa=null;//交易密码rsa
	public static String manipath=null;
	public static String sysclient=null;//系统信息
	public static String sysversion=null;//系统版本
	public static String serversion=null;//适配版本
	public static String sysscreenw=null;//宽 dp
	public static String sysscreenh=null;//高 dp
	public static String varcity=null; // 城市信息
	public static String encrypt=null; //请求数据加密方式
	public static String pushpath=null;
	//新手引导配置信息
	public static String guideURL = null;
	public static String initpath = null;
	public static String voiceurl = null; // 语音地址
	public static String keyboardSwitch = null;// 键盘开关
	public static boolean needgesture=false;//手势密码
	/**
	 * 获得下一皮肤css
	 * @return
	 */
	public static String getNextCss(){
		// With no list, the literal text "null" is returned and num is left unchanged.
		if(storeCsspathList==null||storeCsspathList.length==0){
			return "null";
		}
		// Advances cyclically: with three paths and num 2, num becomes 3 and then 0, so the first
		// path is returned.
		num=num+1;
		num=num%storeCsspathList.length;
		return storeCsspathList[num];
	}

	public static void initRADIO_X_Y() {
		if(isPad){
			// On a pad, width and height scale separately against 1280x800; on a phone both ratios
			// use the width ratio against 320, so SCREEN_W 480 gives 1.5 for both.
			RADIO_X = SCREEN_W/apadStandardWidth;
			RADIO_Y = SCREEN_H/apadStandardHeight;
		}else{
			RADIO_X = SCREEN_W/androidStandardWidth;
			RADIO_Y = RADIO_X;
		}

		// standard is only cleared here and never set back to true, so a later call that yields
		// ratio 1 leaves it false.
		if(RADIO_X!=1.0||RADIO_Y!=1.0){
			standard = false;
		}
	 }
	public static int convertPixels2dp(float pxValue){
		// Multiplies by density and truncates, with no rounding; with density 2, 10 becomes 20.
		return (int) (density * pxValue);
	}
	
	public static int dip2px(float dipValue){
		float scale = density;
		// Adding 0.5 before truncating rounds to nearest for positive input: 7 dp at density 1.5
		// gives 10.5 + 0.5 = 11.0, so 11.
		return (int)(dipValue*scale +0.5f);
	}	

	public static int px2dip(float pxValue){
		float scale = density;
		// Same rounding in the other direction: 25 px at density 2 gives 12.5 + 0.5 = 13.0, so 13.
		return (int) (pxValue / scale + 0.5f);
	}	

	/*
	 * PAD
	 */
	public static int px2dippad(float px)
	{
		float scale = density;
		// Truncates without rounding, so 25 px at density 2 gives 12.
		return (int) (px / scale);
	}
	
	/**
	 * 判断当前num 是哪个皮肤
	 */
	public static void setCssNum(){
		if(storeCsspathList==null||storeCsspathList.length==0){
			num=0;
			return;
		}
		// Leaves num at the index of the first entry equal to csspath, or 0 if none matches.
		for(int i=0;i<storeCsspathList.length;i++){
			if(csspath.equals(storeCsspathList[i])){
				num=i;
				break;
			}else
				num=0;
		}
	}

}
