/*
 * Wraps the server's signin endpoints. Each method adds its form parameters to the JsonDataApi
 * that getInstance returns, posts to the URL that getUrl builds from this action and a method
 * name, and unpacks the JSON reply into domain objects or a message string. Methods that need the
 * current member read it from AppConfig's stored MEMBER_ID value; getActivityHotspotList is the
 * exception and takes it as an argument. Every failure, from the network to parsing, is caught and
 * printed. Callers then get an empty list, null or an empty string rather than an exception.
 */
package cn.net.torsalix.android.webapi;

import android.location.Location;
import android.util.Log;

import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.LeziyouActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SigninDataApi extends JsonDataApi {
	
	private static final String ACTION_NAME = "signin";
	
	/**
	 * 获得一个城市中的游猎旅行
	 * @param cityId
	 * @return
	 */
	public List<LeziyouActivity> getLeziyouActivityList(long cityId){
		List<LeziyouActivity> l = new ArrayList<LeziyouActivity>();
		JsonDataApi jsonDataApi = getInstance();
		// The long id is sent as its decimal text, so 42 goes out as "42".
		jsonDataApi.addParam("cityId", new StringBuilder(cityId+"").toString());
		JSONObject jObject;
		try {
			jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "allActivity"));
			JSONArray jArray = jObject.getJSONArray("activityList");
			
			Log.d("jsonResult", jObject.toJSONString());
			// A reply with a missing or empty activityList skips the loop and falls through to
			// return the same empty list.
			if(jArray!=null && jArray.size()>0){
				for(Object object:jArray){
					JSONObject jObj = (JSONObject) object;
					LeziyouActivity leziyouActivity = new LeziyouActivity(jObj);
					l.add(leziyouActivity);
				}
				
				return l;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return l;
	}
	
	/**
	 * 通过游猎旅行Activity ID 获得地点列表
	 * @param activityId
	 * @return
	 */
	public List<Hotspot> getActivityHotspotList(String memberId,String activityId){
		JsonDataApi jsonDataApi = getInstance();
		jsonDataApi.addParam("activityId", activityId);
		jsonDataApi.addParam("memberId", memberId);
		
		List<Hotspot> hList = new ArrayList<Hotspot>();
		
		try {
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "viewHotspot"));
			Log.w("jobj", jObject.toJSONString());
			JSONArray jArray = jObject.getJSONArray("hotspotList");
			
			// There is no null check here, so a reply without hotspotList ends in the catch and
			// the empty list is returned.
			for(Object object:jArray){
				JSONObject jObject2 = (JSONObject) object;
				Hotspot hotspot = new Hotspot(jObject2);
				hList.add(hotspot);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hList;
	}
	
	/**
	 * 签到
	 * @param hotspotId 
	 * @return msg
	 */
	public String signByCode(String hotspotId){
		// Stays null if any step fails, so a null return means no message came back from the
		// server.
		String result = null;
		JsonDataApi utilApi;
		try {
			String memberId = AppConfig.getInstance().getStoreValue("MEMBER_ID");
			utilApi = getInstance();
			utilApi.addParam("memberId", memberId);
			utilApi.addParam("hotspotId", hotspotId);
			JSONObject jObject = utilApi.postForJsonResult(getUrl(ACTION_NAME, "signByCode"));
			Log.w("json", jObject.toJSONString());
			result = jObject.getString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public String signByGps(Location location){
		String mString = null;
		JsonDataApi utilApi;
		try {
			String memberId = AppConfig.getInstance().getStoreValue("MEMBER_ID");
			utilApi = getInstance();
			utilApi.addParam("memberId", memberId);
			// Latitude and longitude are sent as Java's default double text.
			utilApi.addParam("latitude", new StringBuilder(location.getLatitude()+"").toString());
			utilApi.addParam("longitude", new StringBuilder(location.getLongitude()+"").toString());
			JSONObject jObject = utilApi.postForJsonResult(getUrl(ACTION_NAME, "signByGPS"));
			mString = jObject.getString("msg");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mString;
	}
	
	/**
	 * 获得未签到的地点
	 * @param cityId
	 * @return
	 */
	public List<Hotspot> getUnSignHotspotList(String cityId){
		JsonDataApi jsonDataApi = getInstance();
		jsonDataApi.addParam("cityId", cityId);
		String memberId = AppConfig.getInstance().getStoreValue("MEMBER_ID");
		jsonDataApi.addParam("memberId", memberId);
		
		List<Hotspot> hList = new ArrayList<Hotspot>();
		
		try {
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "unSignedHotspots"));
			Log.w("jobj", jObject.toJSONString());
			JSONArray jArray = jObject.getJSONArray("unSingHots");
			
			for(Object object:jArray){
				JSONObject jObject2 = (JSONObject) object;
				// Unlike getActivityHotspotList, each Hotspot here is built with the extra
				// argument 1.
				Hotspot hotspot = new Hotspot(jObject2,1);
				hList.add(hotspot);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hList;
	}
	
	public String getPrizeNumber(long activityId){
		JsonDataApi jsonDataApi = getInstance();
		jsonDataApi.addParam("activityId", new StringBuilder(activityId+"").toString());
		String memberId = AppConfig.getInstance().getStoreValue("MEMBER_ID");
		jsonDataApi.addParam("memberId", memberId);
		
		// On failure this returns an empty string rather than null, unlike signByCode and
		// signByGps.
		String result="";
		try {
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "prizeNumber"));
			result = jObject.getString("prizeCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
}
