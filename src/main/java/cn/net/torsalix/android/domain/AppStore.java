/*
 * Key-value record for a locally saved setting; id stays null until set, and the two-argument
 * constructor fills only key and value.
 */
package cn.net.torsalix.android.domain;

/**
 * 本地保存的键值配置
 */
public class AppStore {

	private Long id;
	private String key;
	private String value;

	public AppStore() {
	}

	public AppStore(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
