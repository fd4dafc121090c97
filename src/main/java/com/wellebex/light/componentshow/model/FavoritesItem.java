/*
 * Holds one saved favorite as mutable fields: its content, its group, ordering numbers, update
 * data and share data. It is Parcelable: writeToParcel and the Parcel constructor mirror each
 * other field by field, and CREATOR builds instances from a Parcel. DBAsyncTask passes instances
 * as params[0] to DBManager for adds, inserts, updates and deletes. After a successful insert it
 * reads getGroupId to refresh that group's description. Equals and hashCode use the same date, URL
 * and title rule as DiscoverItem.
 */
package com.wellebex.light.componentshow.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class FavoritesItem implements Parcelable {
	
	private int 			mId;
	private long 		mDate;
	private String mUrl;
	private String 		mTitle;
	private String 		mDesc;
	private String mIcon;
	private String 		mVersion;
	/**
	 * Group id kept as text; DBAsyncTask passes it to updateGroupDesc after a successful insert.
	 */
	private String 		mGroupId;
	
	/**
	 * Stored and parcelled next to mGroupId, but nothing in this class keeps the name and id
	 * consistent.
	 */
	private String 		mGroupName;
	
	private String      mFavoriteId;
	private long 				  mIsTop;
	private long				mIsAllTop;
	private long 		mUniqueNumber;
	private long		mAllUniqueNumber;
	
	//########更新字段类
	private long  mUpdateTime;
	private String mOperate;
	//########分享品数据记录
	private String mAuthor;
	private String mShareType;
	private long mShareTime;
	private String mShareUser;
	
	/**
	 * Both counters default to 0 and are the last two ints in the parcel layout.
	 */
	private int 			mCollectNum;
	private int 			mBrowseNum;
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public long getDate() {
		return mDate;
	}
	public void setDate(long date) {
		this.mDate = date;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getDesc() {
		return mDesc;
	}
	public void setDesc(String desc) {
		this.mDesc = desc;
	}
	public String getIcon() {
		return mIcon;
	}
	public void setIcon(String icon) {
		this.mIcon = icon;
	}
	public String getVersion() {
		return mVersion;
	}
	public void setVersion(String version) {
		this.mVersion = version;
	}
	public String getGroupId() {
		return mGroupId;
	}
	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
	}
	public String getGroupName() {
		return mGroupName;
	}
	public void setGroupName(String groupName) {
		this.mGroupName = groupName;
	}
	public String getFavoriteId() {
		return mFavoriteId;
	}
	public void setFavoriteId(String favoriteId) {
		this.mFavoriteId = favoriteId;
	}
	public long getIsTop() {
		return mIsTop;
	}
	public void setIsTop(long isTop) {
		this.mIsTop = isTop;
	}
	public long getIsAllTop() {
		return mIsAllTop;
	}
	public void setIsAllTop(long isAllTop) {
		this.mIsAllTop = isAllTop;
	}
	public long getUniqueNumber() {
		return mUniqueNumber;
	}
	public void setUniqueNumber(long uniqueNumber) {
		this.mUniqueNumber = uniqueNumber;
	}
	public long getAllUniqueNumber() {
		return mAllUniqueNumber;
	}
	public void setAllUniqueNumber(long allUniqueNumber) {
		this.mAllUniqueNumber = allUniqueNumber;
	}
	public long getUpdateTime() {
		return mUpdateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.mUpdateTime = updateTime;
	}
	public String getOperate() {
		return mOperate;
	}
	public void setOperate(String operate) {
		this.mOperate = operate;
	}
	public String getAuthor() {
		return mAuthor;
	}
	public void setAuthor(String author) {
		this.mAuthor = author;
	}
	public String getShareType() {
		return mShareType;
	}
	public void setShareType(String shareType) {
		this.mShareType = shareType;
	}
	public long getShareTime() {
		return mShareTime;
	}
	public void setShareTime(long shareTime) {
		this.mShareTime = shareTime;
	}
	public String getShareUser() {
		return mShareUser;
	}
	public void setShareUser(String shareUser) {
		this.mShareUser = shareUser;
	}
	public int getCollectNum() {
		return mCollectNum;
	}
	public void setCollectNum(int collectNum) {
		this.mCollectNum = collectNum;
	}
	
	public int getBrowseNum() {
		return mBrowseNum;
	}
	public void setBrowseNum(int browseNum) {
		this.mBrowseNum = browseNum;
	}
	public FavoritesItem() {
		
	}
	
	/**
	 * Equal when the class matches exactly and date, URL and title agree. Objects.equals treats
	 * two nulls as equal, while the other fields, such as mFavoriteId or mGroupId, are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && this.getClass() == obj.getClass()) {
			FavoritesItem tmp = (FavoritesItem) obj;
			if (this.getDate() == tmp.getDate() && 
						Objects.equals(this.getUrl(), tmp.getUrl()) && Objects.equals(this.getTitle(), tmp.getTitle())) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Consistent with equals, because equal items share a title. A null title throws
	 * NullPointerException here, so items kept in hash-based collections must have a title.
	 */
	@Override
	public int hashCode() {
		return this.getTitle().hashCode();
	}

	/**
	 * Zero means the object holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads must use the matching type. mIsTop through mUpdateTime, plus mShareTime, are longs;
	 * mId and the two counters are ints; the rest are strings. Changing a type or moving a line
	 * here without the same change in the Parcel constructor shifts every later field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mId);
		out.writeLong(mDate);
		out.writeString(mUrl);
		out.writeString(mTitle);
		out.writeString(mDesc);
		out.writeString(mIcon);
		out.writeString(mVersion);
		out.writeString(mGroupId);
		out.writeString(mGroupName);
		out.writeString(mFavoriteId);
		out.writeLong(mIsTop);
		out.writeLong(mIsAllTop);
		out.writeLong(mUniqueNumber);
		out.writeLong(mAllUniqueNumber);
		out.writeLong(mUpdateTime);
		out.writeString(mOperate);
		out.writeString(mAuthor);
		out.writeString(mShareType);
		out.writeLong(mShareTime);
		out.writeString(mShareUser);
		out.writeInt(mCollectNum);
		out.writeInt(mBrowseNum);
	}
	
	public static final Parcelable.Creator<FavoritesItem> CREATOR = new Creator<FavoritesItem>() {
		
		@Override
		public FavoritesItem[] newArray(int size) {
			return new FavoritesItem[size];
		}
		
		@Override
		public FavoritesItem createFromParcel(Parcel in) {
			return new FavoritesItem(in);
		}
	};

	/**
	 * Mirrors writeToParcel line for line; CREATOR.createFromParcel calls it.
	 */
	protected FavoritesItem(Parcel in) {
		mId = in.readInt();
		mDate = in.readLong();
		mUrl =  in.readString();
		mTitle = in.readString();
		mDesc = in.readString();
		mIcon = in.readString();
		mVersion = in.readString();
		mGroupId = in.readString();
		mGroupName = in.readString();
		mFavoriteId = in.readString();
		mIsTop = in.readLong();
		mIsAllTop=in.readLong();
		mUniqueNumber = in.readLong();
		mAllUniqueNumber = in.readLong();
		mUpdateTime = in.readLong();
		mOperate = in.readString();
		mAuthor = in.readString();
		mShareType = in.readString();
		mShareTime = in.readLong();
		mShareUser = in.readString();
		mCollectNum = in.readInt();
		mBrowseNum = in.readInt();
	}
}
