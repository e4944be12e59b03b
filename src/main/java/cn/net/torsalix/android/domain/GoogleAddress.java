/*
 * Parses a geocoding JSON response that has "results", "address_components", "types", "long_name"
 * and "formatted_address" into a country, province, city and county name plus the full address.
 * Only the second entry of "results" is used. Each component's first type string is mapped by
 * queryAddressType to one of four levels, and the matching setter is called. When several
 * components map to the same level, the last one wins.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 地址解析结果的包装类
 */
public class GoogleAddress {

	/** 国家 **/
	private static final int countryType = 1;

	/** 省级 **/
	private static final int provinceType = 2;

	/**
	 * 市级
	 **/
	private static final int cityType = 3;

	/**
	 * 区级
	 **/
	private static final int countyType = 4;

	private String cityName;
	private String provinceName;
	private String countryName;
	private String countyName;

	private String fullAddress;

	public GoogleAddress() {
	}

	/**
	 * 构造器
	 * 
	 * @param jObject
	 *            通过json解析得到的对象模型
	 * @throws Exception
	 */
	public GoogleAddress(JSONObject jObject) throws Exception {
		JSONArray jaArray = jObject.getJSONArray("results");
		// The result at index 1 is used, so a response with only one result leaves every field
		// null.
		if (jaArray != null && jaArray.size() > 1) {
			JSONObject temp = (JSONObject) jaArray.get(1);
			JSONArray detail = temp.getJSONArray("address_components");
			this.setFullAddress(temp.getString("formatted_address"));
			int i = 0;
			for (Object obj : detail) {
				JSONObject temp2 = (JSONObject) obj;
				// Only the first entry of "types" decides the level. For example,
				// ["locality","political"] maps to cityType, so that component's long_name becomes
				// cityName.
				String addressTypeString = (String) temp2.getJSONArray("types")
						.get(0);
				// Each type string is also printed to standard output.
				System.out.println(addressTypeString);
				switch (queryAddressType(addressTypeString)) {
				case countryType:
					this.setCountryName(temp2.getString("long_name"));
					break;
				case provinceType:
					this.setProvinceName(temp2.getString("long_name"));
					break;
				case cityType:
					this.setCityName(temp2.getString("long_name"));
					break;
				case countyType:
					this.setCountyName(temp2.getString("long_name"));
					break;
				default:
					break;
				}
				i++;
			}
		}

	}

	/**
	 * 将解析的json的地址标识转换成int
	 * 
	 * @param addString
	 * @return 转换得到的int类型的地址类型
	 */
	private int queryAddressType(String addString) {
		// Unrecognised types return 0. Since 0 matches no case, the default branch ignores those
		// components.
		int j = 0;
		if (addString.equals("sublocality")) {
			j = countyType;
		} else if (addString.equals("locality")) {
			j = cityType;
		} else if (addString.equals("administrative_area_level_1")) {
			j = provinceType;
		} else if (addString.equals("country")) {
			j = countryType;
		}
		return j;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	@Override
	public String toString() {
		// Every part is prefixed by "-", and unset parts print as "null". For example, with only
		// cityName "X" set, the result is "-null-null-X-null-null".
		String toString = "-" + countryName + "-" + this.getProvinceName()
				+ "-" + this.getCityName() + "-" + this.getCountyName() + "-"
				+ this.getFullAddress();
		return toString;
	}

}
