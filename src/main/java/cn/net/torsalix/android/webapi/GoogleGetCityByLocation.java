/*
 * Builds Google Maps geocoding URLs for the two lookups, coordinates to address and city name to
 * coordinates, and reads the replies through JsonDataApi.
 */
package cn.net.torsalix.android.webapi;

import android.location.Location;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class GoogleGetCityByLocation extends JsonDataApi{
	private final static String GOOGLEAPIURL = "http://maps.google.com/maps/api/geocode/json";
	private final static String LANGUAGE = "zh-CN";
	public final static String googleaddress = "http://maps.google.com/maps/geo?output=json&key=YOUR_API_KEY&q=";
	
	/**
	 * Returns the raw geocoding reply, or null if the request fails; no fields are read here.
	 */
	public static JSONObject getCityByLocation(Location location){
		JSONObject	jobjes = null;
		String url = null;
		JsonDataApi jsonDataApi = getInstance();
		StringBuffer sb = new StringBuffer();		
		// For latitude 31.2 and longitude 121.5 this gives 31.2,121.5, which the next line turns
		// into ?latlng=31.2,121.5&language=zh-CN&sensor=true.
		sb.append(location.getLatitude()).append(",").append(location.getLongitude());
		url = new StringBuilder(GOOGLEAPIURL).append("?latlng=")
				.append(sb.toString()).append("&language=").append(LANGUAGE).append("&sensor=true").toString();
		try {		
			jobjes = jsonDataApi.postForJsonResult(url);			
		}catch(Exception e){
			e.printStackTrace();
		}
		return jobjes;
	}

	public static Location getLocationByCityName(String city){
	StringBuffer sb = new StringBuffer();
		// The city name is appended as it is, right after the q= parameter of the query prefix.
		sb.append(googleaddress).append(city);
		Log.w("Url", sb.toString());
		JsonDataApi jsonDataApi = getInstance();
		Location location=null;
		try {
		JSONObject jobjes = jsonDataApi.postForJsonResult(sb.toString());
		JSONArray jArray = jobjes.getJSONArray("Placemark");
		JSONObject jsonObject=jArray.getJSONObject(0);
		// Only the first Placemark is used, and its coordinates array holds longitude at index 0
		// and latitude at index 1.
		JSONArray jArray1=jsonObject.getJSONObject("Point").getJSONArray("coordinates");
		Double lat=jArray1.getDouble(1);
		Double lon=jArray1.getDouble(0);
		Log.w("lat-lon", lat+"---"+lon);
		location=new Location("");
		location.setLatitude(lat);
		location.setLongitude(lon);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	// null means the request failed or the reply lacked Placemark, Point or coordinates.
	return location;
}
	
	public static void main(String[] args) {
		System.out.print("5555");
	}
}
