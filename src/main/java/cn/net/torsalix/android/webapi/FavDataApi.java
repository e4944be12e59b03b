/*
 * Syncs a member's favourite channels with the server, covering deleting, adding and listing. The
 * listing is incremental: the last sync time is kept through UpdateConnectDao, keyed by member id
 * and request URL, and sent back with the next request. The server then returns the changed
 * favourites along with a list of removed ones, which are filtered out. Most methods catch every
 * exception and return a default value; addFavChannel passes exceptions to its caller.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.UpdateConnectDao;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.UpdateConnect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fav同步webapi
 */
public class FavDataApi extends JsonDataApi{
	public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	//Fav action名称
	public final static  String FAV_ACTION_NAME = "fav";
	public final static  String FAV_ACTION_NAME_NEW = "fav_new";
	public final static  String FAV_CONTENT_NAME = "fav_content";
	
	
	/**
	 * 删除收藏内容
	 * @param id
	 */
	public int delFavContent(Long  id){
		JsonDataApi jsonDataApi = this.getInstance();
		// 0 is what the caller sees when the request fails; fastjson's getIntValue also gives 0
		// when result is missing.
		int resutlCode = 0;
		jsonDataApi.addParam("id", id +"");
		try{
			String url = this.getUrl(FAV_CONTENT_NAME,"delFavContent");
			JSONObject	jobjes = jsonDataApi.postForJsonResult(url);
			resutlCode = jobjes.getIntValue("result");	
		}catch(Exception e){
			e.printStackTrace();
		}

		return resutlCode;
		
	}
	
	/**
	 * Returns the server's root value as a string, or null when the request or the parsing throws.
	 */
	public String deleteNewFavContent(Long   memberId,Long objId){
		JsonDataApi jsonDataApi = this.getInstance();
		JSONObject	jobjes = null;
		String result = null;
		Log.w("memberID", memberId+"");
		Log.w("objId", objId+"");
		jsonDataApi.addParam("memberId", memberId+"");
		jsonDataApi.addParam("objId", objId +"");
		try{
			String url = this.getUrl(FAV_ACTION_NAME_NEW,"delMemberFavContent");
			jobjes = jsonDataApi.postForJsonResult(url);
			result = jobjes.getString("root");
			Log.w("result", result);
		}catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	
	
	/**
	 * 取得收藏列表
	 * @param memberId
	 * @return
	 */
	public List<Channel> getCollectList(Long memberId){
		List<Channel> cList = new ArrayList<Channel>();
		JsonDataApi jsonDataApi = this.getInstance();
		// memberId is sent as a string, so a null id goes out as the text null.
		jsonDataApi.addParam("memberId", memberId +"");
		try{
			UpdateConnectDao updateConnectDao = DaoFactory.getUpdateConnectDao();
			String url = this.getUrl(FAV_ACTION_NAME_NEW,"sycChannelFav");
			//取得最新更新时间
			UpdateConnect selectUpdateConnect=new UpdateConnect();
			selectUpdateConnect.setObjId(memberId);
			selectUpdateConnect.setConnectUrl(url);
			// The lookup uses the same objId and URL that are saved at the end, so each member has
			// one sync record for this endpoint.
			UpdateConnect resultUpdateConnect  =updateConnectDao.selectTable(selectUpdateConnect);
			
			
			if(resultUpdateConnect!=null&&resultUpdateConnect.getUpdateDate()!=null){
				// Without a stored date no sycDate is sent, so a first sync sends the member id
				// alone.
				jsonDataApi.addParam("sycDate", resultUpdateConnect.getUpdateDate());
				Log.w("updateDate", resultUpdateConnect.getUpdateDate());
			}
		
			JSONObject jObject = jsonDataApi.postForJsonResult(url);
			JSONObject rootJ = jObject.getJSONObject("root");
			//取得收藏列表
			JSONArray jArray = rootJ.getJSONArray("list");
			Log.w("ff", jArray.toJSONString());
			Map<Long,String> removeMap=new HashMap<Long,String>();
			
			//取得删除列表
			JSONArray sArray = rootJ.getJSONArray("fclist");
			Log.w("ration", String.valueOf(sArray));
			if(sArray != null && sArray.size() > 0){
				for(Object hobjes : sArray){
					JSONObject hObject  = (JSONObject)hobjes;
					// An entry with isValid 0 marks its objId as removed. For example,
					// {objId:7,isValid:0} puts 7 in removeMap, and a channel with id 7 in list is
					// then dropped.
					int   isValid= hObject.getInteger("isValid");
					if(isValid==0){
					removeMap.put(hObject.getLong("objId"), "1");
					}
				}
			}

			if(jArray != null && jArray.size() > 0 ){
				for(Object ff:jArray){
					JSONObject hObject  = (JSONObject)ff;
					Channel collectDir=new Channel(hObject);
					
					 //判断是否删除,没删除则添加
					if(removeMap.get(collectDir.getId())==null){
						cList.add(collectDir);
					}
				
				}
				Log.w("", jArray.size()+"");
			}else{
				Log.w("", "null");
			}
			
			//保存修改数据
			String updateDate=rootJ.getString("sycDate");
			selectUpdateConnect.setUpdateDate(updateDate);
			updateConnectDao.saveOrUpdate(selectUpdateConnect);
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return cList;
	}
	
	/**
	 * 添加收藏到遠端
	 * @param memberId
	 * @param objId
	 * @return
	 * @throws Exception
	 */
	public String addFavChannel(Long memberId ,Long objId) throws Exception{
		// memberId and objId must be non-null, because toString is called on them; failures are
		// not caught here.
		JsonDataApi jsonDataApi = this.getInstance();
		jsonDataApi.addParam("memberId", memberId.toString());
		jsonDataApi.addParam("objId", objId.toString());
		JSONObject jobjes = jsonDataApi.postForJsonResult(getUrl(FAV_ACTION_NAME_NEW,"addMemeberFavChannel"));
		String fcid=null;
		// fcid stays null when the response is null; otherwise it is read from the root object.
		if(jobjes!=null){
			Log.w("jobjes", jobjes.toJSONString());
				JSONObject user = jobjes.getJSONObject("root");
				fcid= user.getString("fcid");
			}
	
		return fcid;
	}
	

	
	
}
