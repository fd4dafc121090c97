package com.wellebex.sharegmu.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityUtils {

	public static boolean isActivityFinished(Context ctx)
	{
		boolean bool = true;
		if(ctx!=null)
		{
			if(ctx instanceof Activity)
			{	
				Activity act = (Activity) ctx;
				if(act!=null&&!act.isFinishing())
				{
					bool = false;
				}
			}else{
				bool = false;
			}
		}
		return bool;
	}
	
}
