/*
 * Reads scenic spot data from the travel_spot action: a city's list of spots, and one spot's
 * details with its hotspots and images. Both replies wrap their data in a root object. Unlike most
 * list methods in this package, both methods return null when the reply is empty or any step
 * fails.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.TravelSpot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 游猎景点信息数据获取接口实现
 *
 */
public class SpotAreaDataApi extends JsonDataApi{

	private static final String ACTION_NAME = "travel_spot";
	
	/**
	 * 通过城市Id，获取游猎景点列表
	 * @param cityId
	 * @return
	 */
	public List<TravelSpot> getTravelSpotList(Long cityId){
		// Stays null unless travelList holds at least one entry, so callers must handle null
		// rather than an empty list.
		List<TravelSpot> tList = null;
		JsonDataApi jsonDataApi = getInstance();
		jsonDataApi.addParam("city_id",""+cityId);
		
		
		try {
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME,"spot"));
			JSONObject jsonObject = jObject.getJSONObject("root");
			JSONArray jArray = jsonObject.getJSONArray("travelList");
			if(jArray!=null && jArray.size()>0){
				tList = new ArrayList<TravelSpot>();
				for(Object object:jArray){
					JSONObject joObject=(JSONObject) object;
					TravelSpot travelSpot = new TravelSpot(joObject);
					tList.add(travelSpot);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return tList;
	}
	
	/**
	 * 通过景点Id 获得景点详细信息
	 * @param travelSpotId
	 * @return
	 */
	public TravelSpot getTravelSpotInfo(String travelSpotId){
		TravelSpot travelSpot = null;
		JsonDataApi jsonDataApi = getInstance();
		jsonDataApi.addParam("spotId", travelSpotId);
		JSONObject tempObject;
		try {
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "viewSpot"));
			JSONObject rootObject = jObject.getJSONObject("root");
			if(rootObject!=null){
				Log.w("JSON", JSON.toJSONString(rootObject));
				JSONObject travelSpotObject = rootObject.getJSONObject("travelSpot");
				// The image array is read here but only turned into Img objects after the
				// TravelSpot exists, because each image needs the spot's id.
				JSONArray imgArray = travelSpotObject.getJSONArray("imgList");
				
				travelSpot = new TravelSpot(travelSpotObject);
				JSONArray hotspotArray = travelSpotObject.getJSONArray("hotspotSpotList");
				if(hotspotArray!=null){
					List<Hotspot> hotList = new ArrayList<Hotspot>();
					for(Object object:hotspotArray){
						tempObject = (JSONObject)object;
						// Hotspots nested in a spot are built with the extra argument 0.
						Hotspot hotspot = new Hotspot(tempObject,0);
						hotList.add(hotspot);
					}
					
					travelSpot.setHotspotList(hotList);
				}
				
				if(imgArray!=null){
					List<Img> imgList = new ArrayList<Img>();
					for(Object imgo:imgArray){
						tempObject = (JSONObject) imgo;
						Img img = new Img(tempObject);
						// Each image is tagged with the owning spot's id and object type 7.
						img.setObjId(travelSpot.getId());
						img.setObjType(7);
						imgList.add(img);
					}
					
					travelSpot.setImgList(imgList);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return travelSpot;
	}

}
