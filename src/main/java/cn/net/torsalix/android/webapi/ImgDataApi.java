/*
 * Fetches the images attached to a note or a hotspot from the server and converts each JSON entry
 * into an Img tagged with the id and type asked for.
 */
package cn.net.torsalix.android.webapi;

import cn.net.torsalix.android.domain.Img;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 圖片query
 */
public class ImgDataApi extends JsonDataApi {
	private final static  String ACTION_NAME = "img";

	/**
	 * 查询远端图片
	 * @param objId
	 * @param type
	 * @return
	 */
	public static List<Img> getImgs(Long objId,int type){
		List<Img> imgList = new ArrayList<Img>();
		JsonDataApi jsonDataApi = getInstance();
		// Type 1 means objId is a note id; any other type treats it as a hotspot id. The id that
		// is not used is sent as 0.
		if(type == 1){
			jsonDataApi.addParam("noteId", objId.toString());
			jsonDataApi.addParam("hotspotId", "0");
		}else{
			jsonDataApi.addParam("noteId", "0");
			jsonDataApi.addParam("hotspotId", objId.toString());
		}
		try{
			JSONObject jobjes = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME,"queryImg"));
			JSONArray jArray = jobjes.getJSONArray("imgs");
			// Any failure, including a reply with no imgs array, goes to the catch, and the images
			// collected up to that point are returned.
			for(Object object : jArray){
				Img img = new Img();
				JSONObject jObject = (JSONObject) object;
				img.setId(jObject.getLong("id"));
				img.setBigImg(jObject.getString("bigImg"));
				img.setMidImg(jObject.getString("midImg"));
				img.setSmaImg(jObject.getString("smaImg"));
				img.setDescribe(jObject.getString("describe"));
				img.setTitle(jObject.getString("title"));
				img.setImg_hotspotId(jObject.getLong("img_hotspotId"));
				// The owner fields come from the arguments, not from the reply, so callers get
				// back the same objId and type they passed in.
				img.setObjId(objId);
				img.setObjType(type);
				imgList.add(img);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return imgList;
	}
	
}
