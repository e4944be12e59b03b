/*
 * Uploads the locally stored content counts to the server in one request, then clears them from
 * the local store.
 */
package cn.net.torsalix.android.webapi;

import cn.net.torsalix.android.dao.ContentCountDao;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.ContentCount;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class ContentCountDataApi extends JsonDataApi {
	public final static  String ACTION_NAME = "content_count";
	
	/**
	 * 提交點擊數
	 */
	public void submitCount(){
		JsonDataApi jsonDataApi = getInstance();
		try {
			ContentCountDao contentCountDao = DaoFactory.getContentCountDao();
			List<ContentCount> cList = contentCountDao.getList();
			// Nothing is sent when the store is empty; otherwise the whole list goes as one JSON
			// array string in the jsonList parameter.
			if(cList != null && cList.size()>=1){
				String jsonList = JSON.toJSONString(cList);
				jsonDataApi.addParam("jsonList", jsonList);
				String url = this.getUrl(ACTION_NAME, "saveOrUpdateList");
				jsonDataApi.postForJsonResult(url);
				//成功刪除
				contentCountDao.delete(new ContentCount());	
			}
		} catch (Exception e) {
		}
	}
	
}
