/*
 * Keeps application settings as string key/value pairs in a lazily created singleton. Construction
 * loads every AppStore row from the DAO into a static map. setStore writes through to the database
 * before updating that map, while getStoreValue reads only the in-memory copy. Typed accessors for
 * the shake flag and image-change time store a default on first read, and the update date
 * round-trips as a formatted string. Key constants, a static download flag held only in memory,
 * and the choice of storage file path complete the class.
 */
package cn.net.torsalix.android.conf;

import android.os.Environment;
import android.util.Log;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.dao.AppStoreDao;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.AppStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig {
	// 服务保存基础Url
	public final static String picRoot = "http://www.travel-site.example/";
	/**
	 * Appended under a hidden directory by getDBFilePath.
	 */
	private static final String DB_FILE_NAME = "cache1_32.dat";

    private AppStoreDao appStoreDao;

	private String website;
	private String apiRoot;

	private static AppConfig appConfig;
	/**
	 * Not written to the store, so it starts as false whenever the class is loaded again.
	 */
	private static Boolean isDownload=false;

	/**
	 * Static but reassigned by init, which runs once per constructed instance.
	 */
	private static Map stores;

	/**
	 * The string values of these constants are the row keys in the store; changing one leaves rows
	 * saved under the old value unreachable.
	 */
	public final static String MEMBER_ID = "MEMBER_ID";
	public final static String MEMBER_NAME = "MEMBER_NAME";
	public final static String POWER_SAVING_MODE = "POWER_SAVING_MODE";
	public final static String AUTO_SUGGEST_UPDATE = "AUTO_SUGGEST_UPDATE";
	public final static String AUTO_LOCATION_CITY = "AUTO_LOCATION_CITY";
	public final static String CITY_CACHE1 = "CITY_CACHE1";
	public final static String CITY_CACHE2 = "CITY_CACHE2";
	public final static String CITY_CACHE3 = "CITY_CACHE3";
	public final static String IS_SHAKE = "IS_SHAKE";
	public final static String CHANGE_IMG_TIME = "CHANGE_IMG_TIME";


	// 版本控制 数据更新的日期
	public final static String DATA_UPDATE_TIME = "DATA_UPDATE_TIME";
	public static final String MODE_ADVANCE="MODE_ADVANCE";
	public static final String CURRENT_CITY_NAME="CURRENT_CITY_NAME";
	public static final String CURRENT_CITY_ID="CURRENT_CITY_ID";
	
	public static final String IS_VIBRATING_ALERT="IS_VIBRATING_ALERT";
	public static final String AUTO_MAP_AUDIO="AUTO_MAP_AUDIO";
	
	
	public static final String  SHOW_LEZIYOU_ABOUT="LEZIYOU_ABOUT";
	public static final String  SHOW_NOTE_ABOUT= "NOTE_ABOUT";
	public static final String  SHOW_NAVICAT_ABOUT= "NAVICAT_ABOUT";
	
	public static final String  PHONE_NO_KEY="PHONE_NO"; 
	
	
	public final static String ACCESSTOKEN = "ACCESSTAKEN";
	public final static String TOKENSECRET = "TOKENSECRET";
	public final static String QACCESSTAKEN = "QACCESSTAKEN";
	public final static String QTOKENSECRET = "QTOKENSECRET";
	public final static String EACCESSTOKEN = "EACCESSTOKEN";
	public final static String ETOKENSECRET = "ETOKENSECRET";
	public final static String SINAUSERID = "SINAUSERID";
	
	public final static String  EXPIRES_IN="expires_in";
	
	//自动推送服务
	public static final String AUTO_PUSH_SERVICE="AUTO_PUSH_SERVICE";
	public static final String PUSH_SERVICE_TIME="PUSH_SERVICE_TIME";
	public static final String ISSP="ISSP";

	private String change_img_time;
	private String is_shake;
	private Date updateDate;
    /**
     * Shared by setUpdateDate and getUpdateDate; changing the pattern would make previously stored
     * strings fail to parse.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The DAO must be assigned before init, which reads all rows through it.
	 */
	private AppConfig() {
		appStoreDao = DaoFactory.getAppStoreDao();
		setApiRoot("http://api.travel-site.example/api/");
		init();
	}

	public static Boolean isDownload() {
        Log.w("fff",isDownload+"--"+isDownload);
		return isDownload;
	}

	public static void setDownload(Boolean isDownload) {
		AppConfig.isDownload = isDownload;
		 Log.d("下载状态",AppConfig.isDownload+"");
	}
	
	/**
	 * Overwrites any existing values for these six keys, because setStore updates rows that
	 * already exist.
	 */
	public void setPram(){
		this.getInstance().setStore(POWER_SAVING_MODE, "0");
		this.getInstance().setStore(AUTO_SUGGEST_UPDATE, "1");
		this.getInstance().setStore(AUTO_LOCATION_CITY, "1");
		this.getInstance().setStore(IS_SHAKE, "0");
		this.getInstance().setStore(AUTO_PUSH_SERVICE, "1");
		this.getInstance().setStore(PUSH_SERVICE_TIME, "10");
		
	}
	
	
	/**
	 * Synchronized so that concurrent first calls construct only one instance.
	 */
	public static synchronized AppConfig getInstance() {
		if (appConfig == null)
			appConfig = new AppConfig();
		return appConfig;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getApiRoot() {
		return apiRoot;
	}

	public void setApiRoot(String apiRoot) {
		this.apiRoot = apiRoot;
	}

	/**
	 * On DBException the map stays empty, so every lookup returns null and the typed getters fall
	 * back to their defaults.
	 */
	private void init() {
		stores = new HashMap();
		try {
			List<AppStore> list = appStoreDao.getList();
			if (list != null) {
				for (AppStore app : list) {
					stores.put(app.getKey(), app.getValue());
				}
			}
		} catch (DBException e) {
			e.printStackTrace();
		}
	}

	public String getStoreValue(String key) {
		return (String) stores.get(key);
	}

	public void setStore(String key, String value) {
		AppStore appStore = new AppStore(key, value);
		try {
			// getObject decides between insert and update. The map is updated even when the
			// database call failed, so the in-memory value can differ from the stored one until
			// init reloads.
			if (appStoreDao.getObject(key)==null) {
				appStoreDao.insert(appStore);
			} else {
				appStoreDao.update(appStore);
			}
		} catch (DBException e) {
			e.printStackTrace();
		}
		stores.put(key, value);
	}

	/**
	 * 获取存储文件的存放路径
	 */
	public static final String getDBFilePath() {
		String path = "";

		/*
		 * SD卡测试
		 */
		String sde = Environment.getExternalStorageState();
		// External storage is used only when its state is exactly MEDIA_MOUNTED; otherwise the
		// app's own data path is used.
		if (sde.equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory()+"/.leziyou/"+ DB_FILE_NAME;
		} else {
			path = LeziyouConstant.OWN_DATAPATH+ "/.leziyou/" + DB_FILE_NAME;
		}

		return path;
	}


	public void setIs_shake(String is_shake) {
		this.is_shake = is_shake;
		setStore(AppConfig.IS_SHAKE, is_shake);
	}

	public String getIs_shake() {
		is_shake = this.getStoreValue(AppConfig.IS_SHAKE);
		// Null means the key was never stored. The default "false" is persisted so later reads
		// find it, though setPram stores "0" under the same key.
		if (is_shake==null){
			is_shake="false";
			setIs_shake(is_shake);
		}
		return is_shake;
	}

	public void setChange_img_time(String change_img_time) {
		this.change_img_time = change_img_time;
		setStore(AppConfig.CHANGE_IMG_TIME, change_img_time);
	}

	public String getChange_img_time() {
		change_img_time = this.getStoreValue(AppConfig.CHANGE_IMG_TIME);
		// Defaults to "10" and persists it, so the next read comes from the map.
		if (change_img_time==null){
			change_img_time="10";
			setChange_img_time(change_img_time);
		}
		return change_img_time;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
		String dataString=simpleDateFormat.format(updateDate);
		Log.w("setUpdate",dataString);
		setStore(DATA_UPDATE_TIME, dataString);
	}

	public Date getUpdateDate() {
		String dateString =this.getStoreValue(AppConfig.DATA_UPDATE_TIME);

		// With no stored string or a parse failure, the method returns whatever this instance last
		// held, which is null if nothing was ever set or parsed.
		if (dateString!=null){
			try {
				updateDate=simpleDateFormat.parse(dateString);
				Log.w("getUpdate",updateDate.toString());
			} catch (ParseException e) {
				e.printStackTrace();
		   }
		 }
		return updateDate;

	}
	/**
	 * Only the DAO is called; entries already in the in-memory map stay readable through
	 * getStoreValue.
	 */
	public void removeKeyWord(String keyWord){
		try {
			appStoreDao.deteteByKeyWord(keyWord);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}
}
