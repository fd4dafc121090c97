/*
 * Provides static helpers for app version lookup and comparison, screen and date formatting,
 * dp-to-pixel conversion, splash image loading from assets, cookie setup and logout cleanup for
 * the WebView, phone-number masking, and encrypted group link parameters. Most helpers fetch the
 * application context from PinkeApplication.getInstance() rather than taking one. Login state
 * lives in AppConfig keys such as is_login, auth_id, user_token and phone: setBrowseCookie reads
 * them into WebView cookies and clearDataWithLogout overwrites those cookies before deleting the
 * keys. genGroupParam and parseGroupParam form a pair, since one AES-encrypts and URL-encodes a
 * query string and the other URL-decodes and decrypts it back.
 */
package com.wellebex.light.componentshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.GroupItem;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * app常用工具类
 */

public class ToolUtil {
	private static final String TAG = ToolUtil.class.getSimpleName();

	/**
	 * Matches an 11-digit mobile number: a two-digit prefix from the listed ranges followed by
	 * exactly eight digits, anchored at both ends.
	 */
	private static final String PHONE_NUMBER_REGEX = "^((13[0-9])|(14[5,7,9])|(15[^4,\\D])|(17[0,1,3,5-8])|(18[0-9]))\\d{8}$";

	/**
	 * Returns the installed package's versionName, or the empty string if the package lookup
	 * throws.
	 */
	public static String getVersionName() {
		// 获取packagemanager的实例
		String version = "";
		try {
			Context ctx = PinkeApplication.getInstance();
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			LogUtils.e(TAG, "getVersionName: " + Log.getStackTraceString(e));
		}
		return version;
	}

	/**
	 * Pads a shorter array with "0" entries up to toLength so both version arrays can be compared
	 * index by index; an array already at least that long is returned as is and is never
	 * truncated.
	 */
	static String[] processArrayLength(String[] src, int toLength) {
		if (src.length < toLength) {
			String[] dst = new String[toLength];
			System.arraycopy(src, 0, dst, 0, src.length);
			for (int i = src.length; i < toLength; i++) {
				dst[i] = "0";
			}
			src = dst;
		}
		return src;
	}
	
	/**
	 * 比较两个版本号
	 * @param version1
	 * @param version2
	 * version1 > version2 返回 1
	 * version1 < version2 返回 -1
	 * version1 == version2 返回 0
	 * version1 为空  version2 有值返回 -1
	 * 均为空返回 0
	 * @return
	 */
	public static long compareVersion(String version1, String version2) {
		// Empty checks come first, so an empty side counts as lower than any non-empty version and
		// two empty versions count as equal.
		if (TextUtils.isEmpty(version1) && TextUtils.isEmpty(version2)) {
			return 0;
		} else if (TextUtils.isEmpty(version1)) {
			return -1;
		} else if (TextUtils.isEmpty(version2)) {
			return 1;
		} else {

			String temp1 = version1;
			String temp2 = version2;

			String[] version1Array = temp1.split("\\.");
			String[] version2Array = temp2.split("\\.");
			// Segments are compared numerically, not as text: "1.2" against "1.10" pads nothing,
			// then 2 < 10 gives -1, and "1.2" against "1.2.0" pads the first to "1.2.0" and gives
			// 0.
			int length = Math.max(version1Array.length, version2Array.length);

			version1Array = processArrayLength(version1Array, length);
			version2Array = processArrayLength(version2Array, length);

			for (int i = 0; i < length; i++) {
				int v1, v2;
				try {
					v1 = Integer.parseInt(version1Array[i]);
					v2 = Integer.parseInt(version2Array[i]);
				} catch (Exception e) {
					LogUtils.e(TAG, String.format("version parse error. %s  \t %s", version1, version2));
					// A non-numeric segment ends the comparison and reports the versions as equal.
					return 0;
				}

				if (v1 > v2) {
					return 1;
				}
				if (v1 < v2) {
					return -1;
				}
			}
			return 0;
		}
	}
	
	/**
	 * 
	 * @Title getScreenSize
	 * @Description 获取屏幕宽高
	 * @param activity
	 * @return Point 返回类型
	 */
	public static Point getScreenSize(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// Width is taken from the visible frame's right edge, and height is the visible frame's
		// height, so a top inset such as a status bar is excluded.
		return new Point(frame.right, frame.bottom - frame.top);
	}
	
	public static String getDateByCalendar(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so January arrives as 0 and must become 1 before
		// formatting.
		month++;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String str = String.valueOf(year);
		// Month and day are zero-padded to two digits, so month 0 and day 5 append "01" and "05"
		// after the year.
		if (month < 10)
			str = str + "0";
		str = str + month;
		if (day < 10)
			str = str + "0";
		str = str + day;
		return str;// yyyyMMdd
	}
	
	/**
	 * 提供（相对）精确的加法运算。
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两个参数的和
	 */
	public static double add(double v1, double v2) {
		// Going through Double.toString gives each BigDecimal the short decimal form of the
		// double, so add(0.1, 0.2) returns 0.3 rather than 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}
	
	public static int dip2px(Context context, float dpValue) {
		if (context == null) {
			context = PinkeApplication.getInstance();
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10.3 dp at
		// density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static Bitmap getPreSplashImageFromDirPlus(Activity activity, String photoName) {
		Bitmap img = null;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int nowWidth = dm.widthPixels;
			int nowHeigth = dm.heightPixels;
			InputStream input = null;
			PinkeApplication.getInstance().getAssets().list("www/splash");
			input = PinkeApplication.getInstance().getAssets().open(String.format("www/splash/%s", photoName));

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes only the bounds into options.outWidth and outHeight, and the
			// stream is then reopened because that pass has consumed it.
			options.inJustDecodeBounds = true;
			img = BitmapFactory.decodeStream(input, null, options);
			input.close();
			options.inJustDecodeBounds = false;
			input = PinkeApplication.getInstance().getAssets().open(String.format("www/splash/%s", photoName));
			// When the screen is wider than the image, the image is decoded at full size;
			// otherwise it is decoded with the reused options.
			if (nowWidth > options.outWidth) {
				img = BitmapFactory.decodeStream(input);
			} else {
				options.outWidth = nowWidth;
				options.outHeight = nowHeigth;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inDither = false;
				img = BitmapFactory.decodeStream(input, null, options);
			}
			input.close();
		} catch (Exception e) {
			// Any failure, including a missing asset, leaves img as whatever was last assigned, so
			// callers must handle a null result.
			LogUtils.e(TAG, "getPreSplashImageFromDirPlus: " + Log.getStackTraceString(e));
		}
		return img;
	}

	public static boolean isApkDebugable() {
		try {
			PinkeApplication ctx = PinkeApplication.getInstance();
			PackageInfo pkginfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pkginfo != null) {
				ApplicationInfo info = pkginfo.applicationInfo;
				// The debuggable bit of the application flags decides the result; a failed lookup
				// returns false.
				return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			}
		}
		catch (Exception e) { LogUtils.e(TAG, "isApkDebugable: " + Log.getStackTraceString(e)); }
		return false;
	}
	
	/**
	 * Pairs names[i] with values[i] into one JSON object; values must be at least as long as
	 * names, and any exception makes the method return null instead of a partial object.
	 */
	public static JSONObject setCookie(String[] names, String[] values) {
		JSONObject object = null;
		try {
			object = new JSONObject();
			for (int i = 0; i < names.length; i++) {
				object.put(names[i], values[i]);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "setCookie: " + Log.getStackTraceString(e));
			object = null;
		}
		return object;
	}

	public static void clearDataWithLogout(Context context, boolean isAll, Handler handler) {
		CookieSyncManager.createInstance(context);
		// isAll wipes every cookie; otherwise only the auth cookie is overwritten with an empty
		// value.
		if (isAll) {
			CookieManager.getInstance().removeAllCookie();
		}
		else {
			CookieManager.getInstance().setCookie(".webapp.example", "light.auth=");
		}
		// These cookies are written from personalPhoto and phone before those config keys are
		// deleted below, so moving the deletions above them would write the cookies from deleted
		// keys.
		CookieManager.getInstance().setCookie("passport.webapp.example", "personalPhoto=" + AppConfig.getConfig("personalPhoto"));
        CookieManager.getInstance().setCookie(".webapp.example", "light.user=" + AppConfig.getConfig("phone"));
		// With a handler the table clearing runs on DBAsyncTask under KEY_LOGOUT_CLEAR_TABLE;
		// without one it runs synchronously on the calling thread.
		if(handler != null){
			DBAsyncTask.getNewInstance(handler, Consts.KEY_LOGOUT_CLEAR_TABLE).execute();
		}else{
			DBManager.getInstance().clearTableData();
		}
		SharedPrefUtil.putString(PinkeApplication.getInstance().getApplicationContext(), "personal_photo_cache", "");
		SharedPrefUtil.putString(PinkeApplication.getInstance().getApplicationContext(), "user_id", "");
		AppConfig.deleteConfig("is_login");
		AppConfig.deleteConfig("auth_id");
		AppConfig.deleteConfig("user_token");
		AppConfig.deleteConfig("nickName");
		AppConfig.deleteConfig("phone");
		AppConfig.deleteConfig("personalPhoto");
		// Stores false under a key made from the current date in yyyy-MM-dd form.
		SharedPrefUtil.putBoolean(PinkeApplication.getInstance().getApplicationContext(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), false);
	}
	
	/**
	 * 手机号格式化 中间4个星号代替
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		Pattern pattern = Pattern.compile(PHONE_NUMBER_REGEX);
		Matcher matcher = pattern.matcher(phoneNumber);
		if (matcher.find()) {
			// The lookarounds replace only digits with at least three digits before them and four
			// after, so 13812345678 becomes 138****5678; input that does not match the pattern is
			// returned unchanged.
			return matcher.group().replaceAll("(?<=[\\d]{3})\\d(?=[\\d]{4})", "*");
		}
		return phoneNumber;
	}
	
	/**
	 * Builds a plain query string carrying the group, the user and a creation timestamp,
	 * AES-encrypts it, URL-encodes the ciphertext and prefixes "?"; on any failure the empty
	 * string is returned.
	 */
	public static String genGroupParam(GroupItem groupItem ){
        String param = "";
        try {
            String temp = "group_id=" + groupItem.getGroupId() + "&nickName=" +
                    URLEncoder.encode(AppConfig.getConfig("nickName"), "UTF-8") + "&groupName=" +
                    URLEncoder.encode(groupItem.getName(), "UTF-8") + "&user_id=" +
                    SharedPrefUtil.getString(PinkeApplication.getInstance().getApplicationContext(),"user_id","") + "&personalPhoto="
                    + AppConfig.getConfig("personalPhoto") + "&createtime=" + System.currentTimeMillis();
            try {
                param = "?" +  URLEncoder.encode( AESUtil.getInstance().encrypt(temp), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "genGroupParam(): " + Log.getStackTraceString(e));
        }
        return param;
    }
	
	/**
     * url中的参数解析
     * @param url
     * @return
     */
    public static String parseGroupParam(String url) {
        String finalUrl = url;
        // A URL that already carries a plain groupName parameter is returned unchanged; only
        // encrypted links are decoded.
        if(!url.contains("groupName=")
                && !url.contains("groupname=")){
            String param ;
            // The encrypted value runs from just after "?" to the first "=&", else to the first
            // "&", else to the end; with no "?" present, indexOf returns -1, so the value starts
            // at index 0.
            int end = url.indexOf("=&");
            if(end>-1){
                param = url.substring(url.indexOf("?")+1,end);
            }else {
                end = url.indexOf("&");
                if(end>-1){
                    param = url.substring(url.indexOf("?")+1,end);
                }else {
                    param = url.substring(url.indexOf("?")+1);
                }
            }
            try {
                param = URLDecoder.decode(param,"UTF-8");
                param = AESUtil.getInstance().decrypt(param);
                // The decrypted plaintext replaces the URL only when decryption returns a value;
                // otherwise, or on an exception, the original URL is returned.
                if(param!=null){
                    finalUrl = param;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return finalUrl;
    }
    
    /**
     * 为能使webview加载的页面能使用cookie，添加cookie
     */
    public static void setBrowseCookie(Context context) {
        try {
            CookieSyncManager.createInstance(context);
            // The device id cookie is set for both domains whether or not the user is logged in.
            CookieManager.getInstance().setCookie(".webapp.example", "device_uid=" + AppConfig.getDeviceUUID());
            CookieManager.getInstance().setCookie(".cloudsvc.example", "device_uid=" + AppConfig.getDeviceUUID());
            // Auth cookies are added only when is_login holds the exact string "true"; the four
            // login values are packed into one JSON object and sent as the light.auth cookie.
            if("true".equals(AppConfig.getConfig("is_login"))) {
                String authId = AppConfig.getConfig("auth_id");
                String userToken = AppConfig.getConfig("user_token");
                String phone = AppConfig.getConfig("phone");
                String deviceUID = AppConfig.getDeviceUUID();
                String[] keys = { "auth_id", "user_token", "phone", "device_uid" };
                String[] values = { authId, userToken, phone, deviceUID };
                JSONObject cookieJsonObject = ToolUtil.setCookie(keys, values);
                CookieManager.getInstance().setCookie(".webapp.example", "light.auth=" + cookieJsonObject.toString());
                CookieManager.getInstance().setCookie(".cloudsvc.example", "light.auth=" + cookieJsonObject.toString());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "setBrowseCookie: " + Log.getStackTraceString(e));
        }
    }
	
}
