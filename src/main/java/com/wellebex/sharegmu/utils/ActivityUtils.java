/*
 * Decides whether a context counts as finished: a null context or a finishing Activity does, and
 * any other context does not.
 */
package com.wellebex.sharegmu.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityUtils {

	public static boolean isActivityFinished(Context ctx)
	{
		boolean finished = true;
		if(ctx!=null)
		{
			if(ctx instanceof Activity)
			{	
				Activity act = (Activity) ctx;
				if(act!=null&&!act.isFinishing())
				{
					finished = false;
				}
			}else{
				finished = false;
			}
		}
		return finished;
	}
	
}
