/*
 * Loads hotspots, meaning points of interest with their images, from the server and keeps a local
 * copy for each city in step. The list for a city is synced incrementally: the last update date is
 * stored through UpdateConnectDao, keyed by city id and the list URL, and sent with the next
 * request. Remote results are then merged with the hotspots already stored locally, and the merged
 * list is written back. The search methods only query the server and touch no local data. Failures
 * are caught, logged or ignored, and the data collected so far is returned.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.HotspotDao;
import cn.net.torsalix.android.dao.UpdateConnectDao;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.UpdateConnect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class HotspotDataApi extends JsonDataApi {

	public final static String ACTION_NAME = "hotspot";
	private final static String SEARCH_ACTION_NAME = "hotspot_search";

	public Hotspot getHotspotById(long hotspotId) {
		// This stays null when there is no hotspot object in the reply or the request fails. If a
		// failure comes after the hotspot is built, it is returned without its images.
		Hotspot hotspot = null;
		JsonDataApi jsonDataApi = getInstance();
		jsonDataApi.addParam("id", String.valueOf(hotspotId));
		Log.w("hotspotId", String.valueOf(hotspotId));
		try {
			JSONObject jo = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME,
					"view"));
			Log.w("jo", jo.toJSONString());
			JSONObject jObject = jo.getJSONObject("hotspot");
			if (jObject != null) {
				hotspot = new Hotspot(jObject);
				JSONArray jArray = jo.getJSONArray("imgs");
				List<Img> imgs = new ArrayList<Img>();
				if (jArray != null && jArray.size() > 0) {
					for (Object object : jArray) {
						JSONObject jObject2 = (JSONObject) object;
						Img img = new Img();
						img.setId(jObject2.getLong("id"));
						img.setBigImg(jObject2.getString("bigImg"));
						img.setMidImg(jObject2.getString("midImg"));
						img.setSmaImg(jObject2.getString("smaImg"));
						img.setDescribe(jObject2.getString("describe"));
						img.setTitle(jObject2.getString("title"));
						img.setImg_hotspotId(jObject2
								.getLong("img_hotspotId"));
						// Every image is tagged with this hotspot's id and with objType 3,
						// whatever its own img_hotspotId holds.
						img.setObjId(hotspot.getId());
						img.setObjType(3);
						imgs.add(img);
					}
					// setImgs is skipped when the imgs array is missing or empty, so the hotspot
					// keeps whatever images its JSON constructor set.
					hotspot.setImgs(imgs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (hotspot != null) {
			Log.w("getHotspotById", hotspot.getId() + hotspot.getName());
		}

		return hotspot;
	}

	public List<Hotspot> getHotspotListByCity(long cityId) {
		JsonDataApi jsonDataApi = getInstance();
		List<Hotspot> hotspotList = new ArrayList<Hotspot>();
		try {
			long startT = System.currentTimeMillis();
			jsonDataApi.addParam("hotspot.city.id", String.valueOf(cityId));
			// 获取最新时间并更新
			UpdateConnectDao updateConnectDao = DaoFactory
					.getUpdateConnectDao();
			UpdateConnect updateConnect = new UpdateConnect();
			updateConnect.setObjId(cityId);
			updateConnect.setConnectUrl(getUrl(ACTION_NAME, "getHotspotList"));
			UpdateConnect resultUpdate = updateConnectDao
					.selectTable(updateConnect);
			// When no sync record exists, no updateDate is sent, so the first load of a city asks
			// without a date.
			if (resultUpdate != null) {
				jsonDataApi.addParam("updateDate",
						resultUpdate.getUpdateDate());
			}
			JSONObject jObject = jsonDataApi
					.postForJsonResult(getUrl(ACTION_NAME, "getHotspotList"));

			AppMethod.Log(jObject.toJSONString());
			JSONArray hotspotArray = jObject.getJSONArray("hotspots");
			if (hotspotArray != null && hotspotArray.size() > 0) {
				for (int i = 0; i < hotspotArray.size(); i++) {
					JSONObject jsonObject2 = (JSONObject) hotspotArray.get(i);
					Hotspot hotspot = new Hotspot(jsonObject2);
					// Only entries whose id passes this check go into the list.
					if (hotspot.getId() != null && !hotspot.getId().equals("")
							&& !hotspot.getId().equals("null")) {
						hotspotList.add(hotspot);
					}
				}
				// 修改库
				HotspotDao hotspotDao = DaoFactory.getHotspotDao();
				List<Hotspot> hotspots = hotspotDao
						.getHotspotListByCity(cityId);
				// Local hotspots are appended only when no remote entry has the same id, so a
				// remote hotspot replaces the stored copy with that id. For example, remote [1,2]
				// and local [2,3] give [1,2,3], with entry 2 taken from the server.
				for (Hotspot hotspot : hotspots) {

					if (!isExitHotspot((List<Hotspot>) hotspotList,
							hotspot.getId())) {
						hotspotList.add(hotspot);
					}
				}
			} else {
				HotspotDao hotspotDao = DaoFactory.getHotspotDao();
				// An empty remote reply falls back to the stored list, and that list is written
				// back unchanged on the next line.
				hotspotList = hotspotDao.getHotspotListByCity(cityId);
			}
			DaoFactory.getHotspotDao().addHotspotsWithArgs(hotspotList);
			// The date the server returns becomes the updateDate sent next time. It is written
			// only after the hotspots are saved, so a failure earlier keeps the old date.
			String update = jObject.getString("updateDate");
			Log.w("Update", update + "--");
			if (resultUpdate != null) {
				resultUpdate.setConnectUrl(getUrl(ACTION_NAME,
						"getHotspotList"));
				resultUpdate.setObjId(cityId);
				resultUpdate.setUpdateDate(update);
				Log.w("resultUpdate", resultUpdate.toString());
				// If a record exists it is updated, otherwise a new one is inserted. Both carry
				// the same URL and city id, so each city keeps one record.
				updateConnectDao.updateTable(resultUpdate);
				Log.w("msg", "14");

			} else {
				updateConnect.setUpdateDate(update);
				Log.w("updateDate", updateConnect.getConnectUrl() + ","
						+ updateConnect.getUpdateDate() + ","
						+ updateConnect.getObjId());
				updateConnectDao.insertTable(updateConnect);

				Log.w("msg", "15");
			}
			long endT = System.currentTimeMillis();
			Log.w("getHotspotlist", (endT - startT) + "ms");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// On an exception the list holds whatever was gathered before it, possibly nothing.
		return hotspotList;
	}


	/**
	 * 模糊查詢到遠端
	 * 
	 * @param hotspotTypeId
	 * @param cityId
	 * @param keyWord
	 * @param sortType
	 * @return
	 */
	public List<Hotspot> fuzzQueryHotspotList(Long hotspotTypeId, Long cityId,
			String keyWord, Long sortType) {
		List<Hotspot> hList = new ArrayList<Hotspot>();
		JsonDataApi jsonDataApi = getInstance();
		// A type id of 0 means no type filter, and a sortType of 0 means the server's default
		// order; cityId and keyWords are always sent.
		if (hotspotTypeId != 0)
			jsonDataApi.addParam("hotspotTypeId", hotspotTypeId + "");
		jsonDataApi.addParam("cityId", cityId + "");
		jsonDataApi.addParam("keyWords", keyWord);

		if (sortType != 0) {
			jsonDataApi.addParam("sortType", sortType + "");
		}
		try {
			JSONObject jsonObject = jsonDataApi
					.postForJsonResult(getUrl(SEARCH_ACTION_NAME,
							"searchHotspots"));
			JSONArray jsArray = jsonObject.getJSONArray("list");
			if (jsArray != null && jsArray.size() > 0) {
				for (int i = 0; i < jsArray.size(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsArray.get(i);
					Hotspot hotspot = new Hotspot(jsonObject2);
					hList.add(hotspot);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hList;
	}

	/**
	 * 查詢線經過位置熱點
	 * 
	 * @param geoPoint
	 * @return
	 */
	public List<Hotspot> pointNearHotspots(GeoPoint geoPoint) {

		List<Hotspot> hList = new ArrayList<Hotspot>();
		try {
			JsonDataApi jsonDataApi = getInstance();
			// The point is kept in microdegrees and sent in degrees. For example, 31234560 becomes
			// 31.23456.
			jsonDataApi.addParam("lat",
					String.valueOf(geoPoint.getLatitudeE6() / 1E6));
			jsonDataApi.addParam("lon",
					String.valueOf(geoPoint.getLongitudeE6() / 1E6));

			JSONObject jobje = jsonDataApi.postForJsonResult(getUrl(
					SEARCH_ACTION_NAME, "searchHotspotsByLatn"));
			JSONArray jArray = jobje.getJSONArray("list");
			if (jArray != null && jArray.size() > 0) {
				for (Object object : jArray) {
					JSONObject jObject = (JSONObject) object;
					Hotspot hotspot = new Hotspot(jObject);
					hList.add(hotspot);
				}
				Log.w("熱點的size", hList.size() + "=====");
			}

		} catch (Exception e) {
		}
		// Exceptions here are caught without logging, and any hotspots parsed before one are still
		// returned.
		return hList;
	}

	/**
	 * This is a linear scan that stops at the first id equal to the given one; an empty list gives
	 * false.
	 */
	public Boolean isExitHotspot(List<Hotspot> hotspots, Long id) {
		Boolean result = false;
		for (Hotspot hotspot : hotspots) {
			if (hotspot.getId().equals(id)) {
				result = true;
				break;
			}
		}
		return result;
	}

}
