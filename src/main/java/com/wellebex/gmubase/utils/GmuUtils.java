/*
 * Static Android helpers, with no shared state, for the UI and for time strings. They load asset
 * images as Drawables, show centered toasts, convert dp to pixels, read screen and visible-window
 * sizes, and scale bitmaps to a fixed height. They also build a pressed/normal color selector,
 * measure text, size a ListView to fit all its rows, and compare or format "yyyy-MM-dd HH:mm:ss"
 * timestamps. getFontPXSize goes through dip2px. getCurrentTime writes the same pattern that
 * getTimeDiffence parses, so its output can be fed back as the old time.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every method is static and reads what it needs only from its arguments or from system services.
 */
public class GmuUtils {

	/**
	 * 获取Asset目录下的图片资源
	 * 
	 * @param act
	 * @param path
	 * @return
	 * 
	 */
	public static Drawable getDrawable(Activity act, String path) {
		Drawable image = null;
		Bitmap bitmap = null;

		// Returns null when path is empty, act is null, or opening or reading the asset throws
		// IOException. path is relative to the application's assets folder.
		if (!TextUtils.isEmpty(path) && act != null) {

			try {
				InputStream input = act.getApplication().getAssets().open(path); 
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
				
				image = new BitmapDrawable(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return image;
	}
	
	/**
	 * 显示土司
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);  
		// The positive y offset moves the centered toast 20 px below the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 20);  
		toast.show();
	}

	
	/**
	 *  根据手机的分辨率从 dp 的单位 转成为 px(像素) 把传递过来的dp值转成当前设备的像素值
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 3 dp
		// at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	
	/**
	 * 本方法把dip字体大小转为px单位
	 * @param ctx
	 * @param basicFontSize
	 * @return
	 */
	public static int getFontPXSize(Context ctx, int basicFontSize) {
		// The font size is converted as dp, not sp, so the user's font-scale setting does not
		// change the result.
		return dip2px(ctx, basicFontSize);
	}
	
	
	/**
	 * 本方法获取显示文字的基准大小
	 * @param ctx
	 * @return
	 */
	public static float getScreenShowTextSize(Context ctx) {
		float size = 16;                //16sp 为基本大小
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		// Up to 0.75 gives 10, up to 1 gives 12 and up to 1.5 gives 14. Anything above 1.5 keeps
		// the initial 16, so density 3.0 also yields 16.
		if (dm.density <= 0.75) {
			size = 10;
		} else if (dm.density> 0.75 &&dm.density<= 1) {
			size = 12;
		} else if (dm.density> 1 &&dm.density<= 1.5) {
			size = 14;
		} else if (dm.density> 1.5 &&dm.density<= 2) {
			size = 16;
		}   
		return size;
	}
	
	
	/**
	 * 获取实际显示区域的大小
	 * @param act
	 * @return
	 */
	public static Point getScreenSize(Activity act) {
		// 返回Window对象
		View decorView = act.getWindow().getDecorView();  
		Rect frame = new Rect();  
		// 得到当前应用可视区域
		decorView.getWindowVisibleDisplayFrame(frame);  
		// Width is the frame's right edge, while height subtracts frame.top, so the strip above
		// the visible frame (such as the status bar) is left out.
		int scrcenWidth = frame.right; 
		int scrcenHeight = frame.bottom - frame.top; 
		return new Point(scrcenWidth, scrcenHeight);
	}
	
	/**
	 * 获取屏幕的高度（act为空时返回800）   
	 * @param act 
	 * @return
	 */
	public static int getCurrScreenHeight(Activity act){
		// Falls back to 800 when act is null; otherwise returns the default display's height in
		// pixels from Display.getHeight.
		int h = 800;
		if(act == null){ 
			h = 800;
		}else{
			WindowManager wm = act.getWindowManager(); 
			Display display = wm.getDefaultDisplay(); 
			h = display.getHeight(); 
		}
		
		return  h;
	} 
	
	
	/**
	 * 获取屏幕的宽度（act为空时返回480）   
	 * @param act 
	 * @return
	 */
	public static int getCurrScreenWidth(Activity act){
		// Falls back to 480 when act is null; otherwise returns the default display's width in
		// pixels.
		int w = 480;
		if(act == null){ 
			w = 480;
		}else{
			WindowManager wm = act.getWindowManager(); 
			Display display = wm.getDefaultDisplay(); 
			w = display.getWidth();
		}
		
		return  w;
	} 

	/** 
	 * 根据固定高度按图片原比例确定图片大小
	 * @param act 
	 * @param bitmap 
	 * @param h 
	 * @param defaultDrawable 图片为空时返回的默认Drawable
	 * @param exceptionflag 为true时不缩放
	 * @return 
	 */  
	public static Drawable getDrawableByHeight(Activity act, Bitmap bitmap, int h, Drawable defaultDrawable, boolean exceptionflag){  
	    Drawable result = null;
	    // With exceptionflag set, the bitmap is wrapped unscaled and defaultDrawable is ignored,
	    // even when bitmap is null.
	    if(exceptionflag){
	    	return new BitmapDrawable(bitmap);
	    }
	    
	    if(bitmap != null) {	    
	    	int oh = bitmap.getHeight();
			int ow = bitmap.getWidth();
			
			// Width follows the original aspect ratio: a 200x100 bitmap with h = 50 gives ratio
			// 2.0 and a scaled width of 100. Any fraction is dropped by the int cast below.
			float ratio = (float)ow/oh;
		    float scaledWidth = ratio*h;        // 获取比例化后的宽度
		    
		    Bitmap cbitmap = Bitmap.createScaledBitmap(bitmap, (int)scaledWidth, h, true);
		    // This branch builds the drawable with act's Resources, so act must be non-null
		    // whenever bitmap is.
		    result = new BitmapDrawable(act.getResources(), cbitmap);
	    }else{
	    	result = defaultDrawable;
	    }

	    return result;  
	} 
	
	/** 
	 * 动态创建StateListDrawable对象，并为该对象添加按下/可用/默认三种情况时的Drawable对象。 
	 * @param iconNormal 
	 * @param iconPressed 
	 * @return 
	 */  
	public  static android.graphics.drawable.StateListDrawable createSelector( 
			int iconNormal, int iconPressed) {  
	    android.graphics.drawable.StateListDrawable bg = new android.graphics.drawable.StateListDrawable();  
	    android.graphics.drawable.Drawable pressed, normal;  
	    // Both arguments are used as color values for ColorDrawable, not as resource ids.
	    pressed = new android.graphics.drawable.ColorDrawable(iconPressed);  
	    normal = new android.graphics.drawable.ColorDrawable(iconNormal);  
	    // StateListDrawable uses the first state set that matches, so pressed+enabled must come
	    // before plain enabled. The empty set must come last, where it catches every other state,
	    // including disabled.
	    bg.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);// pressed  
	    bg.addState(new int[] {android.R.attr.state_enabled}, normal);// enabled  
	    bg.addState(new int[] {}, normal);// default  
	    return bg;  
	} 
	
	
	/**
	 * 求出某个字符串用特定Paint时的宽度
	 * @param text
	 * @param paint
	 * @return
	 */
	
	public static float getTextWidth(String text, Paint paint) { 
		float textWidth = 0;
		 // A null or empty text, or a null paint, yields 0 without measuring.
		 if(!TextUtils.isEmpty(text) && paint != null) { 
			 textWidth = paint.measureText(text); 
		 }
		 
		 return textWidth; 
	}
	
	
	/**
	 * 获取画笔的字体的高度
	 * @param paint
	 * @return
	 */

	public static int getTextHeight(Paint paint)
	 {
	      Rect rect = new Rect();
	      // Only the first character of "123" (range 0 to 1) is measured, so the height is the
	      // bounds of the digit 1 in this paint's size and typeface. rect.top lies above the
	      // baseline and is negative, hence the absolute difference.
	      paint.getTextBounds("123", 0, 1, rect);
	      return Math.abs(rect.bottom - rect.top);
	 } 
	
	/** 
	 * 方法描述：  动态设置ListView的高度
	 * 
	 * @param listView
	 */  
	public static void setListViewHeightBasedOnChildren(ListView listView) {  
	    // 获取ListView对应的Adapter  
	    ListAdapter listAdapter = listView.getAdapter();   
	    // Without an adapter, the list's layout params are left untouched.
	    if (listAdapter == null) {  
	        return;
	    }
		
	    int totalHeight = 0;  
	    for (int i = 0; i < listAdapter.getCount(); i++) { //listAdapter.getCount()返回数据项的数目
	    	// 计算子项的宽高
	        View listItem = listAdapter.getView(i, null, listView );  
	        // measure(0, 0) passes UNSPECIFIED specs for both sides, so each freshly created row
	        // reports its natural height regardless of the list width.
	        listItem.measure(0, 0);  // 计算子项View 的宽高
	        totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
	    }   
	  
	    ViewGroup.LayoutParams params = listView.getLayoutParams();    
	    // One divider is counted between each pair of rows: three 40 px rows with a 2 px divider
	    // give 120 + 2 * 2 = 124. The list must already have layout params.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    //listView.getDividerHeight()获取子项间分隔符占用的高度  
	    //params.height最后得到整个ListView完整显示需要的高度  
	    listView.setLayoutParams(params);
	}   

	
	
	/**
	 * 判断上次的时间和现在时间的差值（分钟）是否大于等于传过来的间隔时间
	 * @param oldTime
	 * @param divide
	 * @return
	 */
	public static boolean getTimeDiffence(String oldTime, int divide){
		
		boolean flag = true;
		// A missing old time counts as the interval having passed.
		if(TextUtils.isEmpty(oldTime)) return flag;
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		long nm = 1000 * 60;   
		
		long old = 0;
		
		Date oldTimeDate = null;
		long newTime = System.currentTimeMillis();
		
        try {
			oldTimeDate = df.parse(oldTime);
			// The current time is formatted and parsed back to drop its milliseconds, so both
			// sides are whole seconds. Integer division by 60000 then truncates, so an old time
			// 150 seconds ago gives 2 minutes.
			old = (df.parse(df.format(newTime)).getTime()-oldTimeDate.getTime())/nm;
		} catch (ParseException e) {
			// If parsing fails, old stays 0, so the method returns true only when divide is 0 or
			// negative.
			e.printStackTrace();
		}
		
		if(old >= divide) flag = true;
		else flag = false;
		
		return flag;
	}
	
	/**
	 * 获取当前的时间日期
	 * @return
	 */
	public static String getCurrentTime(){
		long newTime = System.currentTimeMillis();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		return df.format(newTime);
	}
	
	
	/**
	 * 方法描述：获取到实时逐笔交易的时间格式
	 * @param time
	 * @return
	 */
	public static String formatZhubiTime(String time){
	
		String zhubiTime = "00:00:00";
		if(time == null || time.length() == 0) return zhubiTime;             //时间为空用默认时间替换
		
		// The input is read as a number with seven digits after the hour, so the hour may have one
		// or two digits. "93015000" gives quotient 9, and the next two character pairs become
		// "9:30:15"; "143000000" gives "14:30:00". A non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		long quotient = Long.valueOf(time)/10000000;
		String hour = String.valueOf(quotient);
		
		int lenH = hour.length();
		hour = hour + ":";
		hour += time.substring(lenH, lenH+2);
		hour = hour + ":";
		hour += time.substring(lenH+2, lenH+4);
		
		return hour;
	}


}
