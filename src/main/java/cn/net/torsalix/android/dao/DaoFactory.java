/*
 * Hands out one shared instance of each DAO implementation, building it lazily on the first
 * request and returning that same object on every later call. Each getter is static synchronized,
 * so all of them lock the DaoFactory class object. Two threads therefore cannot both see a null
 * field and build two instances, but calls to different getters also wait on one another.
 * Instances live in static fields for as long as the class is loaded and none is reset here, so
 * callers keep sharing the first object created. Callers only ever receive interface types.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.dao.impl.AppStoreDaoImpl;
import cn.net.torsalix.android.dao.impl.ChannelDaoImpl;
import cn.net.torsalix.android.dao.impl.CityDaoImpl;
import cn.net.torsalix.android.dao.impl.CityPackageDaoImpl;
import cn.net.torsalix.android.dao.impl.ConsultingDaoImpl;
import cn.net.torsalix.android.dao.impl.ContentCountDaoImpl;
import cn.net.torsalix.android.dao.impl.FavChannelDaoImpl;
import cn.net.torsalix.android.dao.impl.HistoryCityDaoImpl;
import cn.net.torsalix.android.dao.impl.HistroyNoteDaoImpl;
import cn.net.torsalix.android.dao.impl.HotspotDaoImpl;
import cn.net.torsalix.android.dao.impl.HotspotTypeDaoImpl;
import cn.net.torsalix.android.dao.impl.ImgDaoImpl;
import cn.net.torsalix.android.dao.impl.MessageDaoImpl;
import cn.net.torsalix.android.dao.impl.NoteDaoImpl;
import cn.net.torsalix.android.dao.impl.NoteTypeDaoImpl;
import cn.net.torsalix.android.dao.impl.PersonalNoteDaoImpl;
import cn.net.torsalix.android.dao.impl.TravelLineDaoImpl;
import cn.net.torsalix.android.dao.impl.TravelSpotDaoImpl;
import cn.net.torsalix.android.dao.impl.UpdateConnectDaoImpl;

/**
 * Dao接口工厂类
 */
public class DaoFactory {

	/**
	 * Cached instances, one per DAO interface; each starts null and is assigned inside its
	 * matching synchronized getter.
	 */
	private static NoteDao noteDao = null;
	private static HistroyNoteDao histroyNoteDao = null;
	private static AppStoreDao appStoreDao = null;
	private static CityDao cityDao = null;
	private static NoteTypeDao noteTypeDao = null;
	private static PersonalNoteDao personalNoteDao = null;
	private static ImgDao imgDao = null;
	private static UpdateConnectDao updateConnectDao = null;
	private static HotspotDao hotspotDao = null;
	private static ContentCountDao contentCountDao = null;
	private static HotspotTypeDao hotspotTypeDao = null;
	/**
	 * Unlike the other cached fields this one is public, so outside code can read or assign it
	 * without taking the class lock.
	 */
	public static MessageDao messageDao = null;
	/**
	 * Backs getConsultingDao, not a DAO named after msg.
	 */
	private static ConsultingDao msgDao = null;
	private static ChannelDao channelDao = null;
	private static CityPackageDao cityPackageDao = null;
	private static FavChannelDao favChannelDao = null;
	private static TravelSpotDao travelSpotDao = null;
	private static TravelLineDao travelLineDao = null;
	private static HistoryCityDao historyCityDao = null;

	/**
	 * The first call builds a NoteDaoImpl and stores it, and later calls find the field set and
	 * return that instance; synchronized makes the null check and the assignment one step.
	 */
	public static synchronized NoteDao getNoteDao() {
		if (noteDao == null) {
			noteDao = new NoteDaoImpl();
		}
		return noteDao;
	}

	public static synchronized HistroyNoteDao getHistroyNoteDao() {
		if (histroyNoteDao == null) {
			histroyNoteDao = new HistroyNoteDaoImpl();
		}
		return histroyNoteDao;
	}

	public static synchronized AppStoreDao getAppStoreDao() {
		if (appStoreDao == null) {
			appStoreDao = new AppStoreDaoImpl();
		}
		return appStoreDao;
	}

	public static synchronized CityDao getCityDao() {
		if (cityDao == null) {
			cityDao = new CityDaoImpl();
		}
		return cityDao;
	}

	public static synchronized NoteTypeDao getNoteTypeDao() {
		if (noteTypeDao == null) {
			noteTypeDao = new NoteTypeDaoImpl();
		}
		return noteTypeDao;
	}

	public static synchronized PersonalNoteDao getPersonalNoteDao() {
		if (personalNoteDao == null) {
			personalNoteDao = new PersonalNoteDaoImpl();
		}
		return personalNoteDao;
	}

	public static synchronized ImgDao getImgDao() {
		if (imgDao == null) {
			imgDao = new ImgDaoImpl();
		}
		return imgDao;
	}

	public static synchronized UpdateConnectDao getUpdateConnectDao() {
		if (updateConnectDao == null) {
			updateConnectDao = new UpdateConnectDaoImpl();
		}
		return updateConnectDao;
	}

	public static synchronized HotspotDao getHotspotDao() {
		if (hotspotDao == null) {
			hotspotDao = new HotspotDaoImpl();
		}
		return hotspotDao;
	}

	public static synchronized ContentCountDao getContentCountDao() {
		if (contentCountDao == null) {
			contentCountDao = new ContentCountDaoImpl();
		}
		return contentCountDao;
	}

	public static synchronized HotspotTypeDao getHotspotTypeDao() {
		if (hotspotTypeDao == null) {
			hotspotTypeDao = new HotspotTypeDaoImpl();
		}
		return hotspotTypeDao;
	}

	/**
	 * If outside code has already assigned messageDao, that object is returned and no
	 * MessageDaoImpl is built.
	 */
	public static synchronized MessageDao getMessageDao() {
		if (messageDao == null) {
			messageDao = new MessageDaoImpl();
		}
		return messageDao;
	}

	public static synchronized ConsultingDao getConsultingDao() {
		if (msgDao == null) {
			msgDao = new ConsultingDaoImpl();
		}
		return msgDao;
	}

	public static synchronized ChannelDao getChannelDao() {
		if (channelDao == null) {
			channelDao = new ChannelDaoImpl();
		}
		return channelDao;
	}

	public static synchronized CityPackageDao getCityPackageDao() {
		if (cityPackageDao == null) {
			cityPackageDao = new CityPackageDaoImpl();
		}
		return cityPackageDao;
	}
	
	public static synchronized FavChannelDao getFavChannelDao() {
		if (favChannelDao == null) {
			favChannelDao = new FavChannelDaoImpl();
		}
		return favChannelDao;
	}
	
	public static synchronized TravelSpotDao getTravelSpotDao() {
		if (travelSpotDao == null) {
			travelSpotDao = new TravelSpotDaoImpl();
		}
		return travelSpotDao;
	}
	
	public static synchronized TravelLineDao getTravelLineDao() {
		if (travelLineDao == null) {
			travelLineDao = new TravelLineDaoImpl();
		}
		return travelLineDao;
	}
	
	public static synchronized HistoryCityDao getHistoryCityDao() {
		if (historyCityDao == null) {
			historyCityDao = new HistoryCityDaoImpl();
		}
		return historyCityDao;
	}
}
