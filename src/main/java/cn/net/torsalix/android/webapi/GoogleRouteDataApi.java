/*
 * Asks the Google Directions service for a walking route between two places and decodes the
 * route's overview polyline into a list of map points.
 */
package cn.net.torsalix.android.webapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class GoogleRouteDataApi extends WebDataApi {

	public List<GeoPoint> getListGeoPoint(String fromLoc, String toLoc) {
		// It stays null, not empty, when the request fails or the reply has no route.
		List<GeoPoint> gList = null;
		StringBuffer sb = new StringBuffer();
		sb.append("http://maps.google.com/maps/api/directions/json?origin=");
		sb.append(fromLoc);
		sb.append("&destination=").append(toLoc);
		sb.append("&sensor=false&mode=walking");
		try {
			String json = getRequest(sb.toString());
			JSONObject jo = JSON.parseObject(json);
			// Only the first route's overview polyline is used.
			String points = jo.getJSONArray("routes").getJSONObject(0)
					.getJSONObject("overview_polyline").getString("points");
			gList = decodePoly(points);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gList;
	}

	/**
	 * 解码Google折线编码的坐标点
	 * @param encoded
	 * @return
	 */
	private List<GeoPoint> decodePoly(String encoded) {
		// The string holds pairs of varint-coded deltas, first latitude and then longitude, each
		// in units of 1e-5 degrees. Each character minus 63 gives 5 data bits plus a continue bit,
		// 0x20. For example, 'A' is 65, which gives 2: no continue bit, and since the low bit is 0
		// the delta is 2>>1 = 1. '@' gives 1, which is odd, so the delta is ~0 = -1.
		List<GeoPoint> poly = new ArrayList<GeoPoint>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			// The deltas add up, so each point depends on all the characters before it.
			lat += dlat;
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			lng += dlng;
			// This turns 1e-5 degree units into microdegrees. For example, a lat of 3123456 is
			// 31.23456 degrees, which becomes 31234560.
			GeoPoint p = new GeoPoint((int) (lat / 100000.0 * 1E6),
					(int) (lng / 100000.0 * 1E6));
			poly.add(p);
		}
		return poly;
	}
}
