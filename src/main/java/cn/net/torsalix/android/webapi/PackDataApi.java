/*
 * Unpacks a downloaded city package and loads its JSON files into the local database. It also
 * makes two server calls: one asks for a package name, the other lists new packages. unPack
 * extracts the archive into a directory named after it without the extension. updateData reads
 * each named JSON file from that directory and writes the rows through the DAOs, but only when the
 * type equals PACK_TYPE_3. It then copies the img and audio folders into the app root and deletes
 * the directory. delTemDir removes both the archive and its extracted directory, and the server
 * calls each add parameters to the JsonDataApi instance from getInstance before posting.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.common.ZipUtil;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.ChannelDao;
import cn.net.torsalix.android.dao.CityDao;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.HotspotDao;
import cn.net.torsalix.android.dao.ImgDao;
import cn.net.torsalix.android.dao.NoteDao;
import cn.net.torsalix.android.dao.NoteTypeDao;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.CityPackage;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.domain.NoteType;
import cn.net.torsalix.android.domain.Spot_r_hotspot;
import cn.net.torsalix.android.domain.TravelLine;
import cn.net.torsalix.android.domain.TravelLine_r_hotspot;
import cn.net.torsalix.android.domain.TravelSpot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 解包api
 *
 */
public class PackDataApi extends JsonDataApi {
	private static final String TAG = "PackDataApi";
	/**
	 * Base names of the JSON files inside an extracted package; EXT is appended to each, so CITY
	 * becomes city_info.json.
	 */
	public static final String CITY = "city_info";
	public static final String NOTE = "note_info";
	public static final String NOTE_TYPE = "note_type_info";
	public static final String HOTSPOT = "hotspot_info";
	public static final String IMG = "img_info";
	//攻略中添加攻略路线表
	private static final String HOTSPOT_LINE="hotspot_line";
	//攻略中添加线路表
	private static final String TRAVEL_LINE="travel_line";
	//攻略中添加景区表
	private static final String TRAVEL_SPOT_INFO="travel_spot_info";
	//景区与热点关联表
	private static final String HOTSPOT_SPOT="hotspot_spot";
    //攻略中添加channel表
	private static final String CHANNEL="channel";
	public static final String EXT = ".json";
	/**
	 * Action segment that getUrl receives for both package server calls.
	 */
	private static final String  ACTION_NAME="pack";
	/**
	 * Platform path separator, used to build directory and file paths.
	 */
	private static final String SEPARATOR = File.separator;
	// 解包
	public static boolean unPack(String packTemPath) {
		// Stays false unless unZip returns without throwing. Any exception is logged and yields
		// false, including a path with no dot, where lastIndexOf gives -1 and substring throws.
		boolean result = false;
		try {
			Log.e(TAG, "开始解包...");
			// The target directory is the archive path minus its last extension, plus a separator;
			// for example /sd/tmp/c12.zip extracts into /sd/tmp/c12/. delTemDir strips the
			// extension the same way to find this directory.
			String dir = packTemPath.substring(0, packTemPath.lastIndexOf("."))
					+ SEPARATOR;
			ZipUtil.unZip(packTemPath, dir, false);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "解包失败：" + e.getMessage());
		}
		return result;
	}
    
	/**
	 * Encodes the string with the platform default charset, then decodes those bytes as
	 * newCharset. A null input returns null, and an unknown charset name throws
	 * UnsupportedEncodingException. When newCharset differs from the default, the text is
	 * reinterpreted rather than converted.
	 */
	public static String changeCharset(String str, String newCharset)
			throws UnsupportedEncodingException {
		if (str != null) {
			// 用默认字符编码解码字符串。
			byte[] bs = str.getBytes();
			// 用新的字符编码生成字符串
			return new String(bs, newCharset);
		}
		return null;
	}
	
	
	/**
	 * Same as above, but encodes with oldCharset instead of the default. For example, encoding as
	 * ISO-8859-1 and decoding as UTF-8 recovers UTF-8 text that had been misread as ISO-8859-1.
	 */
	public static String changeCharset(String str, String oldCharset,String newCharset)
			throws UnsupportedEncodingException {
		if (str != null) {
			// 用默认字符编码解码字符串。
			byte[] bs = str.getBytes(oldCharset);
			// 用新的字符编码生成字符串
			return new String(bs, newCharset);
		}
		return null;
	}
	
	
	/**
	 * 根据包类型解析json文件，并更新指定的表
	 * 
	 * @param type
	 * @param path
	 * @param id
	 * @param cityIcon
	 * @throws Exception
	 */
	public static void updateData(Integer type, String path, Long id,String cityIcon) throws Exception {
		// Ensures a trailing separator so file names can be appended directly; for example,
		// /tmp/c12 becomes /tmp/c12/. type must be non-null because equals is called on it below,
		// and any type other than PACK_TYPE_3 does nothing.
		if(path!=null && path.lastIndexOf(SEPARATOR) != (path.length() - 1)){
			path = path + SEPARATOR;
		}
		//=========================解析城市数据===========================================
		if (type.equals(LeziyouConstant.PACK_TYPE_3)) {
			// Each section writes to the database as soon as its file is parsed. An exception from
			// a later file propagates to the caller after earlier tables are already written, and
			// the temporary directory is then not deleted.
			Log.e(TAG, "解析城市数据...path:" + path + CITY + EXT);
			String str = FileUtil.read(path + CITY + EXT);
			JSONObject jo = JSON.parseObject(str);
			/*取得解析出的城市ID*/
			if (jo != null) {
				City city = new City();
				// The id parameter is replaced by the city id from the file. Every later
				// deleteByCityId and setCityId therefore uses the package's own city, and the
				// caller's id is used only when city_info yields no object.
				city.setId(jo.getLong("id"));
				id = city.getId();
				city.setCode(jo.getString("code"));
				city.setCountryId(jo.getLong("countryId"));
				city.setDescription(jo.getString("description"));
				// The city is marked as downloaded, published and valid, whatever the JSON says.
				city.setIsDownLoad(1);
				city.setLatitude(jo.getString("latitude"));
				city.setLongitude(jo.getString("longitude"));
				city.setName(jo.getString("name"));
				city.setPinyin(jo.getString("pinyin"));
				city.setProvinceId(jo.getLong("provinceId"));
				
				// The thumbnail comes from the caller's cityIcon, not from the package, and intro
				// below repeats description.
				city.setThumbImg(cityIcon);
				
				city.setIntro(jo.getString("description"));
				city.setWeatherCity(jo.getString("weatherCity"));
				city.setIsPub(1);
				city.setIsValid(1);
				// An existing row with this id goes through updateCity and a new one through save,
				// so re-importing the same package takes the update path.
				CityDao cityDao = DaoFactory.getCityDao();
				//根据ID查询城市是否存在
				if(cityDao.isExistCity(city.getId())){
					//更新
					cityDao.updateCity(city);
				}else{
					cityDao.save(city);
				}
			}
			//=================解析攻略数据===================================================
			Log.e(TAG, "解析攻略数据...path:" + path + NOTE + EXT);
			str = FileUtil.read(path + NOTE + EXT);
			JSONArray jsonArray = JSON.parseArray(str);
			if (jsonArray != null && !jsonArray.isEmpty()) {
				// 取得攻略参数
				NoteDao noteDao = DaoFactory.getNoteDao();
				List<Note> noteList = new ArrayList<Note>();
				for (int i = 0; i < jsonArray.size(); i++) {
					jo = (JSONObject) jsonArray.get(i);
					Note note = new Note(jo);
					// Note(JSONObject)取的是AppCache中的攻略类型，包里的攻略带着自己的类型
					note.setNoteTypeId(jo.getLong("noteTypeId"));
					noteList.add(note);
				}
				// Old notes are deleted only when the package supplies at least one note. A
				// missing or empty note file therefore leaves the existing notes in place.
				if (!noteList.isEmpty()) {
					// 清除原攻略数据
					noteDao.deleteByCityId(id);
					noteDao.addNotesWithArgs(noteList);
				}
			}
			//============解析攻略类型===========================================
			Log.e(TAG, "解析攻略类型数据...path:" + path + NOTE_TYPE + EXT);
			str = FileUtil.read(path + NOTE_TYPE + EXT);
			jsonArray = JSON.parseArray(str);
			if (jsonArray != null && !jsonArray.isEmpty()) {
				//取得攻略类型
				NoteTypeDao noteTypeDao = DaoFactory.getNoteTypeDao();
				List<NoteType> noteTypeList = new ArrayList<NoteType>();
				for (int i = 0; i < jsonArray.size(); i++) {
					jo = (JSONObject) jsonArray.get(i);
					NoteType noteType = new NoteType();
					// Note types are tied to id, which is the package's city id whenever city_info
					// was parsed.
					noteType.setCityId(id);
					noteType.setName(jo.getString("name"));
					noteType.setId(jo.getLong("id"));
					noteType.setImg(jo.getString("img"));
					noteType.setOrderId(jo.getInteger("orderId"));
					//设置本地地址
					noteType.setLocalImg(FileUtil.getImgLocalPath(jo.getString("img")));
					noteType.setDisplayType(jo.getInteger("displayType"));
					Log.w("id-cityId",noteType.getId() + "-" + noteType.getCityId());
					noteTypeList.add(noteType);
				}
				// Same replace rule as notes: old types are deleted only when new ones exist.
				if (!noteTypeList.isEmpty()) {
					// 清除原类型数据
					noteTypeDao.deleteByCityId(id);
					noteTypeDao.addNoteTypesWithArgs(noteTypeList);
				}
			}
			//=====================解析热点===================================================
			Log.e(TAG, "解析热点数据...path:" + path + HOTSPOT + EXT);
			List<Hotspot> hotspots = new ArrayList<Hotspot>();
			str = FileUtil.read(path + HOTSPOT + EXT);
			jsonArray = JSON.parseArray(str);
			if(jsonArray!=null && !jsonArray.isEmpty()){
				//取得热点
				for (int i = 0; i < jsonArray.size(); i++) {
					jo = (JSONObject) jsonArray.get(i);
					Hotspot hotspot = new Hotspot(jo);
					// 包里的热点带着详情，离线可看（OffHotspotList只打开已下载的热点）
					hotspot.setIsDownload(1l);
					hotspots.add(hotspot);
				}
				// Same replace rule: this city's hotspots are deleted and reinserted only when the
				// file has entries.
				if (hotspots != null && hotspots.size() > 0) {
					// 清除热点数据
					HotspotDao hotspotDao = DaoFactory.getHotspotDao();
					hotspotDao.deleteHotspotByCityId(id);
					hotspotDao.addHotspotsWithArgs(hotspots);
				}
			}
			//=====================解析照片===================================================
			Log.e(TAG, "解析图片数据...path:" + path + IMG + EXT);
			str = FileUtil.read(path + IMG + EXT);
			jsonArray = JSON.parseArray(str);
			if (jsonArray != null && !jsonArray.isEmpty()) {
				ImgDao imgDao = DaoFactory.getImgDao();
				List<Img> imgs = new ArrayList<Img>();
				for (int i = 0; i < jsonArray.size(); i++) {
					jo = (JSONObject) jsonArray.get(i);
					Img img = new Img(jo, 0);
					imgs.add(img);
				}
				// Images, channels, line links, lines, spots and spot links are added without
				// first deleting this city's old rows.
				if (!imgs.isEmpty()) {
					imgDao.addImgsWithArgs(imgs);
				}
			}
			//=====================解析并保存攻略中关联表===============================================
			Log.e(TAG, "解析channel数据...."  + path + CHANNEL +EXT);
			str = FileUtil.read(path + CHANNEL +EXT);
			jsonArray = JSON.parseArray(str);
			if (jsonArray != null && !jsonArray.isEmpty()) {
				ChannelDao channelDao = DaoFactory.getChannelDao();
				List<Channel> cList = new ArrayList<Channel>();
				for (int i = 0; i < jsonArray.size(); i++) {
					jo = jsonArray.getJSONObject(i);
					Channel channel = new Channel(jo);
					cList.add(channel);
				}
				if (!cList.isEmpty()) {
					channelDao.batchInsertChannels(cList);
				}
			}
			Log.e(TAG, "解析线路关联表数据数据...."  + path + HOTSPOT_LINE +EXT);
			str = FileUtil.read(path + HOTSPOT_LINE +EXT);
			jsonArray=JSON.parseArray(str);
			 List<TravelLine_r_hotspot>  trList=new ArrayList<TravelLine_r_hotspot>();
	        // A missing or empty hotspot_line array skips the DAO call entirely.
	        if(jsonArray!=null&&jsonArray.size()>0){
	        	for (Object object : jsonArray) {
	        		jo=(JSONObject) object;
	        		TravelLine_r_hotspot  travelLine_r_hotspot=new TravelLine_r_hotspot(jo);
	        		trList.add(travelLine_r_hotspot);
				}
	        	DaoFactory.getTravelLineDao().addTravelLineRationHotspot(trList);
	        }
	      //=====================解析并保存攻略中线路===============================================
			Log.e(TAG, "解析线路表数据数据...."  + path + TRAVEL_LINE +EXT);
			str = FileUtil.read(path + TRAVEL_LINE +EXT);
			jsonArray=JSON.parseArray(str);
	        if(jsonArray!=null && jsonArray.size()>0){
	        	List<TravelLine> tList = new ArrayList<TravelLine>();
	        	 for (int i = 0; i < jsonArray.size(); i++) {
					jo=jsonArray.getJSONObject(i);
					TravelLine  travelLine=new TravelLine(jo);
					tList.add(travelLine);
				}
	        	 DaoFactory.getTravelLineDao().addTravelLineList(tList);
	        }
	       //=====================解析并保存攻略中景区===============================================
	        Log.e(TAG, "解析景区数据...."  + path + TRAVEL_SPOT_INFO +EXT);
	        str=FileUtil.read(path + TRAVEL_SPOT_INFO +EXT);
	        jsonArray=JSON.parseArray(str);
	        // This check and the one for hotspot_spot require only a non-null array. An empty
	        // array therefore still calls the DAO with an empty list.
	        if(jsonArray!=null){
	        	List<TravelSpot> tsList=new ArrayList<TravelSpot>();
	        	for (Object object : jsonArray) {
	        		jo=(JSONObject)object;
	        		TravelSpot travelSpot=new TravelSpot(jo);
	        		tsList.add(travelSpot);
				}
	        	DaoFactory.getTravelSpotDao().addTravelSpotList(tsList);
	        }
	        //====================解析并保存景区与热点关联表===========================================
	        Log.e(TAG, "解析景区关联表数据...."  + path + HOTSPOT_SPOT +EXT);
	        str=FileUtil.read(path + HOTSPOT_SPOT +EXT);
	        jsonArray=JSON.parseArray(str);
	       if(jsonArray!=null){	
	        List<Spot_r_hotspot> srList=new ArrayList<Spot_r_hotspot>();
	        for(Object object:jsonArray){
	        	 jo=(JSONObject)object;
	        	Spot_r_hotspot spot_r_hotspot=new Spot_r_hotspot(jo);
	        	srList.add(spot_r_hotspot);
	        }
	        DaoFactory.getTravelSpotDao().addRation(srList);
	       }
	        
			// 复制文件
			Log.e(TAG, "开始复制图片...");
			// The img and audio folders must be copied into the app root before the directory is
			// deleted below.
			FileUtil.copy(new File(path + SEPARATOR + "img"), new File(FileUtil.getAppRootPath()));
			
			// 复制文件
			Log.e(TAG, "开始复制音频...");
			FileUtil.copy(new File(path + SEPARATOR + "audio"), new File(FileUtil.getAppRootPath()));
			
			// 删除临时目录
			FileUtil.deleteFile(new File(path));
			Log.e(TAG, "删除零时目录...");
		}
	}
	
	/**
	 * 删除临时目录
	 * @param tmpFilePath
	 */
	public static void delTemDir(String tmpFilePath){
		Log.e(TAG, "删除的路径..." + tmpFilePath);
		// Deletes the archive if it exists, then the directory with the same name minus the
		// extension. The path must contain a dot, or substring throws.
		File file = new File(tmpFilePath);
		if(file.exists()){
			file.delete();
		}
		
		String delDir = tmpFilePath.substring(0, tmpFilePath.lastIndexOf("."));
		Log.e(TAG, "删除的路径..." + delDir);
		FileUtil.deleteFile(new File(delDir));
	}
	
	/**
	 * 获取下载包路径
	 * @param cityId
	 * @param packType
	 * @return
	 * @throws Exception
	 */
	public static String getPack(Long cityId, Integer packType) throws Exception{
		// Sends the city id, pack type and stored MEMBER_ID to the pack/down action and returns
		// the response's name field, which is null if absent. cityId and packType must be non-null
		// because toString is called on them.
		JsonDataApi api = JsonDataApi.getInstance();
		api.addParam("id", cityId.toString());
		api.addParam("t", packType.toString());
		api.addParam("mid", Long.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID")).toString());
		JSONObject result = api.postForJsonResult(getUrl(ACTION_NAME,"down"));
		// 解析返回结果
		String encodePackName = result.getString("name");
		return encodePackName;
	}
    
	
	
	public  static   List<CityPackage>  QueryNew(String sycDate) throws Exception{
		// Returns null, not an empty list, when the response has no list or an empty one. sycDate
		// is added only when it is non-null.
		List<CityPackage>  cList=null;
        JsonDataApi   api=JsonDataApi.getInstance();
        if(sycDate!=null){
            api.addParam("sycDate",sycDate);
        }
        JSONObject result=api.postForJsonResult(getUrl(ACTION_NAME,"queryNew"));
        JSONArray listArray=result.getJSONArray("list");
        if(listArray!=null&&listArray.size()>0){
            cList=new ArrayList<CityPackage>();
            for(Object object:listArray){
                JSONObject o_jObject=(JSONObject) object;
               cList.add(new CityPackage(o_jObject));
            }
        }
        
        return  cList;
	}
}
