/*
 * Holds process-wide app state in static fields. It keeps the current city and its id, lazily
 * built lists of cities, countries, provinces, personal notes, first-level channels and hotspots,
 * a set of UI flags, and a synchronized string-keyed map for anything else. Most list getters load
 * on their first call, from the web APIs when online or from the DAOs when the offline flag is
 * set, and keep the result until a setter or remove method clears it. Country and province lists
 * are built from the cached city list, so getCityList must run before getCountryList. Channel data
 * and city history are written to the local database, which the offline path reads.
 */
package cn.net.torsalix.android.common;

import android.util.Log;

import cn.net.torsalix.android.activity.MainTabActivity;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Country;
import cn.net.torsalix.android.domain.HistoryCity;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.PersonalNote;
import cn.net.torsalix.android.domain.Province;
import cn.net.torsalix.android.webapi.ChannelDataApi;
import cn.net.torsalix.android.webapi.CityDataApi;
import cn.net.torsalix.android.webapi.PersonalNoteDataApi;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 存储在内存中的缓存,包含城市，城市所有目的地，明细目的地
 * 
 */
public class AppCache {

	/**
	 * Generic store used by put, get and remove; the static block wraps it so that each single
	 * call is synchronized on the map.
	 */
	private static Map<String, Object> maincache = null;
	private static List<Country> countryList;
	private static List<City> cityList;
	private static List<Province> provinceList;
	private static List<PersonalNote> personalNoteList;
	private static List<Channel> firstChannelList;
	private static List<Hotspot> hotspots;
	public static final String APP_RUNMODEL_KEY = "RUN_MODEL";
	// 定位Key
	public static final String LOCATION_key = "LOCATION";
	public static final String TOKENID = "TOKENID";
	public static final String MEDIAISPLAYING = "MEDIAISPLAYING";
	// 保存微博认证方式
	public static final String WEIBOTYPE = "WEIBOTYPE";
	public static final int NOTIFICATION_ID = 19172439;
	//当前播放热点
	public static final String CURRENT_MEDIA_PLAYER = "CURRENT_MEDIA_PLAYER";

	// 是否用户登陆了
	private static boolean isLogin;

	// 地图模式当前城市
	private static City city;

	// 记录当前城市ID
	private static Long currentCityId;
	// 是否离线
	private static boolean isOffLine = false;

	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd hh:mm:ss");
	/**
	 * isCityFirst starts true and changes only through setCityFirst.
	 */
	public static boolean isCityFirst() {
		return isCityFirst;
	}

	public static void setCityFirst(boolean isCityFirst) {
		AppCache.isCityFirst = isCityFirst;
	}


	// 第一次进入当前城市产生音频
	private static boolean isCityFirst = true;

	public static boolean isOffLine() {
		return isOffLine;
	}

	public static void setOffLine(boolean isOffLine) {
		AppCache.isOffLine = isOffLine;
	}

	private static boolean isChangleCity = false;
	private static boolean isChangeFav = false;
	private static boolean isCurrentCity = false;

	/**
	 * Ids of hotspots already played; isPlayed scans it linearly and setHotspotIsPlayed appends
	 * without checking for duplicates.
	 */
	private static List<String> isPlayedList = new ArrayList<String>();// 热点播放列表

	public static Boolean isPlayed(String hotspotIsPlayed) {
		if (isPlayedList != null && isPlayedList.size() > 0) {
			for (String string : isPlayedList) {
				if (string.equals(hotspotIsPlayed)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public static void setHotspotIsPlayed(String hotspotIsPlayed) {
		isPlayedList.add(hotspotIsPlayed);
	}

	static {
		// synchronizedMap 方法是类Collectons中的静态方法
		maincache = Collections.synchronizedMap(new HashMap<String, Object>());
	}

	/**
	 * downloadCityImg appends to this list, so it grows across cities until setCityImgs replaces
	 * it.
	 */
	public static List<Img> cityImgs = new ArrayList<Img>();

	private AppCache() {
	}

	/**
	 * 获取当前城市，离线时从数据库读取
	 * 
	 * @return
	 */
	public static City getCity() {
		// With no current city id known, there is no city to return.
		Long cityId = getCurrentCityId();
		if (cityId == null) {
			return null;
		}
		// 离线取数据库
		if (isOffLine()) {
			// When offline, the database row is returned as is, even if null; a DBException falls
			// through to the web fetch below.
			try {
				city = DaoFactory.getCityDao().getObject(cityId);
				return city;
			} catch (DBException e) {
				e.printStackTrace();
			}
		}
		// A missing cached city, or one without latitude, counts as incomplete and is reloaded
		// from the web API.
		if (city == null || AppMethod.isEmpty(city.getLatitude())) {
			city = new CityDataApi().getCityInfo(cityId.toString());
		}
		// A cached city for another id is replaced. For example, a cached city 3 with current id 5
		// triggers a fetch for "5".
		if (!city.getId().equals(cityId)) {
			city = new CityDataApi().getCityInfo(cityId.toString());
		}
		return city;
	}

	public static Long getCurrentCityId() {
		// The stored CURRENT_CITY_ID is read only while the in-memory id is null; after that
		// setCurrentCityId is the only way to change it. A non-numeric stored value makes
		// Long.valueOf throw.
		if (currentCityId == null) {
			String id = AppConfig.getInstance().getStoreValue(
					"CURRENT_CITY_ID");
			if (AppMethod.isEmpty(id)) {
				return null;
			} else {
				currentCityId = Long.valueOf(id);
			}
		}
		return currentCityId;
	}

	public static void setCurrentCityId(Long cityId) {
		currentCityId = cityId;
	}

	/**
	 * Null is ignored. Otherwise each call also inserts a history row and updates the in-memory
	 * city id; the stored CURRENT_CITY_ID is not written here.
	 */
	public static void setCity(City city) {
		if (city != null) {
			AppCache.city = city;
			putCityHistory(city);
			setCurrentCityId(city.getId());
		}
	}

	public static City getCity_FromDB() {
		City result = null;
		try {
			String nowCityId = AppConfig.getInstance()
					.getStoreValue("CURRENT_CITY_ID");
			// An empty stored id yields null. A known id whose row is missing or has no name falls
			// back to the first city the DAO lists.
			Long nowCityIdLong = AppMethod.isEmpty(nowCityId) ? null : Long.valueOf(nowCityId);
			if (nowCityIdLong == null) {
				result = null; 
			}else{
				result = DaoFactory.getCityDao().getObject(nowCityIdLong);
				if(result == null || result.getName() == null){
					Long firstcityIdLong = ((City) DaoFactory.getCityDao().getList(null).get(0)).getId();
					result = DaoFactory.getCityDao().getObject(firstcityIdLong);
				}
			}
		} catch (DBException e) {
			e.printStackTrace();
			Log.w("调试", "历史数据获取错误，拿不到离线城市数据");
		}
		return result;
	}

	public static List<City> getCityList() throws Exception {
		// Loaded once and reused. A null result from the loader leaves the field null, so the next
		// call loads again.
		if (cityList == null) {
			if (!isOffLine) {
				cityList = getRootCityList();
			} else {
				cityList = DaoFactory.getCityDao().getList(null);
			}
		}
		return cityList;
	}

	public static List<Country> getCountryList() {
		if (countryList == null) {
			// getRootList reads AppCache.cityList directly, so the city list must already be
			// loaded when this first runs.
			countryList = AppCache.getRootList();
		}
		return countryList;
	}

	public static List<Country> getRootList() {
		List<Country> couList = new ArrayList<Country>();
		// Each non-China city with an id and a country name yields a Country entry; cities of the
		// same country produce duplicates that are merged below.
		for (City _city : AppCache.cityList) {
			if (_city.getCountryName() != null && _city.getId() != null) {
				if (!_city.getCountryName().equals("中国")) {
					Country country = new Country();
					country.setId(_city.getCountryId());
					country.setName(_city.getCountryName());
					// dateCom starts at 10, so a city without a publish date is marked new only if
					// DAY_A_WEEK exceeds 10; a date parse failure keeps that default.
					long dateCom = 10l;
					DateDistance dateDistance = new DateDistance();
					try {
						if (_city.getPublishDate() != null)
							dateCom = dateDistance.getDistanceDays(
									simpleDateFormat
											.format(_city.getPublishDate()),
									simpleDateFormat.format(new Date()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (dateCom < LeziyouConstant.DAY_A_WEEK) {
						country.setIsNew(1);
					}
					couList.add(country);
				}
			}
		}

		// Duplicates are merged through the HashSet using Country's equals and hashCode, and the
		// list order is lost.
		Set<Country> cSet = new HashSet<Country>(couList);
		couList.clear();
		couList = new ArrayList<Country>(cSet);
		return couList;

	}

	public static List<Province> getProvinceList() {
		if (provinceList == null) {
			provinceList = AppCache.getRootProvinceOfChina();
		}
		return provinceList;
	}

	public static List<PersonalNote> getPersonalNoteList() {
		// Notes are fetched only for a logged-in user with no cached list. If the fetch throws,
		// the field stays null and the next call retries.
		if (personalNoteList == null && isLogin) {
			String memberId = AppConfig.getInstance().getStoreValue(
					"MEMBER_ID");
			// A stored member id that is empty or contains the text "null" is treated as no
			// member.
			if (memberId != null && memberId.length() > 0
					&& !memberId.contains("null")) {
				Long muId = Long.valueOf(memberId);
				try {
					personalNoteList = PersonalNoteDataApi
							.syncPersonalNote(muId);
					// Fetched notes are also synced into the local note table, so the database
					// matches the server copy.
					if (personalNoteList != null) {
						DaoFactory.getPersonalNoteDao().syncNotesUpdate(
								personalNoteList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return personalNoteList;
	}

	/**
	 * Clearing the list makes the next getPersonalNoteList call fetch again.
	 */
	public static void removePNote() {
		AppCache.personalNoteList = null;
	}

	/**
	 * 设置值
	 * 
	 * @param key
	 * @param value
	 */
	public static void put(String key, Object value) {
		maincache.put(key, value);
	}

	/**
	 * 取出staticCache表的值
	 * 
	 * @param key
	 * @return
	 */
	public static Object get(String key) {
		return maincache.get(key);
	}

	/**
	 * 删除staticCache表的值
	 * 
	 * @param key
	 */
	public static void remove(String key) {
		maincache.remove(key);
	}

	/**
	 * 中国第一级树
	 * 
	 * @return
	 * @throws Exception
	 */
	private static List<City> getRootCityList() throws Exception {
		return CityDataApi.getAllCitys(0L, 0L);
	}

	/**
	 * 全国省份
	 * 
	 * @return
	 */
	private static List<Province> getRootProvinceOfChina() {
		List<Province> result = new ArrayList<Province>();
		try {
			// Unlike getCountryList, this reloads the city list itself when it is absent or empty.
			if (cityList == null || (cityList != null && cityList.size() == 0)) {
				cityList = getCityList();
			}
			for (City city : cityList) {
				// Only cities carrying both a province id and a name count. The new-flag rule and
				// the deduplication match getRootList.
				if (city.getProvinceId() != null && city.getProvinceName() != null) {
					Province p = new Province();
					p.setId(city.getProvinceId());
					p.setName(city.getProvinceName());
					long dateCom = 10l;
					if (city.getPublishDate() != null)
						dateCom = DateDistance.getDistanceDays(
								simpleDateFormat.format(city
										.getPublishDate()),
								simpleDateFormat.format(new Date()));
					if (dateCom < LeziyouConstant.DAY_A_WEEK) {
						p.setIsNew(1);
					}
					Log.w("dateDistance", dateCom + "");
					result.add(p);
				}
			}
			Set<Province> pSet = new HashSet<Province>(result);
			result.clear();
			result = new ArrayList<Province>(pSet);
			Log.w("调试", "省份数据： " + result.toString());
			return result;
		} catch (Exception e) {
			Log.w("调试", "获取省份错误");
			e.printStackTrace();
		}
		// Reached only when an exception was caught, so callers get null rather than an empty
		// list; provinceList then stays null and the next call retries.
		return null;
	}

	/**
	 * 下载城市第一张风景图
	 * 
	 * @param city
	 */
	public static void downloadCityImg(City city) {
		if (city != null && city.getCityImgs() != null) {
			String webSite = "http://www.travel.example/";
			// Images are tried in order. The first successful download is added to cityImgs and
			// ends the loop, while an IOException moves on to the next image.
			for (Img img : city.getCityImgs()) {
				String imgUrl = webSite + img.getMidImg();
				try {
					String imgLocalPath = FileUtil.getImgLocalPath(imgUrl);
					FileUtil.downloadForCache(imgUrl, imgLocalPath);
					cityImgs.add(img);
					break;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 把照片下载到缓存里
	 * 
	 * @param _path
	 * @throws Exception
	 */
	public static void downloadImgForCache(String _path) throws Exception {
		// The relative path is mapped to both a remote URL and a local file; if either mapping is
		// null, nothing is downloaded.
		String websitePath = PathManager.getImagePathUrl(_path);
		String localPath = PathManager.getImgLocalPath(_path);
		if (websitePath != null && localPath != null) {
			FileUtil.downloadForCache(websitePath, localPath);
		}
	}

	public static void downloadWeiboImgForCache(String _path) throws Exception {
		// Unlike downloadImgForCache, _path is used directly as the remote URL.
		String localPath = PathManager.getImgLocalPath(_path);
		if (_path != null && localPath != null) {
			FileUtil.downloadForCache(_path, localPath);
		}
	}

	public static List<Channel> getFirstChannelList(Long cityId) {
		// The missing braces make this condition govern the whole if/else below. The cached list
		// is reused only when it is non-empty and its first channel belongs to cityId.
		if (firstChannelList == null || firstChannelList.size() == 0
				|| !firstChannelList.get(0).getCityId().equals(cityId))
			if (isOffLine()) {
				firstChannelList = getChannelListForDb(cityId, 0L);
			} else {
				firstChannelList = new ChannelDataApi().getChannelList(0L,
						cityId);
				// 把频道数据放入数据库里
				try {
					if (firstChannelList != null && firstChannelList.size() > 0) {
						// Setting the city from the first channel's name also records a history
						// entry and updates the current city id.
						AppCache.setCity(new City(cityId, firstChannelList.get(
								0).getCityName()));
						DaoFactory.getChannelDao().batchInsertChannels(
								firstChannelList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block always re-reads the list from the database, so the DB copy
					// is returned; if that read fails, the web result is kept.
					try {
						firstChannelList = DaoFactory.getChannelDao()
								.getChannelList(0L, cityId);
					} catch (DBException e1) {
						e1.printStackTrace();
					}
				}
			}
		return firstChannelList;
	}

	// 通过数据库获取频道数据
	public static List<Channel> getChannelListForDb(Long cityId, Long parentId) {
		List<Channel> cList = null;
		try {
			cList = DaoFactory.getChannelDao().getChannelList(parentId, cityId);
		} catch (DBException e) {
			e.printStackTrace();
		}
		return cList;
	}

	public static void setFirstChannelList(Long cityId) {
		// Replaces the cache straight from the web, with no database write and no city update.
		firstChannelList = new ChannelDataApi().getChannelList(0L, cityId);
	}

	public void setCityImgs(List<Img> cityImgs) {
		AppCache.cityImgs = cityImgs;
	}

	public List<Img> getCityImgs() {
		return cityImgs;
	}


	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		AppCache.isLogin = isLogin;
	}

	// 热点显示
	private static boolean isShowPosition = false;
	private static Long isShowPositionId;

	public static boolean isShowPosition() {
		return isShowPosition;
	}

	public static void setShowPosition(boolean isShowPosition) {
		AppCache.isShowPosition = isShowPosition;
	}

	public static Long getIsShowPositionId() {
		return isShowPositionId;
	}

	public static void setIsShowPositionId(Long isShowPositionId) {
		AppCache.isShowPositionId = isShowPositionId;
	}

	public static void ShowPositon(Long _isShowPositionId) {
		AppMethod.Log("ShowPositon" + _isShowPositionId);
		// _isShowPositionId is unboxed here, so it must not be null. Only positive ids set the
		// show-position flag, but the switch to tab 2 always happens.
		if (_isShowPositionId > 0) {
			setShowPosition(true);
			setIsShowPositionId(_isShowPositionId);
		}
		MainTabActivity.gotoTab(2);
	}

	/**
	 * 设置热点的内存缓存
	 */
	public static void setHotspots(List<Hotspot> hotspots) {
		AppCache.hotspots = hotspots;
	}

	public static List<Hotspot> getHotspots() {
		return hotspots;
	}

	/**
	 * 把城市数据放入历史记录里面
	 * 
	 * @param _city
	 */
	private static void putCityHistory(City _city) {
		// Each call builds a history record stamped with the current time in milliseconds.
		HistoryCity city = new HistoryCity();
		city.setCityId(_city.getId());
		city.setCityName(_city.getName());
		city.setDateTime(new Date().getTime());
		AppCache.putCityHistory(city);
	}

	private static void putCityHistory(HistoryCity city) {
		try {
			// One row is inserted per call; a database error is only logged.
			DaoFactory.getHistoryCityDao().insert(city);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 历史数据查询数据
	 * 
	 * @return
	 */
	public static List<HistoryCity> getCityHistory() {
		List<HistoryCity> cityids = null;
		try {
			// A DBException yields null rather than an empty list.
			cityids = DaoFactory.getHistoryCityDao().getList();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return cityids;
	}

	public static void setChangeFav(boolean isChangeFav) {
		AppCache.isChangeFav = isChangeFav;
	}

	public static boolean isChangeFav() {
		return AppCache.isChangeFav;
	}

	public static boolean isChangleCity() {
		return AppCache.isChangleCity;
	}

	public static void setChangleCity(boolean isChangleCity) {
		AppCache.isChangleCity = isChangleCity;
	}
}
