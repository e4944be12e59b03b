/*
 * Fetches channel data from the channel action endpoints and turns each JSON entry into a Channel,
 * or into an Img for attached pictures. Each method posts its parameters and unwraps the "root"
 * object, and list methods map its "list" entries. Failures are printed and give null or partial
 * results rather than exceptions. getChannelList and getChannelListAndTags also keep a sync date
 * per query through UpdateConnectDao: they read the stored date before posting, send it as
 * "sycDate", and save the date the response carries afterwards.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.UpdateConnectDao;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.ChannelTag;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.UpdateConnect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述:频道数据接口
 */
public class ChannelDataApi extends JsonDataApi {
	/**
	 * ACTION_NAME is the action segment passed to getUrl for every request in this class.
	 */
	private static final String ACTION_NAME = "channel";
	
	
	
	/**
	 * 根据条件获得频道列表
	 * @param parentId
	 * @return
	 */
	public  List<Channel> getSortChannelList(Long parentId,Long cityId,int sortType){
		List<Channel>  cList =null;
		//参数
		JsonDataApi jsonDataApi =getInstance();
		jsonDataApi.addParam("parentId", ""+parentId);
		jsonDataApi.addParam("cityId", ""+cityId);
		String url="";
		// 1:推荐 2:评分 3:人气
		switch (sortType) {
		case 1:
			url=getUrl(ACTION_NAME, "searchAllRecommend");
			break;
		case 2:
			url=getUrl(ACTION_NAME, "searchByScore");
			break;
		case 3:
			url=getUrl(ACTION_NAME, "searchByMoods");
			break;
		}
		try {
			// A null response or a missing "root" throws inside the try, so the method then
			// returns null, the same as for an empty list.
			JSONArray jArray=jsonDataApi.postForJsonResult(url).getJSONObject("root").getJSONArray("list");
			if(jArray==null||jArray.size()<=0){
				return  null;
			}
			   // The list exists before the loop, so an exception while building a later Channel
			   // returns the entries already added rather than null.
			   cList=new ArrayList<Channel>();
				for (Object objChanel : jArray) {
					JSONObject jObject = (JSONObject) objChanel;
					Channel channel = new Channel(jObject);
					cList.add(channel);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  cList;
	}

	/**
	 * 根据条件获得频道列表
	 * @param parentId
	 * @return
	 */
	public  List<Channel> getChannelList(Long parentId,Long cityId){
		List<Channel>  cList =null;
		//参数
		JsonDataApi jsonDataApi =getInstance();
		jsonDataApi.addParam("parentId", ""+parentId);
		jsonDataApi.addParam("cityId", ""+cityId);
		try {
			Log.w("action_url",getUrl(ACTION_NAME, "allChannel"));
			// The lookup key is the city id, the parent id as text and the endpoint URL, so each
			// city and parent pair keeps its own sync date.
			UpdateConnect searchConnect=new UpdateConnect();
			searchConnect.setObjId(cityId);
			searchConnect.setAnotherCondition(""+parentId);
			searchConnect.setConnectUrl(getUrl(ACTION_NAME, "allChannel"));
			UpdateConnectDao updateConnectDao=DaoFactory.getUpdateConnectDao();
			UpdateConnect resultUpdateConnect= updateConnectDao.selectTable(searchConnect);
			// When a stored date exists, the stored record replaces the search key, so
			// saveOrUpdate below updates that row instead of inserting a new one; without a stored
			// date the request carries no sycDate.
			if(resultUpdateConnect!=null&&!AppMethod.isEmpty(resultUpdateConnect.getUpdateDate())){
				jsonDataApi.addParam("sycDate", resultUpdateConnect.getUpdateDate());
				Log.w("sycDate---", resultUpdateConnect.getUpdateDate());
				searchConnect=resultUpdateConnect;
			}else{
				Log.w("null", "第一次访问");
			}
			JSONObject jsonObject=jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "allChannel")).getJSONObject("root");
			JSONArray 	jArray=jsonObject.getJSONArray("list");
			Log.w("", JSON.toJSONString(jArray));
			String sysDate=jsonObject.getString("sycDate");
			
			if(jArray!=null&&jArray.size()>0){
				cList=new ArrayList<Channel>();
				for (Object objChanel : jArray) {
					JSONObject jObject = (JSONObject) objChanel;
					Channel channel = new Channel(jObject);
					// Every channel is stamped with the sync date from the same response.
					channel.setSycDate(sysDate);
					cList.add(channel);
				}
				// The saved date only moves when the response had at least one channel; an empty
				// list returns null and saves the record with its previous date.
				searchConnect.setUpdateDate(sysDate);
			}
			
			//保存更新时间
			DaoFactory.getUpdateConnectDao().saveOrUpdate(searchConnect);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  cList;
	}
	/**
	 * 根据条件获得频道列表和标签
	 * @param parentId
	 * @return
	 */
	public  ChannelTag getChannelListAndTags(Long parentId,Long cityId){
		List<Channel>  cList =null;
		//参数
		JsonDataApi jsonDataApi =getInstance();
		jsonDataApi.addParam("parentId", ""+parentId);
		jsonDataApi.addParam("cityId", ""+cityId);
		
		// The tag string starts with the "全部," entry, so an allTags value of "a,b" gives "全部,a,b".
		String tags="全部,";
		
		try {
			Log.w("action_url",getUrl(ACTION_NAME, "allChannel"));
			UpdateConnect searchConnect=new UpdateConnect();
			searchConnect.setObjId(cityId);
			searchConnect.setAnotherCondition(""+parentId);
			searchConnect.setConnectUrl(getUrl(ACTION_NAME, "allChannel"));
			UpdateConnectDao updateConnectDao=DaoFactory.getUpdateConnectDao();
			UpdateConnect resultUpdateConnect= updateConnectDao.selectTable(searchConnect);
			if(resultUpdateConnect!=null&&!AppMethod.isEmpty(resultUpdateConnect.getUpdateDate())){
				jsonDataApi.addParam("sycDate", resultUpdateConnect.getUpdateDate());
				Log.w("sycDate---", resultUpdateConnect.getUpdateDate());
				searchConnect=resultUpdateConnect;
			}else{
				Log.w("null", "第一次访问");
			}
			JSONObject jsonObject=jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "allChannel"));
			// allTags is read from the top level of the response, while the channel list and sync
			// date come from its "root" object.
			tags+=jsonObject.getString("allTags");
			
			JSONObject jRootObject=jsonObject.getJSONObject("root");
			JSONArray 	jArray=jRootObject.getJSONArray("list");
			Log.w("", JSON.toJSONString(jArray));
			String sysDate=jRootObject.getString("sycDate");
			
			if(jArray!=null&&jArray.size()>0){
				cList=new ArrayList<Channel>();
				for (Object objChanel : jArray) {
					JSONObject jObject = (JSONObject) objChanel;
					Channel channel = new Channel(jObject);
					channel.setSycDate(sysDate);
					cList.add(channel);
				}
				searchConnect.setUpdateDate(sysDate);
			}
			
			//保存更新时间
			DaoFactory.getUpdateConnectDao().saveOrUpdate(searchConnect);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A ChannelTag is returned even after a failure, holding at least the leading tag and
		// possibly a null channel list.
		ChannelTag channelTag=new ChannelTag(tags,cList);
		return  channelTag;
	}
	
	/**
	 * 获得搜索标签
	 * @return
	 */
	public String[] getSearchTags(int num){
		String[]  keys=	null;
		JsonDataApi jsonDataApi =getInstance();
		try {
			Log.w("action_url",getUrl(ACTION_NAME, "SearchTags"));
			JSONArray jArray=jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "searchTags")).getJSONObject("root").getJSONArray("list");
			if(jArray!=null&&jArray.size()>0){
				//返回关键字的个数，为num 或者 小于num
				keys=new String[(num>jArray.size())?jArray.size():num];
				for (int i = 0; i < keys.length; i++) {
					JSONObject jObject=(JSONObject) jArray.get(i);
					keys[i]=jObject.getString("title");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return  keys;
	}
	/**
	 * 根据关键字搜索频道
	 * @param cityId 城市id
	 * @param keyword 关键字
	 * @return
	 */
	public  List<Channel> searchChannel(Long cityId,String keyword){
		List<Channel> cList = null;
		JsonDataApi jsonDataApi =getInstance();
		jsonDataApi.addParam("keyword", keyword+"");
		jsonDataApi.addParam("cityId", ""+cityId);
		try {
			Log.w("action_url",getUrl(ACTION_NAME, "searchChannel"));
			// Returns null when the search finds nothing or the request fails.
			JSONArray jArray=jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "searchChannel")).getJSONObject("root").getJSONArray("list");
			if(jArray!=null&&jArray.size()>0){
				cList=new ArrayList<Channel>();
				for (Object objChanel : jArray) {
					JSONObject jObject = (JSONObject) objChanel;
					Channel channel = new Channel(jObject);
					cList.add(channel);
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		  }
		return cList;
	}
	
	
	
	/**
	 * 根据id搜索获得频道信息
	 * @param channelId 频道id
	 * @return
	 */
	public  Channel getChannelInfo(Long channelId){
		Channel channel=null;
		JsonDataApi jsonDataApi =getInstance();
		jsonDataApi.addParam("channelId", ""+channelId);
		try {
			JSONObject jObject=jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "viewChannel"));
			if(jObject!=null){
				jObject=jObject.getJSONObject("root");
				// The channel comes from root.channel; images from root.imgList are attached only
				// when that array has entries, otherwise setImgList is not called.
				channel=new Channel(jObject.getJSONObject("channel"));
				JSONArray imgArray=jObject.getJSONArray("imgList");
				if(imgArray!=null&&imgArray.size()>0){
					List<Img> iList=new ArrayList<Img>();
					for (int i = 0; i < imgArray.size(); i++) {
						JSONObject jObject2=imgArray.getJSONObject(i);
						Img img=new Img(jObject2);
						iList.add(img);
					}
					channel.setImgList(iList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  channel;
	}
	
	
}
