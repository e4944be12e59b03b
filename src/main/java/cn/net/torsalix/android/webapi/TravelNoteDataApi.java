/*
 * Sends travel notes to the travel_note action and reads a member's notes back. Adding one reports
 * the server's result string, which defaults to "0" when the call fails or returns nothing.
 * Listing lets exceptions reach the caller and returns null when the member has no notes.
 */
package cn.net.torsalix.android.webapi;

import cn.net.torsalix.android.domain.TravelNote;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TravelNoteDataApi extends JsonDataApi {
	private static final String ACTION_NAME = "travel_note";
	
	/**
	 * 添加到远程服务器
	 * @param travelNote
	 * @return
	 */
	public String AddTravelNote(TravelNote travelNote){
		JsonDataApi jsonDataApi = getInstance();
		String result = "0";
		// The dotted parameter names send the note's fields as nested form properties.
		jsonDataApi.addParam("travelNote.title", travelNote.getTitle());
		jsonDataApi.addParam("travelNote.content", travelNote.getContent());
		// Ids are turned into text by string concatenation, so a null id is sent as "null".
		jsonDataApi.addParam("travelNote.member.id", travelNote.getMemberId()+"");
		jsonDataApi.addParam("travelNote.city.id", travelNote.getCityId()+"");
		
		try {
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "add"));
			if(jObject!=null){
				result = jObject.getString("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static List<TravelNote> getTravelNotesByMember(Long memberId) throws Exception {
		
		List<TravelNote> travelNotes = null;
		
		JsonDataApi jsonDataApi = getInstance();
		jsonDataApi.addParam("memberId", memberId.toString());
		
		JSONArray jsonArray = null;
		JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(ACTION_NAME, "jsonGetTravelNotesByMember"));
		if(jObject!=null){
			jsonArray = jObject.getJSONArray("travelNotes");
		}
		
		if(jsonArray!=null && jsonArray.size()>0){
			travelNotes = new ArrayList<TravelNote>();
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject noteJson = (JSONObject) jsonArray.get(i);
				// Only id, title and content are copied from each entry; the other TravelNote
				// fields stay unset.
				TravelNote travelNote = new TravelNote();

				travelNote.setId(noteJson.getLong("id"));
				travelNote.setTitle(noteJson.getString("title"));
				travelNote.setContent(noteJson.getString("content"));
				
				travelNotes.add(travelNote);
			}
			
			return travelNotes;
		}
		
		return travelNotes;
		
	}
	
}
