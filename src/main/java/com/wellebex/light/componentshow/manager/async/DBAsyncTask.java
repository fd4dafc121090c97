package com.wellebex.light.componentshow.manager.async;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.model.DiscoverItem;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;

public class DBAsyncTask extends AsyncTask<Object, String, Object>{

	private int mReqType;
	
	private Handler mHandler;
	
	public DBAsyncTask(Handler handler, int req) {
		super();
		mReqType = req;
		mHandler = handler;
	}
	
	public static DBAsyncTask getNewInstance(Handler handler, int req) {
		return new DBAsyncTask(handler, req);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object object = null;
		switch (mReqType) {
			case 512:
			case 513:{
				object = DBManager.getInstance().queryAllGroups(true);
				break;
			}
			case 514: {
				object = DBManager.getInstance().queryAllFavorites().size();
				break;
			}
			case 515: {
				object = DBManager.getInstance().queryDefaultFavorites().size();
				break;
			}
			case 516:{
				object = DBManager.getInstance().queryFavorites((String) null);
				break;
			}
			case 517:{
				object = DBManager.getInstance().queryDefaultFavorites();
				break;
			}
			case 518:{
				object = DBManager.getInstance().queryFavorites((GroupItem) params[0]);
				break;
			}
			case 519:{
				object = DBManager.getInstance().queryAllFavorites();
				break;
			}
			case 520:{
				object = DBManager.getInstance().addFavorite((FavoritesItem)params[0]);
				break;
			}
			case 521: 
			case 548:{
				object = DBManager.getInstance().addFavorite((ContentValues)params[0]);
				break;
			}
			case 549:{
				object = DBManager.getInstance().updateFavorite((ContentValues)params[0]);
				break;
			}
			case 528:{
				object = DBManager.getInstance().updateGroupDesc(String.valueOf(params[0]));
				break;
			}
			case 529:{
				object = DBManager.getInstance().insertGroup((GroupItem)params[0]);
				break;
			}
			case 530:{
				object = DBManager.getInstance().deleteGroupAsMark((GroupItem)params[0]) > 0;
				break;
			}
			case 531:{
				object = DBManager.getInstance().deleteFavoriteAsMark((FavoritesItem)params[0]) > 0;
				break;
			}
			case 532:{
				object = DBManager.getInstance().deleteFavByGroupId((GroupItem) params[0]) > 0;
				break;
			}
			case 533:{
				boolean isExist = false;
				if(params.length > 2) {
					isExist = DBManager.getInstance().isFavoriteExist(String.valueOf(params[2]), String.valueOf(params[1]), String.valueOf(params[0]));
				}else {
					isExist = DBManager.getInstance().isFavoriteExist(String.valueOf(params[1]), String.valueOf(params[0]));
				}
				object = isExist;
				break;
			}
			case 534:{
				object = DBManager.getInstance().updateGroupDescAfterDelete(String.valueOf(params[0]));
				break;
			}
			case 535:{
				object = DBManager.getInstance().updateGroup( (GroupItem) params[0] ) > 0 ;
				break;
			}
			case 536:{
				object = DBManager.getInstance().updateFavorite((FavoritesItem)params[0]);
				break;
			}
			case 537:{
				object = DBManager.getInstance().addGroup((GroupItem)params[0]);
				break;
			}
			case 544 : {
				//->入库
				boolean isDone = DBManager.getInstance().insertFavorite((FavoritesItem)params[0]);
				if(isDone) {
					//这里会修改分组desc
					DBManager.getInstance().updateGroupDesc(  ((FavoritesItem)params[0]).getGroupId() );
				}
				object = isDone;
				break;
			}
			case 545:{
				object = DBManager.getInstance().queryDefaultFavorites();
				break;
			}
			case 768 : {
				object = DBManager.getInstance().clearTableData() ;
				break;
			}
			case 546: {
				object =  DBManager.getInstance().queryAllDailyDiscoverys();
				break;
			}
			case 547: {
				object =  DBManager.getInstance().insertDailyDiscovery((DiscoverItem)params[0]);
				break;
			}
			
			case 550: {
				object = DBManager.getInstance().queryAllPublicFavorite() ;
				break;
			}
			case 551: {
				object = DBManager.getInstance().insertPublicFavorite((FavoritesItem)params[0]) ;
				break;
			}
			case 552: {
				object = DBManager.getInstance().queryDiscoverysTop() ;
				break;
			}
		}
		return object;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			if (result != null) {
				msg.obj = result;
				msg.what = mReqType;
			}
			mHandler.sendMessage(msg);
		}
	}

}
