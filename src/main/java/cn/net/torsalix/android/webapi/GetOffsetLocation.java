/*
 * Asks the server to convert a device location through the geo fromEarthToMars endpoint and
 * returns the converted longitude and latitude as a new Location.
 */
package cn.net.torsalix.android.webapi;

import android.location.Location;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class GetOffsetLocation extends JsonDataApi {
	private final static String ACTION_NAME = "geo";

	/**
	 * 将地球坐标换成火星坐标
	 * 
	 * @param location
	 * @return offectLocation
	 */
	public Location getLocationOffset(Location location) {
		Log.w("offectLocation", String.valueOf(location.getLongitude())
				+ location.getLatitude());
		// The result is built up front, so when the call fails the caller still gets a Location,
		// with the default coordinates 0.0 and 0.0, instead of null.
		Location offectLocation = new Location("");
		JsonDataApi jsonDataApi = this.getInstance();
		jsonDataApi.addParam("latitude",
				String.valueOf(location.getLatitude()));
		jsonDataApi.addParam("longitude",
				String.valueOf(location.getLongitude()));
		try {
			JSONObject jobjes = jsonDataApi
					.postForJsonResult(getUrl(ACTION_NAME, "fromEarthToMars"));
			JSONObject geoLatLng = jobjes.getJSONObject("geoLatLng");
			// The server gives the coordinates as strings, so they are parsed into doubles; a
			// string that is not a number throws and lands in the catch.
			offectLocation.setLongitude(Double.parseDouble(geoLatLng
					.getString("longitude")));
			offectLocation.setLatitude(Double.parseDouble(geoLatLng
					.getString("latitude")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.w("offectLocation", String.valueOf(offectLocation.getLongitude())
				+ offectLocation.getLatitude());
		return offectLocation;
	}
}
