/*
 * Base activity for GMU pages that answers IGMUPage hide requests by making its window invisible
 * and close requests with the inherited close().
 */
package com.wellebex.gmubase.widget;

import android.os.Bundle;

import com.wellebex.gmubase.manager.IGMUPage;

/**
 * 
 * 描述：GMU模块传活动的基类
 *
 */
public abstract class GMUBaseActivity extends PageBaseActivity implements IGMUPage{

	@Override
	public void onCreate(Bundle saveStateBundle) {
		super.onCreate(saveStateBundle);
	}

	@Override
	public void hideGmu() {
		setVisible(false);
	}

	@Override
	public void closeGmu() {
		close();
	}

}
