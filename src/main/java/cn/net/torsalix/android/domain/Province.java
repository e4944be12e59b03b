/*
 * Province record with the same equality rule as Country: equals and hashCode use only id and
 * name, so isNew and countryId do not affect duplicates in a HashSet.
 */
package cn.net.torsalix.android.domain;

/**
 * 省份的domain。省份列表由城市列表归纳而来，用HashSet去重，故按id和名称判断相等。
 */
public class Province {

	private Long id;
	private String name;
	/**
	 * Text, while Country.getId returns a Long; convert one side before comparing them.
	 */
	private String countryId;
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

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Province)) {
			return false;
		}
		Province other = (Province) o;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		// A province with id 5 and a null name hashes to 5*31 = 155.
		return (id == null ? 0 : id.hashCode()) * 31
				+ (name == null ? 0 : name.hashCode());
	}
}
