/*
 * Loads city data from the city action: city lists filtered by country, province or name, a single
 * city with its images, and a city's search tags. List results from the jsonList endpoint go
 * through setCityDataFromJson, which copies fields one by one and turns a city into null when any
 * read throws. getCityInfo instead builds its City from the JSON object through the City
 * constructor. The isExit helpers are plain linear membership checks on id lists.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DateFormatter;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.domain.NoteType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 城市接口类
 */
public class CityDataApi extends JsonDataApi {
	public static final String ACTION_NAME = "city";
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yy-MM-dd hh:mm:ss");
	/**
	 * Posts to jsonList and maps each "cities" entry. A zero countryId or provinceId adds no
	 * filter for that level. Exceptions from the post reach the caller, no cities gives null, and
	 * the elapsed milliseconds are logged.
	 */
	public static List<City> getAllCitys(Long countryId, Long provinceId) throws Exception {
		List<City> result = null;
		long pTimeS = System.currentTimeMillis();

		CityDataApi api = new CityDataApi();
		if (countryId.intValue() != 0)
			api.addParam("city.country.id", countryId+"");
		if (provinceId.intValue() != 0)
			api.addParam("city.province.id", provinceId+"");

		JSONArray cityArray = null;

		cityArray = api.postForJsonResult(getUrl(ACTION_NAME, "jsonList")).getJSONArray("cities");

		if (cityArray != null && cityArray.size() > 0) {
			result = new ArrayList<City>();
			for (int i = 0; i < cityArray.size(); i++) {
				City city = new City();
				JSONObject jsonObject2 = (JSONObject) cityArray.get(i);
				city = setCityDataFromJson(jsonObject2);
				if (city.getName() != null)
					Log.w("cityname", city.getName() + "\t属於：" + city.getProvinceName());
				result.add(city);
			}
		}
		Log.d("getJsonDataTime", String.valueOf(System.currentTimeMillis()
				- pTimeS));
		return result;
	}
	
	/**
	 * Scans noteTypes in order and stops at the first entry whose id equals noteyId; noteyId is
	 * the receiver of equals, so it must not be null, while an entry with a null id just fails to
	 * match.
	 */
	public static Boolean isExitNoteType(List<NoteType> noteTypes,
			Long noteyId) {
		Boolean b = false;
		for (NoteType noteType : noteTypes) {
			if (noteyId.equals(noteType.getId())) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * Same scan for notes, but equals is called on each note's id, so every note in the list needs
	 * a non-null id while noteId may be null.
	 */
	public static Boolean isExitNote(List<Note> notes,
			Long noteId) {
		Boolean b = false;
		for (Note note : notes) {
			if (note.getId().equals(noteId)) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * 判断日志中的图片是否存在
	 * @param imgs
	 * @param imgId
	 * @return
	 */
	public static Boolean isExitImg(List<Img> imgs,
			Long imgId) {
		// As with notes, each image in the list needs a non-null id, and the scan stops at the
		// first match.
		Boolean b = false;
		for (Img img : imgs) {
			if (img.getId().equals(imgId)) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Unlike getAllCitys, this swallows every exception and starts from an empty list, so a failed
	 * or empty search returns an empty list, never null.
	 */
	public static List<City> getCitys(String cityName){
		List<City> result = new ArrayList<City>();
		try {
			
			CityDataApi api = new CityDataApi();
			api.addParam("city.name", cityName);

			JSONArray cityArray = null;
			
				cityArray = api.postForJsonResult(getUrl(ACTION_NAME, "jsonList")).getJSONArray("cities");
			

			if (cityArray != null && cityArray.size() > 0) {
				result = new ArrayList<City>();
				for (int i = 0; i < cityArray.size(); i++) {
					City city = new City();
					JSONObject jsonObject2 = (JSONObject) cityArray.get(i);
					city = setCityDataFromJson(jsonObject2);
					
					result.add(city);
				}
			}
		} catch (Exception e) {
			
		}
		

		
		return result;
	}

	/**
	 * Absent text fields are skipped, so the City keeps its own values for them.
	 */
	private static City setCityDataFromJson(JSONObject jsonObject) {
		City city=null;
		try {
			Log.w("调试","方法：setCityDataFromJson（） ,数据"+jsonObject.toString());
			
			city = new City();

			city.setId(jsonObject.getLong("id"));

			if (jsonObject.getString("name") != null) {
				city.setName(jsonObject.getString("name"));
			}
			if (jsonObject.getString("pinyin") != null) {
				city.setPinyin(jsonObject.getString("pinyin"));
			}
			if (jsonObject.getString("code") != null) {
				city.setCode(jsonObject.getString("code"));
			}
			
			if (jsonObject.getString("description") != null) {
				city.setDescription(jsonObject.getString("description"));
			}
			if (jsonObject.getString("intro") != null) {
				city.setIntro(jsonObject.getString("intro"));
			}
			// getIntValue gives 0 when "isRecome" is absent.
			city.setIsRecommend(jsonObject.getIntValue("isRecome"));
			if (jsonObject.getString("thumbImg") != null) {
				city.setThumbImg(jsonObject.getString("thumbImg"));
			}
			if (jsonObject.getString("weatherCity") != null) {
				city.setWeatherCity(jsonObject.getString("weatherCity"));
			}
			if (jsonObject.getString("longitude") != null) {
				city.setLongitude(jsonObject.getString("longitude"));
			}
			if (jsonObject.getString("latitude") != null) {
				city.setLatitude(jsonObject.getString("latitude"));
			}
			
			Date date;
			// The literal text "null" counts as a missing date, and the 'T' between date and time
			// becomes a space so the value fits the yyyy-MM-dd HH:mm:ss pattern.
			if (jsonObject.getString("publishDate") != null&&!jsonObject.getString("publishDate").equals("null")) {
				date = DateFormatter.getDate(jsonObject.getString(
						"publishDate").replace("T", " "), "yyyy-MM-dd HH:mm:ss");
				city.setPublishDate(date);
			}
			
			
			// Province and country may come nested or as flat fields; the flat provinceId,
			// provinceName, countryId and countryName are applied afterwards, so when both forms
			// are present the flat values win.
			if (jsonObject.getJSONObject("province") != null) {
				JSONObject provinceObject = jsonObject
						.getJSONObject("province");
				if (provinceObject.getLong("id") != null) {
					city.setProvinceId(provinceObject.getLong("id"));
				}
				if (provinceObject.getString("name") != null) {
					city.setProvinceName(provinceObject.getString("name"));
				}
			}
			if (jsonObject.getJSONObject("country") != null) {
				JSONObject countryObject = jsonObject
						.getJSONObject("country");
				if (countryObject.getLong("id") != null) {
					city.setCountryId(countryObject.getLong("id"));
				}
				if (countryObject.getString("name") != null) {
					city.setCountryName(countryObject.getString("name"));
				}
			}
			if (jsonObject.getLong("provinceId") != null) {
				city.setProvinceId(jsonObject.getLong("provinceId"));
			}
			if (jsonObject.getString("provinceName") != null) {
				city.setProvinceName(jsonObject.getString("provinceName"));
			}
			if (jsonObject.getLong("countryId") != null) {
				city.setCountryId(jsonObject.getLong("countryId"));
			}
			if (jsonObject.getString("countryName") != null) {
				city.setCountryName(jsonObject.getString("countryName"));
			}
		} catch (Exception e) {
			Log.w("调试","设置城市数据出现错误 ,数据"+jsonObject.toString());
			e.printStackTrace();
			// Any exception discards the partly filled City, so callers receive null for this
			// entry.
			city=null;

		}
		return city;
	}
	
	/**
	 * 根据城市搜索相关的标签
	 * 
	 * @param cityId
	 * @return
	 */
	public String[] getSearchTags(Long cityId){
		String []ss=null;
		JsonDataApi jsonDataApi =getInstance();
		jsonDataApi.addParam("city.id",cityId.toString());
		try {
			String tags= jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "jsonCity")).getJSONObject("city").getString("tags");
			// Splits only when a comma is present: "a,b" gives ["a","b"], while a single tag "a",
			// an absent tags field or a failed request all return null.
			if(tags!=null&&tags.contains(",")){
				ss=tags.split(",");	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ss;
		
		
	}
	
	/**
	 * 通过id获得城市信息
	 * @param cityId
	 * @return
	 */
	public  City getCityInfo(String cityId){
		//参数
		JsonDataApi jsonDataApi =getInstance();
		jsonDataApi.addParam("city.id", cityId);
		City city=null;
		try {
			JSONObject jObject=jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "jsonCity"));
			AppMethod.Log(JSON.toJSONString(jObject));
			JSONObject  cityJson=jObject.getJSONObject("city");
			JSONArray imgArray=jObject.getJSONArray("imgs");
			// An "imgs" array, even an empty one, sets the city's image list, and a missing array
			// leaves it unset; an exception while reading images returns the city without them.
			city=new City(cityJson);
			if(imgArray!=null&&city!=null){
				List<Img> imgsList=new ArrayList<Img>();
				for (Object imgObject : imgArray) {
					JSONObject jObject2=(JSONObject) imgObject;
					Img img=new Img(jObject2);
					imgsList.add(img);
				}
				city.setCityImgs(imgsList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return city;
	}
}
