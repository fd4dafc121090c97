/*
 * Holds one group of favorites as a plain mutable object; unlike the other models, it is not
 * Parcelable. DBAsyncTask hands it to DBManager to insert, add, update or delete the group, and to
 * load or delete that group's favorites.
 */
package com.wellebex.light.componentshow.model;

public class GroupItem {
	
	private int mId;
	private String mName;
	private String mDesc;
	private String mGroupId;
	private long mUpdateTime;
	private String mOperate;
	
	/**
	 * -1 until an order is set; top flag and unique number start at 0.
	 */
	private int mOrderIdx = -1;
	private long mIsTop = 0;
	private long mUniqueNumber = 0;
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getDesc() {
		return mDesc;
	}
	public void setDesc(String desc) {
		this.mDesc = desc;
	}
	public String getGroupId() {
		return mGroupId;
	}
	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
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
	
	
	public int getOrderIdx() {
		return mOrderIdx;
	}
	public void setOrderIdx(int orderIdx) {
		this.mOrderIdx = orderIdx;
	}
	public long getIsTop() {
		return mIsTop;
	}
	public void setIsTop(long isTop) {
		this.mIsTop = isTop;
	}
	public long getUniqueNumber() {
		return mUniqueNumber;
	}
	public void setUniqueNumber(long uniqueNumber) {
		this.mUniqueNumber = uniqueNumber;
	}
	/**
	 * Two groups are equal when their names match, whatever their ids. A null name on this object
	 * throws NullPointerException, and hashCode has the same requirement.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && this.getClass() == obj.getClass()) {
			GroupItem  tmp = (GroupItem) obj;
			if(getName().equals(tmp.getName())) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return this.getName().hashCode();
	}
	
	
	
}
