/*
 * Fetches reference lists of countries and of China's provinces from the server and maps each
 * returned JSON entry onto a domain object. Both methods post to their own endpoint, read one
 * named array and copy the fields across. Neither throws: on failure each returns the entries
 * gathered so far, often an empty list.
 */
package cn.net.torsalix.android.webapi;

import cn.net.torsalix.android.domain.Country;
import cn.net.torsalix.android.domain.Province;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DistrictDataApi extends JsonDataApi {
	private static final String COUNTRY_ACTION_NAME = "country";
	private static final String PROVICE_ACTION_NAME = "province";
	
	/**
	 * 取得國別
	 * @return
	 */
	public List<Country> getAllCountrys(){
		// The list is created before the try, so the caller gets an empty list, never null, when
		// the request or the parsing fails.
		List<Country> countrys = new ArrayList<Country>();
		JsonDataApi jsonDataApi = getInstance();
		try {
			String url = this.getUrl(COUNTRY_ACTION_NAME,"queryCountryApi");
			
			JSONObject jobjes = jsonDataApi.postForJsonResult(url);
			// The server wraps the entries in a countrys array; each element gives an id, read as
			// a Long, and a name.
			JSONArray jArray = jobjes.getJSONArray("countrys");
			if(jArray != null && jArray.size() > 0 ){
				for(int i = 0; i < jArray.size(); i++){
					JSONObject jObject = (JSONObject)jArray.get(i);
					Country country = new Country();
					country.setId(jObject.getLong("id"));
					country.setName(jObject.getString("name"));
					countrys.add(country);
				}
			}
		} catch (Exception e) {
			// If an element fails to convert halfway through, the countries added before it are
			// still returned.
			e.printStackTrace();
		}
		return countrys;
	}
	
	/**
	 * 取得中國的省份
	 * @return
	 */
	public List<Province> getProvinceOfChina(){
		List<Province> provinces = new ArrayList<Province>();
		JsonDataApi jsonDataApi = getInstance();
		try {
			String url = this.getUrl(PROVICE_ACTION_NAME,"queryProvinceOfChina");
			JSONObject jobjes = jsonDataApi.postForJsonResult(url);
			// Each element of the provinces array carries id, name and countryId; countryId is
			// read as a String, not a Long.
			JSONArray jArray = jobjes.getJSONArray("provinces");
			if(jArray != null && jArray.size() > 0 ){
				for(Object object : jArray){
					Province province = new Province();
					JSONObject jObject = (JSONObject)object;
					province.setId(jObject.getLong("id"));
					province.setName(jObject.getString("name"));
					province.setCountryId(jObject.getString("countryId"));
					provinces.add(province);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinces;
	}
	
}
