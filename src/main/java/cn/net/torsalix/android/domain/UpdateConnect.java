/*
 * Plain sync record with one public field, so the DAO can read anotherCondition directly.
 * updateDate is a string, so any comparison of sync times is left to the caller, and the ids are
 * boxed and may be null.
 */
package cn.net.torsalix.android.domain;

/**
 * 接口同步时间的domain：记录某对象在某接口上最后一次同步的时间
 */
public class UpdateConnect {

	private Long id;
	private Long objId;// 对象ID，如城市ID、会员ID
	private String connectUrl;// 接口地址
	/**
	 * A new record has a null updateDate until the caller sets it.
	 */
	private String updateDate;// 最后同步时间

	/**
	 * Extra key of the record, such as the parent channel id. UpdateConnectDaoImpl reads this field
	 * directly, so it is public. It starts as "" rather than null: selectTable binds it as a query
	 * argument, which must not be null, and callers that have no extra key leave it unset.
	 */
	public String anotherCondition = "";

	public String getAnotherCondition() {
		return anotherCondition;
	}

	/**
	 * Setting null here undoes the empty default that the field's note relies on.
	 */
	public void setAnotherCondition(String anotherCondition) {
		this.anotherCondition = anotherCondition;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public String getConnectUrl() {
		return connectUrl;
	}

	public void setConnectUrl(String connectUrl) {
		this.connectUrl = connectUrl;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
}
