/*
 * Fetches special messages for a city, and single messages by id, from the spec_mes action, and
 * pulls new messages from the message action. getList and getObjListStr make the same querySmList
 * call: one maps each entry into SpecMes and the other returns the raw array. receiveMsg remembers
 * when it last asked. It looks up an UpdateConnect row keyed by the getMsg URL and object id 0,
 * sends that row's stored date as dateStr, and writes the server's returnDate back afterwards.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.UpdateConnectDao;
import cn.net.torsalix.android.domain.SpecMes;
import cn.net.torsalix.android.domain.UpdateConnect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊信息 获取接口
 *
 */
public class SpecMesDataApi extends JsonDataApi {
	private static final String ACTION_NAME = "spec_mes";
	private static final String MSG_ACTION_NAME = "message";

	public static List<SpecMes> getList(Long city_id){
		List<SpecMes> smList = new ArrayList<SpecMes>();
		JsonDataApi jsonDataApi = getInstance();
		jsonDataApi.addParam("city_id", ""+city_id);
		try {
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME,"querySmList"));
			JSONArray jArray = jObject.getJSONArray("smList");
			for(Object object:jArray){
				JSONObject jb = (JSONObject)object;
				// Each field is read by its server key; the city id stored comes from the entry,
				// not from the argument.
				SpecMes sm = new SpecMes(
						jb.getLong("id"), jb.getString("title"), jb.getString("content"),
						jb.getLong("city_id"), jb.getString("city_name"), jb.getString("update_date"),
						jb.getString("intro"), jb.getString("pic"), jb.getInteger("recome"));
				smList.add(sm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return smList;
	}

	public static Object getObjListStr(Long city_id){
		JSONArray jo = null;
		try{
			JsonDataApi jsonDataApi = getInstance();
			jsonDataApi.addParam("city_id", ""+city_id);
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME,"querySmList"));
			// Returns the raw smList array, or null if the request or parsing fails.
			jo = jObject.getJSONArray("smList");
		}catch(Exception e){
			e.printStackTrace();
		}
		return jo;
	}
	
	public static Object getSpecMes(Long id){
		JSONObject jo = null;
		try{
			JsonDataApi jsonDataApi = getInstance();
			jsonDataApi.addParam("id", ""+id);
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME,"getSM"));
			// The JSON object itself is what gets returned, null on failure; the SpecMes built
			// below is not returned.
			jo = jObject.getJSONObject("specMessage");
			SpecMes specMes = new SpecMes();
			specMes.setContent(jo.getString("content"));
			specMes.setTitle(jo.getString("title"));
			specMes.setId(id);
		}catch(Exception e){
			e.printStackTrace();
		}
		return jo;
	}
	
	public List<SpecMes> receiveMsg(){
		List<SpecMes> sList = new ArrayList<SpecMes>();
		Boolean isUpdate = false;
		UpdateConnectDao updateConnectDao = DaoFactory.getUpdateConnectDao();
		UpdateConnect updateConnect = new UpdateConnect();
		updateConnect.setConnectUrl(getUrl(MSG_ACTION_NAME, "getMsg"));
		// Together with the connect URL, object id 0 forms the key used to find this endpoint's
		// stored date.
		updateConnect.setObjId(0L);
		JsonDataApi jsonDataApi = getInstance();
		UpdateConnect resultUpdate = null;
		try{
			resultUpdate = updateConnectDao.selectTable(updateConnect);
		} catch(DBException e1){
			e1.printStackTrace();
		}
		// A stored row means an earlier fetch succeeded. Its date is sent as dateStr and the row
		// is updated later; with no row, the request goes without a date and a new row is
		// inserted.
		if(resultUpdate != null){
			isUpdate = true;
			Log.w("resultUpdate", resultUpdate.getUpdateDate());
			jsonDataApi.addParam("dateStr", resultUpdate.getUpdateDate());
		} else {
			Log.w("--","+++++++++++++++++");
			resultUpdate = updateConnect;
		}
		try{
			
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(MSG_ACTION_NAME, "getMsg"));
			JSONArray jArray = jObject.getJSONArray("listMessage");
			if(jArray!=null && jArray.size()>0){
				for(Object object:jArray){
					JSONObject json = (JSONObject) object;
					SpecMes specMes = new SpecMes(json);
					sList.add(specMes);
				}
			}
			// The T separator in returnDate becomes a space, and this stored text is what the next
			// call sends as dateStr. If returnDate is missing, the exception is caught and nothing
			// is stored, but the messages already collected are still returned.
			resultUpdate.setUpdateDate(jObject.getString("returnDate").replace("T", " "));
			if(isUpdate){
				DaoFactory.getUpdateConnectDao().updateTable(resultUpdate);
			} else {
				DaoFactory.getUpdateConnectDao().insertTable(resultUpdate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sList;
	}
	
	/**
	 * Never returns null. On failure the SpecMes carries only the fields set before the error.
	 */
	public static SpecMes getSpecMes4O(Long id){
		SpecMes specMes = new SpecMes();
		try{
			JsonDataApi jsonDataApi = getInstance();
			jsonDataApi.addParam("id", ""+id);
			JSONObject jo = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME,"getSM")).getJSONObject("specMessage");
			specMes.setContent(jo.getString("content"));
			specMes.setTitle(jo.getString("title"));
			specMes.setId(id);
		}catch(Exception e){
			e.printStackTrace();
		}
		return specMes;
	}
}
