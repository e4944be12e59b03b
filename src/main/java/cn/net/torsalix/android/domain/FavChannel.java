/*
 * Links a member to a saved channel, built from a database Cursor row, from a member and channel
 * id pair, or empty. The defaults isSys 0 and isValid 1 hold only for the last two constructors,
 * because the cursor constructor overwrites both with column values.
 */
package cn.net.torsalix.android.domain;

import android.database.Cursor;

/**
 * 栏目收藏的domain
 */
public class FavChannel {

	private Long id;
	private String channelName;// 栏目的名称

	private Long channelId;// 栏目的ID
	private Long memberId;// 收藏栏目的人的ID
	private int isSys = 0;// 是否是系统收藏，默认为0
	private int isValid = 1;// 是否有效，0 为无效，1 为有效

	private Long favSerId;// 网络端创建的收藏的记录ID

	public FavChannel() {
	}

	/**
	 * The cursor must be positioned on a row that contains all seven columns. Numeric columns are
	 * read as primitives, so none of the Long fields are null here.
	 */
	public FavChannel(Cursor cursor) {
		this.id = cursor.getLong(cursor.getColumnIndex("ID"));
		this.channelName = cursor.getString(cursor
				.getColumnIndex("CHANNELNAME"));

		this.channelId = cursor.getLong(cursor.getColumnIndex("CHANNELID"));
		this.memberId = cursor.getLong(cursor.getColumnIndex("MEMBERID"));
		this.isSys = cursor.getInt(cursor.getColumnIndex("ISSYS"));
		this.isValid = cursor.getInt(cursor.getColumnIndex("ISVALID"));
		// The FAVID column fills favSerId.
		this.favSerId = cursor.getLong(cursor.getColumnIndex("FAVID"));

	}

	/**
	 * This constructor leaves id, channelName and favSerId null, with isSys 0 and isValid 1.
	 */
	public FavChannel(Long memberId, Long channelId) {
		this.memberId = memberId;
		this.channelId = channelId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public int getIsSys() {
		return isSys;
	}

	public void setIsSys(int isSys) {
		this.isSys = isSys;
	}

	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}

	public void setFavSerId(Long favSerId) {
		this.favSerId = favSerId;
	}

	public Long getFavSerId() {
		return favSerId;
	}
}
