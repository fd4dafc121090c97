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
				int count = DBManager.getInstance().queryAllFavorites().size();
				object = count;
				break;
			}
			case 515: {
				List<FavoritesItem> items = DBManager.getInstance().queryDefaultFavorites();
				object = items.size();
				break;
			}
			case 516:{
				List<FavoritesItem> items = DBManager.getInstance().queryFavorites((String) null);
				object = items;
				break;
			}
			case 517:{
				List<FavoritesItem> items = DBManager.getInstance().queryDefaultFavorites();
				object = items;
				break;
			}
			case 518:{
				List<FavoritesItem> items = DBManager.getInstance().queryFavorites((GroupItem) params[0]);
				object = items;
				break;
			}
			case 519:{
				List<FavoritesItem> items = DBManager.getInstance().queryAllFavorites();
				object = items;
				break;
			}
			case 520:{
				boolean b = DBManager.getInstance().addFavorite((FavoritesItem)params[0]);
				object = b;
				break;
			}
			case 521: 
			case 548:{
				boolean b = DBManager.getInstance().addFavorite((ContentValues)params[0]);
				object = b;
				break;
			}
			case 549:{
				boolean b = DBManager.getInstance().updateFavorite((ContentValues)params[0]);
				object = b;
				break;
			}
			case 528:{
				boolean b = DBManager.getInstance().updateGroupDesc(String.valueOf(params[0]));
				object = b;
				break;
			}
			case 529:{
				boolean l = DBManager.getInstance().insertGroup((GroupItem)params[0]);
				object = l;
				break;
			}
			case 530:{
				boolean b = DBManager.getInstance().deleteGroupAsMark((GroupItem)params[0]) > 0;
				object = b;
				break;
			}
			case 531:{
				boolean b = DBManager.getInstance().deleteFavoriteAsMark((FavoritesItem)params[0]) > 0;
				object = b;
				break;
			}
			case 532:{
				boolean b = DBManager.getInstance().deleteFavByGroupId((GroupItem) params[0]) > 0;
				object = b;
				break;
			}
			case 533:{
				boolean b = false;
				if(params.length > 2) {
					b = DBManager.getInstance().isFavoriteExist(String.valueOf(params[2]), String.valueOf(params[1]), String.valueOf(params[0]));
				}else {
					b = DBManager.getInstance().isFavoriteExist(String.valueOf(params[1]), String.valueOf(params[0]));
				}
				object = b;
				break;
			}
			case 534:{
				boolean b = DBManager.getInstance().updateGroupDescAfterDelete(String.valueOf(params[0]));
				object = b;
				break;
			}
			case 535:{
				boolean b = DBManager.getInstance().updateGroup( (GroupItem) params[0] ) > 0 ;
				object = b;
				break;
			}
			case 536:{
				boolean newId = DBManager.getInstance().updateFavorite((FavoritesItem)params[0]);
				object = newId;
				break;
			}
			case 537:{
				boolean newId = DBManager.getInstance().addGroup((GroupItem)params[0]);
				object = newId;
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
				List<FavoritesItem> items = DBManager.getInstance().queryDefaultFavorites();
				object = items;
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
