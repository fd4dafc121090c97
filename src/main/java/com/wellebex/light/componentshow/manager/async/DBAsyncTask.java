/*
 * Runs one database request off the main thread and posts its outcome back through a Handler. The
 * request code is fixed when the task is created, by the constructor or getNewInstance.
 * doInBackground switches on that code, casts the execute arguments to what the matching DBManager
 * call needs, and returns the call's result. onPostExecute then wraps the result in a Message
 * whose what is that same code. Calls that return a row count are turned into a Boolean that is
 * true when at least one row changed. As an AsyncTask, each instance can be executed only once.
 */
package com.wellebex.light.componentshow.manager.async;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.model.DiscoverItem;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;

public class DBAsyncTask extends AsyncTask<Object, String, Object>{

	/**
	 * Request code matched against Consts values in doInBackground and copied into msg.what; it is
	 * set only in the constructor.
	 */
	private int mReqType;
	
	/**
	 * Receiver of the result; when null, onPostExecute sends nothing and the result is dropped.
	 */
	private Handler mHandler;
	
	public DBAsyncTask(Handler handler, int req) {
		super();
		mReqType = req;
		mHandler = handler;
	}
	
	/**
	 * Equivalent to the constructor; a fresh instance is needed for every execution.
	 */
	public static DBAsyncTask getNewInstance(Handler handler, int req) {
		return new DBAsyncTask(handler, req);
	}

	/**
	 * Every case reads its argument from params[0], except the existence check. A code that
	 * matches no case returns null. If params hold the wrong type, the cast fails here on the
	 * worker thread.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		Object object = null;
		switch (mReqType) {
			case Consts.DB_QUERY_ALL_GROUPS_LIST:
			case Consts.DB_QUERY_ALL_GROUPS_POPUP:{
				object = DBManager.getInstance().queryAllGroups(true);
				break;
			}
			// size() is autoboxed to an Integer, so the handler receives only the count, not the
			// list.
			case Consts.DB_QUERY_ALL_COLLECT_COUNT: {
				object = DBManager.getInstance().queryAllFavorites().size();
				break;
			}
			case Consts.DB_QUERY_DEFAULT_COLLECT_COUNT: {
				object = DBManager.getInstance().queryDefaultFavorites().size();
				break;
			}
			case Consts.DB_OPEN_ALL_COLLECT:{
				object = DBManager.getInstance().queryFavorites((String) null);
				break;
			}
			case Consts.DB_OPEN_DEFAULT_COLLECT:{
				object = DBManager.getInstance().queryDefaultFavorites();
				break;
			}
			case Consts.DB_OPEN_COLLECT_ITEM:{
				object = DBManager.getInstance().queryFavorites((GroupItem) params[0]);
				break;
			}
			case Consts.DB_QUERY_ALL_FAVORITES_LIST:{
				object = DBManager.getInstance().queryAllFavorites();
				break;
			}
			case Consts.DB_ADD_FAVORITE_ITEM:{
				object = DBManager.getInstance().addFavorite((FavoritesItem)params[0]);
				break;
			}
			// Both codes expect a ContentValues in params[0], not a model object.
			case Consts.DB_ADD_FAVORITE_CONTENT_VALUES: 
			case Consts.DB_ADD_FAVORITE_BY_DISCOVERY_ITEM:{
				object = DBManager.getInstance().addFavorite((ContentValues)params[0]);
				break;
			}
			case Consts.DB_UPDATE_FAVORITE_CONTENT_VALUES:{
				object = DBManager.getInstance().updateFavorite((ContentValues)params[0]);
				break;
			}
			case Consts.DB_UPDATE_GROUP_DESC:{
				object = DBManager.getInstance().updateGroupDesc(String.valueOf(params[0]));
				break;
			}
			case Consts.DB_INSERT_GROUP_ITEM:{
				object = DBManager.getInstance().insertGroup((GroupItem)params[0]);
				break;
			}
			// This case, the other two deletes and DB_UPDATE_GROUP_ITEM compare the returned count
			// with zero: 0 rows gives false, and 1 or more gives true.
			case Consts.DB_DELETE_GROUP_BY_ID:{
				object = DBManager.getInstance().deleteGroupAsMark((GroupItem)params[0]) > 0;
				break;
			}
			case Consts.DB_DELETE_FAVORITE_ITEM:{
				object = DBManager.getInstance().deleteFavoriteAsMark((FavoritesItem)params[0]) > 0;
				break;
			}
			case Consts.DB_DELETE_FAVORITE_BY_GROUP_ID:{
				object = DBManager.getInstance().deleteFavByGroupId((GroupItem) params[0]) > 0;
				break;
			}
			// Arguments are passed in reverse order. With three values DBManager receives
			// params[2], params[1], params[0]; with two it receives params[1], params[0].
			// String.valueOf turns a null argument into the text "null", and fewer than two
			// arguments throws ArrayIndexOutOfBoundsException.
			case Consts.DB_QUERY_FAVORITE_EXIST:{
				boolean isExist = false;
				if(params.length > 2) {
					isExist = DBManager.getInstance().isFavoriteExist(String.valueOf(params[2]), String.valueOf(params[1]), String.valueOf(params[0]));
				}else {
					isExist = DBManager.getInstance().isFavoriteExist(String.valueOf(params[1]), String.valueOf(params[0]));
				}
				object = isExist;
				break;
			}
			case Consts.DB_UPDATE_GROUP_DESC_AFTER_DELETE:{
				object = DBManager.getInstance().updateGroupDescAfterDelete(String.valueOf(params[0]));
				break;
			}
			case Consts.DB_UPDATE_GROUP_ITEM:{
				object = DBManager.getInstance().updateGroup( (GroupItem) params[0] ) > 0 ;
				break;
			}
			case Consts.DB_UPDATE_FAVORITE_ITEM:{
				object = DBManager.getInstance().updateFavorite((FavoritesItem)params[0]);
				break;
			}
			case Consts.DB_ADD_GROUP_ITEM:{
				object = DBManager.getInstance().addGroup((GroupItem)params[0]);
				break;
			}
			// The group description is refreshed only after a successful insert, using the item's
			// group id. The value returned is the insert flag, not the result of the refresh.
			case Consts.DB_INSERT_FAVORITE_ITEM : {
				//->入库
				boolean isDone = DBManager.getInstance().insertFavorite((FavoritesItem)params[0]);
				if(isDone) {
					//这里会修改分组desc
					DBManager.getInstance().updateGroupDesc(  ((FavoritesItem)params[0]).getGroupId() );
				}
				object = isDone;
				break;
			}
			case Consts.DB_QUERY_DEFAULT_FAVORITE_ITEM:{
				object = DBManager.getInstance().queryDefaultFavorites();
				break;
			}
			case Consts.KEY_LOGOUT_CLEAR_TABLE : {
				object = DBManager.getInstance().clearTableData() ;
				break;
			}
			case Consts.DB_QUERY_ALL_DAILY_DISCOVERY: {
				object =  DBManager.getInstance().queryAllDailyDiscoverys();
				break;
			}
			case Consts.DB_INSERT_DAILY_DISCOVERY_ITEM: {
				object =  DBManager.getInstance().insertDailyDiscovery((DiscoverItem)params[0]);
				break;
			}
			
			case Consts.DB_QUERY_PUBLIC_FAVORITE_ITEM: {
				object = DBManager.getInstance().queryAllPublicFavorite() ;
				break;
			}
			case Consts.DB_INSERT_PUBLIC_FAVORITE_ITEM: {
				object = DBManager.getInstance().insertPublicFavorite((FavoritesItem)params[0]) ;
				break;
			}
			case Consts.DB_QUERY_DISCOVERY_TOP: {
				object = DBManager.getInstance().queryDiscoverysTop() ;
				break;
			}
		}
		return object;
	}
	
	/**
	 * Runs on the main thread. A non-null result carries mReqType as what. For a null result, obj
	 * and what stay as obtainMessage left them, so the handler gets no request code.
	 */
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
