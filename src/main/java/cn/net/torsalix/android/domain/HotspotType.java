/*
 * Hotspot category record; parentId links a type to its parent type, and orderId sets the display
 * order among them.
 */
package cn.net.torsalix.android.domain;

/**
 * 热点类型的domain
 */
public class HotspotType {

	private Long id;
	private String name;
	private Long parentId;// 上级类型ID
	private Long orderId;// 显示顺序
	/**
	 * Kept as one comma-separated string; splitting it is left to the caller.
	 */
	private String tags;// 标签，逗号分隔

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
