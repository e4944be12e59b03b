/*
 * Country record whose equals and hashCode use only id and name, so isNew is ignored, and two
 * entries that differ only in isNew collapse into one in a HashSet.
 */
package cn.net.torsalix.android.domain;

/**
 * 国家的domain。国家列表由城市列表归纳而来，用HashSet去重，故按id和名称判断相等。
 */
public class Country {

	private Long id;
	private String name;
	private int isNew;// 一周内有新发布的城市 1：是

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

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Country)) {
			return false;
		}
		Country other = (Country) o;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		// Null parts count as 0: id 2 with a null name hashes to 2*31 = 62, so the hash agrees
		// with equals on the same two fields.
		return (id == null ? 0 : id.hashCode()) * 31
				+ (name == null ? 0 : name.hashCode());
	}
}
