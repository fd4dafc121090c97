/*
 * Shows short centered toasts, and single-button alert dialogs that cannot be cancelled. A static
 * reference lets at most one tracked dialog be on screen at a time.
 */
package com.wellebex.sharegmu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

public class MessageUtils {
	
	private static AlertDialog mAlertDialog;

	public static void showToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// Centered on screen and shifted 20 pixels down.
		toast.setGravity(Gravity.CENTER, 0, 20);
		toast.show();
	}
	
	public static void showDialog(Context context,String msg,DialogInterface.OnClickListener clickListener,String title,String btnText)
	{
		// A new dialog opens only when none is tracked, or the tracked one's window is no longer
		// attached, and the context is not finished; otherwise the call does nothing.
		if((mAlertDialog==null||mAlertDialog.getWindow().getDecorView().getParent()==null)&&!ActivityUtils.isActivityFinished(context))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);  
	        	builder.setIcon(android.R.drawable.ic_dialog_alert);
        
	        	builder.setTitle(title).setMessage(msg);

	        	DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{	
					// The reference is cleared before the caller's listener runs, so that listener
					// can open another dialog.
					mAlertDialog = null;
					arg0.dismiss();
					if(clickListener!=null)
					{
						clickListener.onClick(arg0, arg1);
					}
				}
          
        			};

	        	builder.setNegativeButton(btnText, mOnClickListener);
        
			// The back key and outside touches cannot close it, so the button is the only way out.
			builder.setCancelable(false);
        
			mAlertDialog = builder.show();
        
			mAlertDialog.setCanceledOnTouchOutside(false);
		}
	}
}
