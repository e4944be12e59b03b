/*
 * Static entry points that combine the remote web APIs with the local DAO layer for hotspots and
 * notes. When AppCache reports the app is online, each hotspot or note lookup first contacts the
 * server. The list and note lookups then always read their result from the local database through
 * DaoFactory. The single-hotspot lookup goes to the server only when the local row is missing or
 * not flagged as downloaded. When the server returns an object, it writes that object back locally
 * and returns it. The last two methods read the stored member id and Weibo id from AppConfig.
 */
package cn.net.torsalix.android.common;

import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.ContentCountDao;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.HotspotDao;
import cn.net.torsalix.android.domain.ContentCount;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.webapi.HotspotDataApi;
import cn.net.torsalix.android.webapi.NoteDataApi;

import java.util.List;

public class AppData {

	/**
	 * Makes an online refresh attempt and then returns the local list for the city. The remote
	 * call's return value is discarded, so the result always comes from the DAO. Offline mode
	 * skips the network entirely.
	 */
	public static List<Hotspot> getHotspotListByCityId(Long cityid)
			throws DBException, Exception {
		List<Hotspot> _hotspotlist = null;
		if (AppCache.isOffLine() == false) {
			HotspotDataApi api = new HotspotDataApi();
			api.getHotspotListByCity(cityid);

		}
		_hotspotlist = DaoFactory.getHotspotDao().getHotspotListByCity(cityid);
		return _hotspotlist;
	}

	/**
	 * The remote call is made per city only; the type filter is applied solely in the local query.
	 */
	public static List<Hotspot> getHotspotListByCityId(Long cityid, Long typeId)
			throws DBException, Exception {
		List<Hotspot> _hotspotlist = null;
		if (AppCache.isOffLine() == false) {
			HotspotDataApi api = new HotspotDataApi();
			api.getHotspotListByCity(cityid);

		}
		_hotspotlist = DaoFactory.getHotspotDao().getHotspotListByCityAndType(
				cityid, typeId);
		return _hotspotlist;

	}

	/**
	 * 获得hotspot信息<br>
	 * 本地未下载描述信息时从服务器获取并保存到本地
	 * 
	 * @param hotspotId
	 * @return
	 * @throws Exception
	 */
	public static Hotspot getHotsopt(Long hotspotId) throws Exception {

		HotspotDao dao = DaoFactory.getHotspotDao();
		Hotspot _hotspot = dao.getHotspotById(hotspotId);
		ContentCount _contentCount = null;
		// When online, goes to the server unless the local row exists with the download flag equal to 1.
		if (AppCache.isOffLine() == false
				&& (_hotspot == null
				|| _hotspot.getIsDownload() == null
				|| _hotspot.getIsDownload().longValue() != 1L)) {
			HotspotDataApi api = new HotspotDataApi();
			Hotspot _remote = api.getHotspotById(hotspotId);
			if (_remote != null) {
				_hotspot = _remote;
				// Setting the downloaded flag before saving makes later calls take the local path
				// and skip the server.
				_hotspot.setIsDownload(1L);
				dao.updateHotspotDes(_hotspot);
				// Stores a content-count record keyed by the hotspot id and the hotspot content
				// type, alongside the saved description.
				_contentCount = new ContentCount();
				_contentCount.setObjId(_hotspot.getId());
				_contentCount.setType(ContentCount.HOTSPOT_CONTENT_TYPE);
				ContentCountDao _contentCountDao = DaoFactory
						.getContentCountDao();
				_contentCountDao.savaOrUpdate(_contentCount);
			}

		}

		// If the server returns null, the local row (if any) is returned.
		return _hotspot;
	}

	/**
	 * 取得点评内容
	 * 
	 * @param noteId
	 * @return
	 * @throws Exception
	 */
	public static Note getNote(Long noteId) throws Exception {

		if (AppCache.isOffLine() == false) {
			// Runs before the local read below, so that read sees whatever updateDes stored.
			// Offline, the note is read as it already stands.
			DaoFactory.getNoteDao().updateDes(NoteDataApi.getNote(noteId));
		}
		Note _note = DaoFactory.getNoteDao().getObject(noteId);

		return _note;
	}

	public static String getUserId() {
		String strUserId = AppConfig.getInstance().getStoreValue("MEMBER_ID");

		return strUserId;
	}

	public static String getSinaWeiboId() {
		String weiboId = AppConfig.getInstance().getStoreValue("SINAUSERID");
		return weiboId;
	}

}
