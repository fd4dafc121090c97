/*
 * Holds one discovery entry as mutable fields with getters and setters, and makes it Parcelable so
 * it can travel in a Parcel. writeToParcel and the Parcel constructor must write and read the
 * fields in the same order, because Parcel values carry no names. CREATOR connects the framework
 * to that constructor. Equality uses date, URL and title only, and hashCode uses the title alone.
 * As a result, entries that differ only in other fields collapse into one in sets and maps.
 * DBAsyncTask passes instances of this class to DBManager for inserts.
 */
package com.wellebex.light.componentshow.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class DiscoverItem implements Parcelable {
	
	private int 			mId;
	private long 		mDate;
	private String mUrl;
	private String 		mTitle;
	private String 		mDesc;
	private String mIcon;
	private String 		mType;
	private String       mAppStatus;
	private String 		mAppLevel;
	private String 		mAccessNum;
	private String 		mDiscoverId;
	private String mAuthor;
	/**
	 * Starts as an empty string rather than null. A null passed to setTopPic is stored as null and
	 * round-trips through a Parcel as null.
	 */
	private String mTopPicUrl = "";
	private int 			mCollectNum;
	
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
	public String getType() {
		return mType;
	}
	public void setType(String type) {
		this.mType = type;
	}
	public String getAppStatus() {
		return mAppStatus;
	}
	public void setAppStatus(String appStatus) {
		this.mAppStatus = appStatus;
	}
	public String getAppLevel() {
		return mAppLevel;
	}
	public void setAppLevel(String appLevel) {
		this.mAppLevel = appLevel;
	}
	public String getAccessNum() {
		return mAccessNum;
	}
	public void setAccessNum(String accessNum) {
		this.mAccessNum = accessNum;
	}
	public String getDiscoverId() {
		return mDiscoverId;
	}
	public void setDiscoverId(String discoverId) {
		this.mDiscoverId = discoverId;
	}
	public String getAuthor() {
		return mAuthor;
	}
	public void setAuthor(String author) {
		this.mAuthor = author;
	}
	public String getTopPic() {
		return this.mTopPicUrl;
	}
	public void setTopPic(String url) {
		this.mTopPicUrl = url;
	}
	public int getCollectNum() {
		return mCollectNum;
	}
	public void setCollectNum(int collectNum) {
		this.mCollectNum = collectNum;
	}
	
	public DiscoverItem() {
		
	}
	
	/**
	 * Matches only the exact same class. Date is compared numerically, and URL and title with
	 * Objects.equals, so two null URLs count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && this.getClass() == obj.getClass()) {
			DiscoverItem tmp = (DiscoverItem) obj;
			if (this.getDate() == tmp.getDate() && 
						Objects.equals(this.getUrl(), tmp.getUrl()) && Objects.equals(this.getTitle(), tmp.getTitle())) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Consistent with equals, since equal entries share a title. A null title throws
	 * NullPointerException here, so entries placed in hashed collections need a title.
	 */
	@Override
	public int hashCode() {
		return this.getTitle().hashCode();
	}

	/**
	 * Zero tells the framework the object holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the wire format. Any field added, removed or moved must be changed the same
	 * way in the Parcel constructor, or every later field is read from the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mId);
		out.writeLong(mDate);
		out.writeString(mUrl);
		out.writeString(mTitle);
		out.writeString(mDesc);
		out.writeString(mIcon);
		out.writeString(mType);
		out.writeString(mAppStatus);
		out.writeString(mAppLevel);
		out.writeString(mAccessNum);
		out.writeString(mDiscoverId);
		out.writeString(mAuthor);
		out.writeString(mTopPicUrl);
		out.writeInt(mCollectNum);
	}
	
	public static final Parcelable.Creator<DiscoverItem> CREATOR = new Creator<DiscoverItem>() {
		
		@Override
		public DiscoverItem[] newArray(int size) {
			return new DiscoverItem[size];
		}
		
		@Override
		public DiscoverItem createFromParcel(Parcel in) {
			return new DiscoverItem(in);
		}
	};

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them;
	 * CREATOR.createFromParcel is its caller here.
	 */
	protected DiscoverItem(Parcel in) {
		mId = in.readInt();
		mDate = in.readLong();
		mUrl =  in.readString();
		mTitle = in.readString();
		mDesc = in.readString();
		mIcon = in.readString();
		mType = in.readString();
		mAppStatus = in.readString();
		mAppLevel = in.readString();
		mAccessNum = in.readString();
		mDiscoverId = in.readString();
		mAuthor = in.readString();
		mTopPicUrl = in.readString();
		mCollectNum = in.readInt();
	}
}
